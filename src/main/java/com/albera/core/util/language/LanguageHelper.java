/*
 * Works out the app's current locale and maps it to a LocaleConfig through a key of at most five
 * characters. A language and country saved in LocalStore take priority over the system setting,
 * and saveLocale writes the same two values that getCurrentLocale reads back.
 */
package com.albera.core.util.language;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.albera.core.util.LocalStore;

import java.util.Locale;

public class LanguageHelper {

    public static LocaleConfig getLocaleConfig(Context context) {
        Locale locale = getCurrentLocale(context);
        String localeKey = locale.toString();
        // Locale.toString() can carry a script or variant suffix, so "zh_CN_#Hans" is cut to
        // "zh_CN"; a bare language such as "fr" passes unchanged.
        if (localeKey.length() > 5) {
            localeKey = localeKey.substring(0, 5);
        }
        return LocalePool.findLocale(localeKey);
    }

    public static Locale getCurrentLocale(Context context) {
        Locale locale;
        String country = LocalStore.getDefault().getConfig("country");
        String language = LocalStore.getDefault().getConfig("language");
        // A stored language wins even when the stored country is empty; the resource locale list
        // is read only on API 24 and above.
        if (!language.isEmpty()) {
            locale = new Locale(language, country);
        } else if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = Locale.getDefault();
        }
        return locale;
    }

    // 判断当前语言是否为中文
    public static boolean isChinese(Context context) {
        Locale locale;
        locale = LanguageHelper.getCurrentLocale(context);
        String language = locale.getLanguage();
        // Only the language code is compared, so zh_CN and zh_TW both count as Chinese.
        return TextUtils.equals(language, "zh");
    }

    // 保存语言与国家到本地配置
    public static void saveLocale(Locale locale) {
        LocalStore.getDefault().putConfig("language", locale.getLanguage());
        LocalStore.getDefault().putConfig("country", locale.getCountry());
    }
}
