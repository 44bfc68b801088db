/*
 * Turns JSON response text into objects with one shared Gson instance, normally reading the object
 * stored under the "res" key. The two-argument parseJson never throws; on bad input it parses a
 * fixed error response instead. The callback variant uses the strict parseJsons and then calls the
 * result's isSuccess() by reflection to choose between requestSuccess, requestError and
 * parseError.
 */
package cn.fenritor.vip.ui.tjhk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PraseUtils {
    private static Gson gson;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 将Json数据解析成相应的映射对象
     */
    private static <T> T parseJson(String json, Class<T> classOfT, String key) {
        T ret = null;
        if (StringUtils.isNotBlank(json)) {
            // Only the first "Res" anywhere in the text is lowered, which also hits a value or key
            // that merely contains it.
            json = json.replaceFirst("Res", "res");//防止第一个字母大写
        }
        try {
            // Any "res" in the text, even inside a value, selects the keyed branch; otherwise the
            // whole text is mapped to classOfT. Null input throws here and ends in the fallback
            // below.
            if (json.indexOf("res") != -1) {
                JSONObject j = new JSONObject(json);
                ret = gson.fromJson(j.getString(key), classOfT);
            } else {
                ret = gson.fromJson(json, classOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is read under the same key, so with "res" the caller receives an error
            // object instead of null.
            json = "{\"res\": {\"sts\": \"-1\",\"rcd\": \"-2\",\"ecd\": \"RespnoseDataError\",\"ert\": \"服务器返回数据异常！\"}}";
            try {
                JSONObject j = new JSONObject(json);
                ret = gson.fromJson(j.getString(key), classOfT);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return ret;

    }

    public static <T> T parseJson(String json, Class<T> classOfT) {
        return parseJson(json, classOfT, "res");
    }

    /**
     * 同时，在解析的时候判断是否请求成功，请求失败则返回错误信息，请求成功则将数据返回
     */
    public static <T> void parseJson(String json, Class<T> classOfT, PraseJsonImp<T> result) {
        try {

            T t = parseJsons(json, classOfT, "res");
            // The result class must declare a public no-argument isSuccess returning boolean.
            // Otherwise, or if the parsed value is null, the exception lands in parseError.
            Method m = t.getClass().getMethod("isSuccess");
            boolean isSuccess = (Boolean) m.invoke(t);
            if (isSuccess) {
                result.requestSuccess(t);
            } else {
                result.requestError(t);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            result.parseError("解析失败" + e1.toString());
        } catch (Exception e) {
            e.printStackTrace();
            result.parseError("isSuccess() 方法调用 失败" + e.toString());
        }

    }

    /**
     * Unlike the private parseJson, there is no fallback: a bad document or a missing key throws
     * JSONException to the caller.
     */
    private static <T> T parseJsons(String json, Class<T> classOfT, String key) throws JSONException {
        if (StringUtils.isNotBlank(json)) {
            json = json.replaceFirst("Res", "res");//防止第一个字母大写
        }
        JSONObject j = new JSONObject(json);
        return gson.fromJson(j.getString(key), classOfT);
    }

    /**
     * 用于Json解析回调
     */
    public interface PraseJsonImp<T> {
        /**
         * 解析出现异常
         *
         * @param msg
         */
        void parseError(String msg);

        /**
         * 请求成功
         *
         * @param result
         */
        void requestSuccess(T result);

        /**
         * 请求失败
         *
         * @param result
         */
        void requestError(T result);
    }
}
