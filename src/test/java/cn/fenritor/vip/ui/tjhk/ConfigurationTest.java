package cn.fenritor.vip.ui.tjhk;

import static org.junit.Assert.assertEquals;

import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void startReadsBothConfigurationFiles() {
        assertEquals("http://localhost:8080/fcapp", SharedPreferencesUtils.get(PropertiesUtil.WXXTFWDZ));
        assertEquals("4", SharedPreferencesUtils.get(PropertiesUtil.WEBSITECODE));
        assertEquals("", SharedPreferencesUtils.get(PropertiesUtil.COMPID));
    }
}
