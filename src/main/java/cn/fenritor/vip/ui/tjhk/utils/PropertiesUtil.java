/*
 * Loads a properties file, preferring a copy in the directory stored under DATABASE_PATH and
 * falling back to the bundled assets, and decrypts it first when asked. The two read methods then
 * copy chosen entries into SharedPreferencesUtils under the same key names, which the static
 * fields define. Both loaders write the payment, QQ and enterprise-messaging keys, so whichever
 * runs later decides those stored values. strFactory re-decodes each value and turns a missing one
 * into an empty string.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.text.TextUtils;

import cn.fenritor.android.framework.DecryptFile;
import cn.fenritor.vip.ui.tjhk.VeApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class PropertiesUtil {

	/**
	 * Preference key under which PermissionHelper keeps its list of request-code marks.
	 */
	public static final String APPPERMISSIONMARK = "APPPERMISSIONMARK";

	/**
	 * Created on the first getinstance call and reused after that.
	 */
	private static PropertiesUtil propertines;

	/**
	 * Serves as both the property key and the preference key; read_system_properties stores "4"
	 * when the file has no value for it.
	 */
	public final static String	WEBSITECODE	= "HZZD";

	private PropertiesUtil() {

	}


	public final static String HOTEL_CITY_HISTORY_NAME = "HOTEL_CITY_HISTORY_NAME";
	public final static String HOTEL_CITY_HISTORY_CODE = "HOTEL_CITY_HISTORY_CODE";

	/**
	 * 微信appid
	 */
	public final static String	WX_APP_ID	= "WX_APP_ID";


	public final static String	WX_PAY_APP_ID	= "WX_PAY_APP_ID";


	public static final String PAY_ORDER_ID = null;
	public static final String PAY_TYPE = null;
	public static String	TITLEFLAG	= "TITLEFLAG";

	public static String	NAMESPACE	= "NAMESPACE";

	public static String	ACCOUNT		= "ACCOUNT";

	public static String	PHONE		= "PHONE";

	public static String	COMPID		= "COMPID";

	public static String	KEY			= "KEY";

	public static String	DEPTID		= "DEPTID";

	public static String	VDMS_COMPID	= "VDMS_COMPID";

	public static String	APP_NAME	= "APP_NAME";

	public static String	SKIN_TYPE	= "SKIN_TYPE";

	/**
	 * 企业微信ID
	 */
	public static String	WXWORKAPPID	= "WXWORKAPPID";

	/**
	 * 企业微信应用ID（二级企业，有）
	 */
	public static String	WXWORKAGENTID	= "WXWORKAGENTID";

	/**
	 * 企业微信重定向地址
	 */
	public static String	WXWORKSCHEMA	= "WXWORKSCHEMA";

	/**
	 * 钉钉ID
	 */
	public static String	DINGDINGAPPID	= "DINGDINGAPPID";

	/**
	 * QQID
	 */
	public static String	QQAPPID	= "QQAPPID";

	/**
	 * 版本号码
	 */
	public static String VERSION_CODE = "VERSION_CODE";
	/**
	 * 版本名称
	 */
	public static String VERSION_NAME = "VERSION_NAME";

	public final static String ZWKQLOGINLIST = "ZWKQLOGINLIST" ;
	public final static String ZWDJSJ = "ZWDJSJ" ;


	public static String	MEMBERACCOUNTINFO	= "MEMBERACCOUNTINFO";


	public static String	WXXTFWDZ	= "WXXTFWDZ";


	public static final String NO_PROPERTIES_NAME = "system_no_encryption.properties";
	public static final String PROPERTIES_NAME = "system.properties";
	public static String OPEN_NOTIFICATION = "OPEN_NOTIFICATION";
	//JPUSH 注册状态id
	public static String JPUSH_RID = "JPUSH_RID";
	//点击通知的id
	public static String JPUSH_DATA = "JPUSH_DATA";
	public static String AMDUUID = "AMDUUID";
	//安装初始化状态
	public static String INITFLAG = "INITFLAG";
	/**
	 * 支付商户号
	 */
	public static final String JDZF_SHH= "JDZF_SHH";

	/**
	 * 支付appid
	 */
	public static final String JDZF_APPID = "JDZF_APPID";


	public static PropertiesUtil getinstance() {
		if (propertines == null) {
			propertines = new PropertiesUtil();
		}
		return propertines;
	}

	/**
	 * Returns null on any failure, including a missing file and a missing asset, and callers must
	 * cope with that. The path is the stored DATABASE_PATH value joined directly to name with no
	 * separator added, so "/data/app/" with "system.properties" gives
	 * "/data/app/system.properties".
	 */
	public Properties readSystemConfiguration(boolean encry, String name) {
		Properties properties = null;
		try {
			properties = new Properties();
			InputStream in = null;

			File file = new File(SharedPreferencesUtils.get("DATABASE_PATH") + name);

			// 本地没有配置文件时读取assets中的配置
			if(!file.exists())
				in = VeApplication.getAppContext().getClass().getClassLoader().getResourceAsStream("assets/" + name);
			else
				in = new FileInputStream(file);

			// With encry set, the stream goes through DecryptFile.decryptFile before Properties
			// parses it.
			if(encry)
				properties.load(DecryptFile.decryptFile(in));
			else
				properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			properties = null;
		}
		return properties;
	}

	public void read_system_properties(String name) {
		// If loading failed, pro is null and strFactory returns "" for every key, so each entry
		// below is overwritten with an empty string except PHONE.
		Properties pro = readSystemConfiguration(true,name);
		//整个集团名称
		SharedPreferencesUtils.put(ACCOUNT, strFactory(pro, ACCOUNT));
		//集团key(用于多租户版本登录时候非公司密钥)
		SharedPreferencesUtils.put(KEY, strFactory(pro, KEY));
		//手机号码
		String phone = strFactory(pro, PHONE);
		// PHONE is written only when the file supplies one, so an already stored number survives a
		// missing entry.
		if(!TextUtils.isEmpty(phone))
			SharedPreferencesUtils.put(PHONE, phone);
		//公司ID
		SharedPreferencesUtils.put(COMPID, strFactory(pro, COMPID));
		//部门ID
		SharedPreferencesUtils.put(DEPTID, strFactory(pro, DEPTID));
		//大客户公司ID
		SharedPreferencesUtils.put(VDMS_COMPID, strFactory(pro, VDMS_COMPID));
		//添加皮肤配置
		String str =  "BJYLWY";
		// SKIN_TYPE is always this fixed value, whatever the file contains.
		SharedPreferencesUtils.put(SKIN_TYPE, str);
		//命名空间
		SharedPreferencesUtils.put(NAMESPACE, strFactory(pro, NAMESPACE));
		//微信ID
		SharedPreferencesUtils.put(WX_APP_ID, strFactory(pro, WX_APP_ID));

		//QQID
		SharedPreferencesUtils.put(QQAPPID, strFactory(pro, QQAPPID));

		//企业微信ID
		SharedPreferencesUtils.put(WXWORKAPPID, strFactory(pro, WXWORKAPPID));

		//企业微信应用id
		SharedPreferencesUtils.put(WXWORKAGENTID, strFactory(pro, WXWORKAGENTID));

		//企业微信重定向地址
		SharedPreferencesUtils.put(WXWORKSCHEMA, strFactory(pro, WXWORKSCHEMA));

		//钉钉ID
		SharedPreferencesUtils.put(DINGDINGAPPID, strFactory(pro, DINGDINGAPPID));


		/**
		 * 此处存放支付商户号
		 */
		SharedPreferencesUtils.put(PropertiesUtil.JDZF_SHH, PropertiesUtil.getinstance().strFactory(pro, PropertiesUtil.JDZF_SHH));

		/**
		 * 此处存放支付appid
		 */
		SharedPreferencesUtils.put(PropertiesUtil.JDZF_APPID, PropertiesUtil.getinstance().strFactory(pro, PropertiesUtil.JDZF_APPID));

		/**
		 * 此处存放所有网站类型
		 */
		String webSitCode = strFactory(pro, WEBSITECODE);

		// A missing or blank code is stored as "4".
		if(!StringUtils.isNotBlank(webSitCode))
			webSitCode = "4";   //未配置时默认为4
		SharedPreferencesUtils.put(WEBSITECODE, webSitCode);
	}

	public void read_system_properties_no_encry(String name) {
		// Reads the unencrypted file. Most values here are trimmed, and trimToEmpty turns a
		// missing entry into "".
		Properties pro = readSystemConfiguration(false,name);
		//title
		SharedPreferencesUtils.put(TITLEFLAG, StringUtils.trimToEmpty(strFactory(pro, TITLEFLAG)));
		//默认城市名称
		SharedPreferencesUtils.put("DEFAULT_CITYNAME", StringUtils.trimToEmpty(strFactory(pro, "DEFAULT_CITYNAME")));
		//默认城市代码
		SharedPreferencesUtils.put("DEFAULT_CITYCODE", StringUtils.trimToEmpty(strFactory(pro, "DEFAULT_CITYCODE")));
		//常用出发城市名称
		SharedPreferencesUtils.put("TRAIN_DEPAIT_CITYNAME", StringUtils.trimToEmpty(strFactory(pro, "TRAIN_DEPAIT_CITYNAME")));
		//常用出发城市简写
		SharedPreferencesUtils.put("TRAIN_DEPAIT_CITYSPELL", StringUtils.trimToEmpty(strFactory(pro, "TRAIN_DEPAIT_CITYSPELL")));
		//常用出发城市代码
		SharedPreferencesUtils.put("TRAIN_DEPAIT_CITYCODE", StringUtils.trimToEmpty(strFactory(pro, "TRAIN_DEPAIT_CITYCODE")));

		//酒店名称历史城市
		SharedPreferencesUtils.put(HOTEL_CITY_HISTORY_NAME, strFactory(pro, HOTEL_CITY_HISTORY_NAME));
		//酒店代码历史城市
		SharedPreferencesUtils.put(HOTEL_CITY_HISTORY_CODE, strFactory(pro, HOTEL_CITY_HISTORY_CODE));

		//应用名称
		if(StringUtils.isBlank(SharedPreferencesUtils.get(APP_NAME)))
			SharedPreferencesUtils.put(APP_NAME, StringUtils.trimToEmpty(strFactory(pro, APP_NAME)));

		// Stored untrimmed, like the hotel history and version entries.
		SharedPreferencesUtils.put(WXXTFWDZ, strFactory(pro, WXXTFWDZ));

		//版本号码
		SharedPreferencesUtils.put(VERSION_CODE, strFactory(pro, VERSION_CODE));
		//版本名称
		SharedPreferencesUtils.put(VERSION_NAME, strFactory(pro, VERSION_NAME));


		/**
		 * 此处存放支付商户号
		 */
		SharedPreferencesUtils.put(PropertiesUtil.JDZF_SHH, PropertiesUtil.getinstance().strFactory(pro, PropertiesUtil.JDZF_SHH));

		/**
		 * 此处存放支付appid
		 */
		SharedPreferencesUtils.put(PropertiesUtil.JDZF_APPID, PropertiesUtil.getinstance().strFactory(pro, PropertiesUtil.JDZF_APPID));


		//QQid
		SharedPreferencesUtils.put(QQAPPID, strFactory(pro, QQAPPID));

		//企业微信ID
		SharedPreferencesUtils.put(WXWORKAPPID, strFactory(pro, WXWORKAPPID));

		//企业微信应用id
		SharedPreferencesUtils.put(WXWORKAGENTID, strFactory(pro, WXWORKAGENTID));

		//企业微信重定向地址
		SharedPreferencesUtils.put(WXWORKSCHEMA, strFactory(pro, WXWORKSCHEMA));

		//钉钉ID
		SharedPreferencesUtils.put(DINGDINGAPPID, strFactory(pro, DINGDINGAPPID));
	}

	/**
	 * Properties.load reads text as ISO-8859-1, so re-encoding to those bytes and decoding them as
	 * UTF-8 recovers UTF-8 text. For example, "é" stored as bytes C3 A9 loads as "Ã©" and comes
	 * back as "é". A missing key or a null pro throws inside the try and yields "".
	 */
	public String strFactory(Properties pro, String key) {
		String str;
		try {
			str = new String(pro.getProperty(key).getBytes("iso-8859-1"), "UTF-8");
		} catch (Exception e) {
			str = "";
		}
		return str;
	}
	/**
	 * Prefers the stored VDMS_COMPID and falls back to COMPID when it is blank.
	 */
	public static String getVDMS_COMPID()
	{
		if(StringUtils.isNotBlank(SharedPreferencesUtils.get(PropertiesUtil.VDMS_COMPID)))
		{
			return SharedPreferencesUtils.get(PropertiesUtil.VDMS_COMPID);
		}
		else
		{
			return SharedPreferencesUtils.get(PropertiesUtil.COMPID);
		}
	}
}
