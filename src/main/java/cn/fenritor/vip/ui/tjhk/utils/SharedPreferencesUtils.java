/*
 * Wraps the app's private "FENRITOR" SharedPreferences in static helpers. Strings written by set
 * or put go through DesEncode.encryptBase64, and get(String) or get(String,String) reverse them
 * with DesEncode.decryptBase64. Booleans, floats, ints and longs are stored unchanged. Whole
 * objects are saved by Java serialization plus Base64 in putObject and restored by getObject.
 * Every write uses commit, which blocks until the file is written.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenritor.vip.ui.tjhk.VeApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 对系统sharepreferences的二次封装，方便使用
 */
public class SharedPreferencesUtils {

	/**
	 * 存
	 * @param k
	 * @param v
	 */
	public static void set(String k,String v){
		// The boolean from commit is not returned here; use put when the caller needs to know
		// whether the write succeeded.
		SharedPreferences initSharedPreferences = initSharedPreferences();
		SharedPreferences.Editor edit = initSharedPreferences.edit();
		edit.putString(k, DesEncode.encryptBase64(v));
		edit.commit();
	}

	/**
	 * v and everything it references must be Serializable; otherwise writeObject throws
	 * NotSerializableException, the IOException catch prints it, and nothing is stored under k.
	 */
	public static void putObject(String k, Object v){
		SharedPreferences sp = initSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(v);
			// Base64 output is ASCII, so the default charset keeps it intact; the DEFAULT flags
			// add line breaks, which getObject accepts by decoding with the same flags.
			String objectVal = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
			edit.putString(k, objectVal);
			edit.commit();
		}catch (IOException e){
			e.printStackTrace();
		}finally {
			if (baos != null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null){
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reverses putObject by decoding the Base64 text and deserializing it; a missing key or an I/O
	 * or class error yields null.
	 */
	public static <T extends Object> T getObject(String k, Class<T> clazz){
		T object=null;
		SharedPreferences sp = initSharedPreferences();
		// The contains check keeps a null from getString out of Base64.decode.
		if (sp.contains(k)) {
			String objectVal = sp.getString(k, null);
			byte[] buffer;
			buffer = android.util.Base64.decode(objectVal, android.util.Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				object = (T) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally {
				if (bais != null){
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (ois != null){
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}

	/**
	 * 读取SharedPreferences 字符串类型
	 */
	public static String get(String value,Context c){
		// Reads through the given context and returns the stored text trimmed, without
		// DesEncode.decryptBase64; a missing key gives "".
		SharedPreferences initSharedPreferences = initSharedPreferences(c);
		String s = initSharedPreferences.getString(value, "");
		return StringUtils.trimToEmpty(s);
	}
	
	public static String get(String value){
		// The cast picks the String overload, since a bare null would match both
		// get(String,Context) and get(String,String); a key never stored yields null.
		return get(value, (String) null);
	}
	/**
	 * 读取SharedPreferences 字符串类型; defValue, as it is, for a key never stored
	 */
	public static String get(String value,String defValue){
		SharedPreferences initSharedPreferences = initSharedPreferences();
		// A null default marks a missing key, which returns defValue untouched; a stored value is
		// trimmed before decryptBase64.
		String s = initSharedPreferences.getString(value, null);
		return s == null ? defValue : DesEncode.decryptBase64(StringUtils.trimToEmpty(s));
	}
	
	/**
	 * 读取SharedPreferences boolean类型
	 */
	public static boolean getBoolean(String value,boolean defValue){
		SharedPreferences initSharedPreferences = initSharedPreferences();
		return initSharedPreferences.getBoolean(value, defValue);
	}

	/**
	 * 读取SharedPreferences boolean类型
	 */
	public static boolean getBoolean(String value){
		SharedPreferences initSharedPreferences = initSharedPreferences();
		return initSharedPreferences.getBoolean(value,false);
	}

	/**
	 * 读取SharedPreferences float类型
	 */
	public static Float getFloat(String value,float defValue){
		SharedPreferences initSharedPreferences = initSharedPreferences();
		return initSharedPreferences.getFloat(value, defValue);
	} 
	
	/**
	 * 读取SharedPreferences integer类型
	 */
	public static int getInteger(String value,int defValue){
		SharedPreferences initSharedPreferences = initSharedPreferences();
		return initSharedPreferences.getInt(value, defValue);
	} 
	
	/**
	 * 读取SharedPreferences long类型
	 */
	public static long getLong(String value,long defValue){
		SharedPreferences initSharedPreferences = initSharedPreferences();
		return initSharedPreferences.getLong(value, defValue);
	} 
	
	
	/**
	 * 初始化SharedPreferences
	 */
	public static SharedPreferences initSharedPreferences(){
		// Uses the context from VeApplication.getAppContext(), so callers need not pass one.
		return VeApplication
				.getAppContext()
				.getSharedPreferences("FENRITOR",
						Context.MODE_PRIVATE);
	} 
	public static SharedPreferences initSharedPreferences(Context c){
		return c
				.getSharedPreferences("FENRITOR",
						Context.MODE_PRIVATE);
	} 
	
	
	public static SharedPreferences getsharedpreferences(Context context){
		// The name here is lower-case "fenritor", not the "FENRITOR" used by
		// initSharedPreferences.
		SharedPreferences sp = context.getSharedPreferences("fenritor",Context.MODE_PRIVATE);
		return sp;
	}
	/**
	 * 读取相应数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		SharedPreferences sp = getsharedpreferences(context);
		// Returns null for a missing key and otherwise the raw stored text, neither trimmed nor
		// decrypted.
		String value = sp.getString(key, null);
		return value;
	}
	/**
	 * 存入相应的数据
	 */
	public static  boolean put(String key,Object value){
    	boolean result = false;
    	SharedPreferences sp = initSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
    	
    	// Chooses by runtime type: String goes through DesEncode.encryptBase64, the other four
    	// types are stored as is, and result is commit's success flag. A Set throws; any other
    	// type, null included, writes nothing and returns false.
    	if (value instanceof String) {
    		result = edit.putString(key,DesEncode.encryptBase64((String)value)).commit();
		} else if (value instanceof Boolean) {
			result = edit.putBoolean(key,(Boolean)value).commit();
		} else if (value instanceof Float) {
			result = edit.putFloat(key,(Float)value).commit();
		} else if (value instanceof Integer) {
			result = edit.putInt(key,(Integer)value).commit();
		} else if (value instanceof Long) {
			result = edit.putLong(key,(Long)value).commit();
		} else if (value instanceof Set<?>) {
			throw new IllegalArgumentException("Value can not be Set object!");
		}
    	return  result;
    }
}
