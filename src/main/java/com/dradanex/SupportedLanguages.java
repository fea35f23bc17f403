package com.dradanex;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

/**
 * Catalog of the languages the app can be switched to.
 */
public abstract class SupportedLanguages {

    public static final class Language {
        public final String tag;
        /** Name shown in the language list. */
        public final String englishName;

        Language(String tag, String englishName) {
            this.tag = tag;
            this.englishName = englishName;
        }
    }

    /**
     * The order here gives the indexes used by applyLanguage and detectLanguageIndex.
     * Region-specific tags must come before the plain tag for the same language; for example
     * "pt-BR" comes before "pt".
     */
    public static final Language[] languages = {
        new Language("en", "English"),
        new Language("es", "Español"),
        new Language("pt-BR", "Português (Brasil)"),
        new Language("pt", "Português (Portugal)"),
        new Language("fr", "Français"),
        new Language("de", "Deutsch"),
        new Language("it", "Italiano"),
        new Language("nl", "Nederlands"),
        new Language("pl", "Polski"),
        new Language("cs", "Čeština"),
        new Language("ro", "Română"),
        new Language("el", "Ελληνικά"),
        new Language("hu", "Magyar"),
        new Language("sv", "Svenska"),
        new Language("da", "Dansk"),
        new Language("ru", "Русский"),
        new Language("uk", "Українська"),
        new Language("tr", "Türkçe"),
        new Language("vi", "Tiếng Việt"),
        new Language("th", "ไทย"),
        new Language("id", "Bahasa Indonesia"),
        new Language("ms", "Bahasa Melayu"),
        new Language("fil", "Filipino"),
        new Language("hi", "हिन्दी"),
        new Language("bn", "বাংলা"),
        new Language("ta", "தமிழ்"),
        new Language("te", "తెలుగు"),
        new Language("mr", "मराठी"),
        new Language("pa", "ਪੰਜਾਬੀ"),
        new Language("ja", "日本語"),
        new Language("ko", "한국어"),
        new Language("zh-CN", "简体中文"),
        new Language("zh-TW", "繁體中文"),
    };

    /** Apply the language at the given index to the app's per-app locale. */
    public static void applyLanguage(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(languages[index].tag));
    }

    /** Clears the per-app locale so the system language applies. */
    public static void applySystemLanguage() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    /** Display names of all languages, in list order. */
    public static String[] getDisplayNames() {
        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) names[i] = languages[i].englishName;
        return names;
    }

    /**
     * Returns the index of the language matching the current per-app
     * locale, or -1 if none is set or none matches.
     */
    public static int detectLanguageIndex() {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        if (appLocales.isEmpty()) {
            return -1;
        }
        Locale match = appLocales.get(0);
        if (match == null) return -1;
        for (int i = 0; i < languages.length; i++) {
            Locale tagLocale = Locale.forLanguageTag(languages[i].tag);
            if (tagLocale.getLanguage().equals(match.getLanguage())) {
                String region = tagLocale.getCountry();
                // An entry without a region matches any country. For example, "pt" matches a pt-PT
                // locale only because the earlier "pt-BR" entry needs the country to be BR.
                if (region.isEmpty() || region.equalsIgnoreCase(match.getCountry())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
