/*
 * Resolves the app language and loads the matching string bundle. A stored language takes priority
 * over the system default. setCurrentLocale sets the JVM default locale, saves the choice and
 * loads the "strings" bundle. init or setCurrentLocale must run before get or format, since the
 * bundle is null until then.
 */
package com.mirator.gdx_core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class I18n {
    static I18NBundle i18NBundle;

    public static String getCurrentLocale()
    {
        String lang = BeanStoreManager.getLanguage();
        // A null or empty stored language falls back to the system language code.
        if(lang != null && !lang.isEmpty())
        {
            return lang;
        }
        return Locale.getDefault().getLanguage();
    }

    public static void setCurrentLocale(String lang)
    {

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        BeanStoreManager.setLanguage(lang);
        // Loads the bundle whose base file is "strings" from internal files, for this locale.
        i18NBundle = I18NBundle.createBundle(Gdx.files.internal("strings"), locale);
    }

    public static String get(String key)
    {
        return i18NBundle.get(key);
    }
    public static String format(String key, Object ...params)
    {
        return i18NBundle.format(key, params);
    }

    public static void init(String defaultLang)
    {
        String locale = BeanStoreManager.getLanguage();
        Gdx.app.debug("I18n", "init() "+defaultLang+" "+locale);
        // A stored language, when present, overrides defaultLang.
        if(locale == null)
        {
            setCurrentLocale(defaultLang);
        }
        else
        {
            setCurrentLocale(locale);
        }
    }
}
