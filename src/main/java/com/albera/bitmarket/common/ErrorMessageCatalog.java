/*
 * Caches a map from error code to message text, loaded once from a JSON asset chosen by the app
 * locale: "error/zh.json" for locales starting with "zh", otherwise "error/en.json". clearMessages
 * drops the cache so that the next lookup loads the file again.
 */
package com.albera.bitmarket.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albera.bitmarket.MyApplication;
import com.albera.core.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

public class ErrorMessageCatalog {

    private static Map<String, String> map;

    public static void clearMessages() {
        map = null;
    }

    /**
     * Loads on first use. If loading failed, the map stays null, the method returns "", and the
     * next call tries to load again.
     */
    public static String getErrorMessage(String errorCode) {
        if (map == null) {
            loadMessages();
        }
        if (map == null || !map.containsKey(errorCode)) {
            return "";
        } else {
            return map.get(errorCode);
        }
    }

    private static void loadMessages() {
        String fileName;
        if (MyApplication.getInstance().getLocal().startsWith("zh")) {
            fileName = "error/zh.json";
        } else {
            fileName = "error/en.json";
        }
        InputStream is = null;
        try {
            is = BaseApplication.getInstance().getAssets().open(fileName);
            // The value of available() is taken as the full asset size, and one read fills the
            // buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // An IOException leaves the map null, so lookups return "".
            map = new Gson().fromJson(json, type);
        } catch (IOException ex) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
