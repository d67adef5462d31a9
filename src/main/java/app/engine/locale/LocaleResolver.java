package app.engine.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import io.flutter.embedding.engine.systemchannels.LocalizationChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Resolves the user's current locales for an activity and delivers the resolved locales to the
 * framework side to be consumed.
 */
public class LocaleResolver {

	@NonNull
	private final Context context;

	@NonNull
	private final LocalizationChannel channel;

	@VisibleForTesting
	final LocalizationChannel.LocalizationMessageHandler localeCallback =
			new LocalizationChannel.LocalizationMessageHandler() {
				@Override
				public String getStringResource(@NonNull String locale, @Nullable String country) {
					Configuration config = null;
					Locale originalLocale = null;
					Context getLocalizedContext = context;
					if (country != null) {
						Locale newLocale = parseLocale(country);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
							config = context.getResources().getConfiguration();
							originalLocale = config.locale;
							config.locale = newLocale;
							context.getResources().updateConfiguration(config, null);
						} else {
							config = new Configuration(context.getResources().getConfiguration());
							config.setLocale(newLocale);
							getLocalizedContext = context.createConfigurationContext(config);
						}
					}

					String pkgName = context.getPackageName();
					int resId = getLocalizedContext.getResources()
							.getIdentifier(locale, "string", pkgName);
					String result = null;
					if (resId != 0) {
						result = getLocalizedContext.getResources().getString(resId);
					}

					if (country != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
						config.locale = originalLocale;
						context.getResources().updateConfiguration(config, null);
					}

					return result;
				}
			};

	public LocaleResolver(@NonNull Context context, @NonNull LocalizationChannel channel) {
		this.context = context;
		this.channel = channel;
		channel.setLocalizationMessageHandler(localeCallback);
	}

	/**
	 * Parses the provided locale.
	 *
	 * <p>Parts may be separated by '_' or '-'. The first part is the language; a four-letter second
	 * part is used as the variant; the next part is used as the country if it has two or three
	 * letters. Missing parts become empty strings.
	 */
	@VisibleForTesting
	public static Locale parseLocale(String input) {
		String[] localeFragments = input.replace('_', '-').split("-", -1);

		String languageCode = localeFragments[0];
		int fragmentIndex = 1;
		String variantCode = (localeFragments.length > fragmentIndex
				&& localeFragments[fragmentIndex].length() == 4)
				? localeFragments[fragmentIndex++] : "";
		String countryCode = (localeFragments.length > fragmentIndex
				&& localeFragments[fragmentIndex].length() >= 2
				&& localeFragments[fragmentIndex].length() <= 3)
				? localeFragments[fragmentIndex]
				: "";

		return new Locale(languageCode, countryCode, variantCode);
	}

	/**
	 * Returns the most appropriate supported locale based on the user's preferred locales.
	 */
	public Locale resolveLocale(List<Locale> supportedLocales) {
		if (supportedLocales == null || supportedLocales.isEmpty()) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			List<Locale.LanguageRange> languageRanges = new ArrayList<Locale.LanguageRange>();
			LocaleList userLocales = context.getResources().getConfiguration().getLocales();
			for (int index = 0; index < userLocales.size(); index++) {
				Locale locale = userLocales.get(index);
				String range = locale.getLanguage();
				range += locale.getScript().isEmpty() ? "" : "-" + locale.getScript();
				range += locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry();
				languageRanges.add(new Locale.LanguageRange(range));

				// Add just the lanugage in case there is no script or country.
				languageRanges.add(new Locale.LanguageRange(locale.getLanguage()));
				// Add the language and any region in case the script/country doesn't match in a region.
				languageRanges.add(new Locale.LanguageRange(locale.getLanguage() + "-*"));
			}
			Locale matchedLocale = Locale.lookup(languageRanges, supportedLocales);
			if (matchedLocale != null) {
				return matchedLocale;
			}
			// fallback to the first locale if there is no match.
			return supportedLocales.get(0);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Android SDK >=24
			// Returns the best match for the language/country codes.
			// Only support Android's default case without considering the script.
			// Ignores user locales after the match to always return a single locale.
			LocaleList userLocales = context.getResources().getConfiguration().getLocales();
			for (int index = 0; index < userLocales.size(); index++) {
				Locale userLocale = userLocales.get(index);
				for (Locale supportedLocale : supportedLocales) {
					if (userLocale.equals(supportedLocale)) {
						return supportedLocale;
					}
				}
				for (Locale supportedLocale : supportedLocales) {
					if (userLocale.getLanguage().equals(supportedLocale.toLanguageTag())) {
						return supportedLocale;
					}
				}
				for (Locale supportedLocale : supportedLocales) {
					if (userLocale.getLanguage().equals(supportedLocale.getLanguage())) {
						return supportedLocale;
					}
				}
			}
			// fallback to the first locale if there is no match.
			return supportedLocales.get(0);
		} else {
			// SDKs before 24 have a single system locale.
			// Returns the first locale with matching language/country codes.
			Locale userLocale = context.getResources().getConfiguration().locale;
			if (userLocale != null) {
				for (Locale supportedLocale : supportedLocales) {
					if (userLocale.equals(supportedLocale)) {
						return supportedLocale;
					}
				}
				for (Locale supportedLocale : supportedLocales) {
					if (userLocale.getLanguage().equals(supportedLocale.toString())) {
						return supportedLocale;
					}
				}
			}

			// fallback to the first locale if there is no match.
			return supportedLocales.get(0);
		}
	}

	/** Sends the current locale configuration to Flutter. */
	public void sendLocalesToFlutter(@NonNull Configuration config) {
		List<Locale> locales = new ArrayList<Locale>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList rawLocales = config.getLocales();
			int localeCount = rawLocales.size();
			for (int index = 0; index < localeCount; ++index) {
				Locale locale = rawLocales.get(index);
				locales.add(locale);
			}
		} else {
			locales.add(config.locale);
		}
		channel.sendLocales(locales);
	}
}
