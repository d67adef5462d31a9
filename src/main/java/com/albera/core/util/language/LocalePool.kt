/*
 * Holds the fixed set of supported locale configurations and turns a key string into one of them,
 * with English as the fallback.
 */
package com.albera.core.util.language

object LocalePool {
    @JvmStatic
    val english = LocaleConfig("en", "US", "English", "USD", "en")
    @JvmStatic
    val simplifiedChinese = LocaleConfig("zh", "CN", "简体中文", "CNY", "cn")
    @JvmStatic
    val traditionalChinese = LocaleConfig("zh", "HK", "繁體中文", "HKD", "cn_tw")
    @JvmStatic
    val japanese = LocaleConfig("ja", "JP", "日本語", "JPY", "jp")
    @JvmStatic
    val korean = LocaleConfig("ko", "KR", "한국어", "USD", "kr")
    @JvmStatic
    val vietnamese = LocaleConfig("vi", "VN", "Tiếng Việt", "USD", "vn")
    @JvmStatic
    val russian = LocaleConfig("ru", "RU", "Русский", "RUB", "ru")
    @JvmStatic
    val turkish = LocaleConfig("tr", "TR", "Türkiye", "USD", "tr")

    @JvmStatic
    fun getCoverLocales(): List<LocaleConfig> = createCoverLocales()

    // Falls back to English when no locale matches the key
    @JvmStatic
    fun findLocale(key: String?): LocaleConfig {
        // Keys are compared without regard to case, and the first match in list order wins; a key
        // that matches nothing returns english.
        return createCoverLocales().find { it.localKey.equals(key, ignoreCase = true) } ?: english
    }

    /**
     * Builds a new list on every call, so each getCoverLocales caller gets its own list, and the
     * order of the adds sets the search order for findLocale.
     */
    private fun createCoverLocales(): List<LocaleConfig> = object : ArrayList<LocaleConfig>() {
        init {
            add(english)
            add(simplifiedChinese)
            add(traditionalChinese)
            add(japanese)
            add(korean)
            add(vietnamese)
            add(russian)
            add(turkish)
        }
    }
}
