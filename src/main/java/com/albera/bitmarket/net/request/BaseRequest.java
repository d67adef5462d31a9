/*
 * Turns a request's public fields, own and inherited, into a map sorted by name via reflection,
 * leaving out nulls and trimming strings. sign() clears sign and timestamp, joins the remaining
 * non-empty pairs, appends the current time and a value read as salt from the session user, and
 * stores SignUtil's result in sign. toSignMap and toMap(true) sign first, so call them only after
 * every field is set.
 */
package com.albera.bitmarket.net.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.albera.bitmarket.common.Logger;
import com.albera.bitmarket.common.SignUtil;
import com.albera.core.util.UserSessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BaseRequest {
    /**
     * Filled by sign(); null until then, so toMap leaves it out.
     */
    public String sign;
    public String id;
    /**
     * Boxed so that null keeps it out of toMap; sign() sets it to the current epoch milliseconds.
     */
    public Long timestamp;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @SuppressLint("NewApi")
    public void sign() {

        setSign(null);
        timestamp = null;
        // The cast holds because toMap() builds a TreeMap, which also yields the pairs in
        // ascending key order.
        TreeMap<String, Object> map = (TreeMap<String, Object>) this.toMap();
        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();

        List<String> values = new ArrayList<>();
        while (it.hasNext()) {
            String next = it.next();
            Object value = map.get(next);
            // value is never null here because toMap skips nulls; empty strings, including
            // whitespace-only ones trimmed to empty, are left out of the signed string though they
            // stay in the map.
            if (!TextUtils.isEmpty(value.toString())) {
                values.add(String.format("%s=%s", next, value.toString()));

            }
        }
        // Joins the pairs with & and no trailing one, e.g. email=a@b and local=en give
        // email=a@b&local=en.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            sb.append(values.get(i));
            if (i < values.size() - 1) {
                sb.append("&");
            }
        }
        // This is set after the pairs are built, so the new value enters only through the suffix.
        // The pairs never hold a timestamp or sign, as both are cleared before toMap().
        timestamp = System.currentTimeMillis();
        String sign = null;
        // If reading the salt throws, the string is signed without a salt.
        try {
            String salt = UserSessionManager.INSTANCE.getUser().getPrimaryUrl();
            sign = sb.toString() + timestamp + (TextUtils.isEmpty(salt) ? "" : salt);
        } catch (Exception e) {
            sign = sb.toString() + timestamp;
        }
        setSign(SignUtil.sign(sign));

    }

    public Map<String, Object> toMap(boolean isSign) {
        if (isSign) {
            sign();
        }
        return toMap();
    }

    public Map<String, Object> toSignMap() {

        sign();

        return toMap();
    }

    public Map<String, Object> toMap() {

        Map<String, Object> map = new TreeMap<String, Object>();
        for (Field field : this.getClass().getFields()) {
            field.setAccessible(true);
            String key = field.getName();
            if (key.contains("$chang")) {
                continue;
            }
            if (key.contains("serialVersionUID")) {
                continue;
            }
            Object value = null;
            try {
                value = field.get(this);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                continue;
            }

            if (null == value) {
                continue;
            }

            Logger.logVerbose("BaseRequest-toMap", key);
            if (value instanceof String) {
                map.put(key, value.toString().trim());
            } else {
                map.put(key, value);
            }


        }
        return map;
    }
}
