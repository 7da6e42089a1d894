/*
 * Maps two-letter language codes to fixed locales that include a country, with en mapped to en_US,
 * and looks them up ignoring case. Null or unknown codes give null, and unknown ones are also
 * logged.
 */
package app.util;

import crashlog.FileLogger;

import java.util.HashMap;
import java.util.Locale;

public abstract class LocaleUtils {

	public final static HashMap languageMap = new HashMap();
	
	public final static Locale DEFAULT_LOCALE = new Locale("en", "US");
	
	

	static {

		Locale ru = new Locale("ru", "RU");
		Locale en = DEFAULT_LOCALE;
		Locale de = new Locale("de", "DE");
		Locale es = new Locale("es", "ES");
		Locale fr = new Locale("fr", "FR");
		Locale it = new Locale("it", "IT");
		Locale ja = new Locale("ja", "JP");
		Locale zh = new Locale("zh", "CN");
		Locale fi = new Locale("fi", "FI");
		Locale pt = new Locale("pt", "PT");

		Locale uk = new Locale("uk", "UA");

		languageMap.put("en", en);
		languageMap.put("de", de);
		languageMap.put("fr", fr);
		languageMap.put("ru", ru);
		languageMap.put("ja", ja);
		languageMap.put("es", es);
		languageMap.put("fi", fi);
		languageMap.put("it", it);
		languageMap.put("zh", zh);
		languageMap.put("pt", pt);
		languageMap.put("uk", uk);

	}

	public static Locale getLocaleForLanguage2(String language) {
		if (language == null) {
			return null;
		}
		// Lowercasing with Locale.ENGLISH keeps keys matching on devices whose default locale has
		// different case rules, such as Turkish.
		Object result = languageMap.get(language.toLowerCase(Locale.ENGLISH));
		if (result != null) {
			return (Locale) result;
		}
		FileLogger.logError("LanguageUtils",
				"getLocaleForLanguage(" + language + ") not found!");
		return null;
	}
	
	
	
}
