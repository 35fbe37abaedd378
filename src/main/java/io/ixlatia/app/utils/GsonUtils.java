/*
 * Converts objects to JSON and back, using a new default Gson for each call.
 */
package io.ixlatia.app.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson 工具类
 */

public class GsonUtils {

    /**
     * 把实体转化为Json String
     */
    public static String toJson(Object o) {
        Gson gson = new Gson();
        String json = gson.toJson(o);
        return json;
    }

    /**
     * 把 json String转化为对应实体对象
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            Log.e("GsonUtil", e.getMessage());
        }
        return t;
    }
}
