/*
 * Checks app set-up as seen through SharedPreferencesUtils: the values start-up copies in from the
 * plain and encrypted configuration files, a read-back for each stored type and for objects, and
 * the AppInfo for this package. The first asserts run before any put, so their values come from
 * the application's start-up under Robolectric.
 */
package cn.fenritor.vip.ui.tjhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.fenritor.vip.ui.tjhk.entity.PermissionMark;
import cn.fenritor.vip.ui.tjhk.libary.AppInfo;
import cn.fenritor.vip.ui.tjhk.libary.AppInfoUtils;
import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void startReadsBothConfigurationFiles() {
        // the plain file
        assertEquals("http://localhost:8080/fcapp", SharedPreferencesUtils.get(PropertiesUtil.WXXTFWDZ));
        assertEquals("placeholder-qq-appid", SharedPreferencesUtils.get(PropertiesUtil.QQAPPID));
        // the encrypted one reads as empty through DecryptFile: blank website code becomes "4"
        assertEquals("", SharedPreferencesUtils.get(PropertiesUtil.COMPID));
        assertEquals("4", SharedPreferencesUtils.get(PropertiesUtil.WEBSITECODE));
        assertEquals("BJYLWY", SharedPreferencesUtils.get(PropertiesUtil.SKIN_TYPE));

        SharedPreferencesUtils.put(PropertiesUtil.PHONE, "13800000000");
        SharedPreferencesUtils.put(PropertiesUtil.COMPID, "HAJJ");
        // Start-up run again: the asserts show PHONE is kept while COMPID is set back from the
        // configuration.
        VeApplication.initLocalUtils();
        assertEquals("13800000000", SharedPreferencesUtils.get(PropertiesUtil.PHONE));
        assertEquals("", SharedPreferencesUtils.get(PropertiesUtil.COMPID));
    }

    @Test
    public void preferencesReadBackWhatWasPut() {
        // Chinese text checks that the encoding keeps non-ASCII characters.
        SharedPreferencesUtils.put("s", "中文 text");
        SharedPreferencesUtils.put("b", true);
        SharedPreferencesUtils.put("f", 1.5f);
        SharedPreferencesUtils.put("i", 7);
        SharedPreferencesUtils.put("l", 8L);
        assertEquals("中文 text", SharedPreferencesUtils.get("s"));
        assertTrue(SharedPreferencesUtils.getBoolean("b"));
        assertEquals(1.5f, SharedPreferencesUtils.getFloat("f", 0), 0);
        assertEquals(7, SharedPreferencesUtils.getInteger("i", 0));
        assertEquals(8L, SharedPreferencesUtils.getLong("l", 0));
        // stored encoded, never in the clear
        assertFalse(SharedPreferencesUtils.initSharedPreferences().getString("s", "").contains("text"));
        // An absent key reads as null, or as the default when one is given.
        assertNull(SharedPreferencesUtils.get("never-stored"));
        assertEquals("default", SharedPreferencesUtils.get("never-stored", "default"));
        // A value stored by set reads back through get like one stored by put.
        SharedPreferencesUtils.set("plain", "set text");
        assertEquals("set text", SharedPreferencesUtils.get("plain"));

        List<PermissionMark> marks = new ArrayList<>();
        PermissionMark mark = new PermissionMark();
        mark.setKey("985");
        mark.setValue("1");
        marks.add(mark);
        // A list of PermissionMark is stored whole and read back as a list, its items keeping
        // their key.
        SharedPreferencesUtils.putObject("marks", marks);
        List<PermissionMark> back = SharedPreferencesUtils.getObject("marks", null);
        assertEquals("985", back.get(0).getKey());
        // A missing object key gives the default passed, null here.
        assertNull(SharedPreferencesUtils.getObject("no-marks", null));
    }

    @Test
    public void appInfoDescribesThisApp() {
        AppInfo info = AppInfoUtils.getAppInfo();
        assertEquals("cn.fenritor.vip.ui.tjhk", info.getPackageName());
        assertEquals("VIP", info.getAppName());
        assertEquals("1.0", info.getVersionName());
        // The app under test is not a system app.
        assertTrue(info.isUserApp());
    }
}
