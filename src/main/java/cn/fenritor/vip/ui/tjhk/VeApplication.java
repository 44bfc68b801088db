/*
 * Starts the app process by storing the application context statically, initialising helper
 * utilities and the xUtils library, and loading the two properties files. It then reads two stored
 * settings to decide whether to start JPush. getAppContext returns null until onCreate has run.
 */
package cn.fenritor.vip.ui.tjhk;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.fenritor.vip.ui.tjhk.utils.AppUtils;
import cn.fenritor.vip.ui.tjhk.utils.LogUtils;
import cn.fenritor.vip.ui.tjhk.utils.PropertiesUtil;
import cn.fenritor.vip.ui.tjhk.utils.SharedPreferencesUtils;

import org.xutils.x;

public class VeApplication extends Application {

    private static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        AppUtils.init(mContext);
        x.Ext.init(this);
        initLocalUtils();
        // These reads come after initLocalUtils has loaded the properties files.
        String compid = SharedPreferencesUtils.get(PropertiesUtil.COMPID);
        String initflag = SharedPreferencesUtils.get(PropertiesUtil.INITFLAG);
        // JPush starts either when the init flag is exactly "1", or, failing that, when the
        // company id is none of the three listed values; a null id matches none of them, so JPush
        // starts.
        if("1".equals(initflag)){
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }else if(!"SYKJFKY".equals(compid)&&!"BDCSAPP".equals(compid)&&!"HBSL".equals(compid)){
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }
    }

    public static Context getAppContext(){

        return mContext;
    }

    /**
     *  初始化配置
     */
    public static void initLocalUtils(){
        // The first file is read through the encrypted-properties reader, the second through the
        // plain one; the log lines below print the two ids afterwards.
        PropertiesUtil.getinstance().read_system_properties("system.properties");
        PropertiesUtil.getinstance().read_system_properties_no_encry("system_no_encryption.properties");
        LogUtils.e("----VDMS_COMPID--",SharedPreferencesUtils.get(PropertiesUtil.VDMS_COMPID));
        LogUtils.e("----COMPID--",SharedPreferencesUtils.get(PropertiesUtil.COMPID));
    }
}
