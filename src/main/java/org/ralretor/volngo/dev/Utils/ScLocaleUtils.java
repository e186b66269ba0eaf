/*
 * Maps language codes to the few locales the app supports and applies a chosen locale
 * process-wide. setLocale stores the locale in a static field and makes it the JVM default. The
 * two updateConfig overloads then push that stored locale into resources, one for API 17 and above
 * and one for older releases, so setLocale has to run first or they do nothing.
 */
package org.ralretor.volngo.dev.Utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import androidx.annotation.Nullable;

import java.util.Locale;

public class ScLocaleUtils {
	
	private static Locale locale;
	
	@Nullable
	public static Locale makeLocaleFromLanguage(String language) {
		// Null stays null; "zh_CN" and "zh" map to Simplified Chinese, "zh_TW" and "zh_HK" to
		// Traditional, and every other code to English.
		if (language == null) {
			return null;
		} else if (language.equalsIgnoreCase("zh_CN") || language.equalsIgnoreCase("zh")) {
			return Locale.SIMPLIFIED_CHINESE;
		} else if (language.equalsIgnoreCase("zh_TW") || language.equalsIgnoreCase("zh_HK")) {
			return Locale.TRADITIONAL_CHINESE;
		} else if (language.startsWith("en")) {
			return Locale.ENGLISH;
		} else {
			return Locale.ENGLISH;
		}
	}
	
	@Nullable
	public static String makeLanguageFromLocale(Locale locale) {
		if (locale == null) {
			return null;
		}
		// Traditional Chinese always maps back to "zh_HK", so "zh_TW" does not survive a round
		// trip; any locale other than the two Chinese ones gives "en".
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return "zh_CN";
		} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
			return "zh_HK";
		} else if (locale.equals(Locale.ENGLISH)) {
			return "en";
		} else {
			return "en";
		}
	}
	
	public static Locale filterLocaleToSupportedLocale(Locale locale) {
		
		String scriptTag = locale.toString();
		
		// From Android 5.0 (API level 21), the locale contains the script
		if (Build.VERSION.SDK_INT >= 21) {
			// A script containing "hans" or "hant" picks the Chinese locale, an "en" language
			// picks plain English, and anything else is returned unchanged; below API 21 the
			// script test runs on locale.toString() instead.
			scriptTag = locale.getScript();
		}
		
		if (scriptTag == null) {
			if (locale.getLanguage().startsWith("en")) {
				locale = Locale.ENGLISH;
			}
		} else {
			
			if (scriptTag.toLowerCase().contains("hans")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			} else if (scriptTag.toLowerCase().contains("hant")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (locale.getLanguage().startsWith("en")) {
				locale = Locale.ENGLISH;
			}
		}
		return locale;
	}
	
	public static void setLocale(Locale locale) {
		ScLocaleUtils.locale = locale;
		// A null locale clears the stored value but leaves the JVM default as it was.
		if (ScLocaleUtils.locale != null) {
			Locale.setDefault(ScLocaleUtils.locale);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static void updateConfig(ContextThemeWrapper wrapper) {
		if (locale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Configuration configuration = new Configuration();
			configuration.setLocale(locale);
			// applyOverrideConfiguration works only before the wrapper's resources are first used,
			// so this must run early, e.g. from attachBaseContext.
			wrapper.applyOverrideConfiguration(configuration);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void updateConfig(Application application, Configuration configuration) {
		if (locale != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Configuration config = new Configuration(configuration);
			config.locale = locale;
			// Older releases have no override hook, so a copy of the given configuration carrying
			// the stored locale is applied directly to the application's resources.
			Resources res = application.getBaseContext().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			res.updateConfiguration(config, dm);
		}
	}
}
