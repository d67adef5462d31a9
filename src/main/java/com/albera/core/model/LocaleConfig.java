/*
 * Immutable description of one supported locale: language and country codes, a display text, a
 * currency and a web locale string. The constructor derives localKey and a java.util.Locale from
 * the same two codes, and equality and hashing use localKey only.
 */
package com.albera.core.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.Locale;

@Keep
public class LocaleConfig {
    public final String language;
    public final String country;
    public final String localKey;
    public final String desc;
    public final String currency;
    public final String webLocale;
    public final Locale locale;

    public LocaleConfig(String language, String country, String desc, String currency, String webLocale) {
        this.language = language;
        this.country = country;
        // For example language "en" and country "US" give "en_US"; equals and hashCode rely on
        // this key.
        this.localKey = language + "_" + country;
        this.desc = desc;
        this.currency = currency;
        this.webLocale = webLocale;
        this.locale = new Locale(language, country);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof LocaleConfig) {
            return this.localKey.equals(((LocaleConfig) obj).localKey);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return localKey.hashCode();
    }

    @Override
    public String toString() {
        return "LocalMode{" +
                "loaclKey='" + localKey + '\'' +
                ", desc='" + desc + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
