package com.businessobjects.connectionserver;

/**
 * Stand-in of the host's API (not the host): the session's locale and date formats.
 */
public class LocaleDescriptor {
	private final String language, country, dateFormat, timeFormat, timeStampFormat;

	public LocaleDescriptor(String language, String country, String dateFormat, String timeFormat,
			String timeStampFormat) {
		this.language = language;
		this.country = country;
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.timeStampFormat = timeStampFormat;
	}

	/** "language_COUNTRY", or the language alone when there is no country. */
	public static String MakeLocaleID(String language, String country) {
		return country == null || country.isEmpty() ? language : language + "_" + country;
	}

	public String MakeLocaleID() {
		return MakeLocaleID(language, country);
	}

	public String Language() {
		return language;
	}

	public String Country() {
		return country;
	}

	public String DateFormat() {
		return dateFormat;
	}

	public String TimeFormat() {
		return timeFormat;
	}

	public String TimeStampFormat() {
		return timeStampFormat;
	}
}
