/*
 * Immutable description of one supported locale whose identity is its language_country key. Two
 * configs are equal, and hash alike, when their keys match, whatever their description, currency
 * or web locale.
 */
package com.albera.core.util.language;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.Locale;

@Keep
public class LocaleConfig extends DescribedItem {

    public final String language;
    public final String country;
    public final String localKey;
    public final String desc;
    public final String currency;
    public final Locale locale;
    public final String webLocale;

    public LocaleConfig(final String language, final String country, final String desc, final String currency, final String webLocale) {
        this.language = language;
        this.country = country;
        // Builds the same form that LanguageHelper cuts locale strings to, so "en" and "US" give
        // "en_US".
        this.localKey = language + "_" + country;
        this.desc = desc;
        this.currency = currency;
        this.webLocale = webLocale;
        this.locale = new Locale(language, country);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof LocaleConfig) {
            final LocaleConfig mode = (LocaleConfig) obj;
            return this.localKey.equals(mode.localKey);
        }
        // Objects of any other type fall back to the inherited equality check.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return localKey.hashCode();
    }

    @Override
    public String getDesc() {
        return desc;
    }



    @Override
    public String toString() {
        return "LocalMode{loaclKey='" + localKey + '\'' + ", desc='" + desc + '\'' + ", currency='" + currency + '\'' + '}';
    }

}
