/*
 * Loads resource bundles whose properties files are UTF-8 encoded, using a ResourceBundle.Control
 * that replaces only the properties-file step of the standard lookup.
 */
package ru.dz.roomteem.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads resource bundles from properties files written in UTF-8.
 */
public class Utf8ResourceBundle {

	private static final ResourceBundle.Control UTF8_CONTROL = new ResourceBundle.Control() {
		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
				throws IllegalAccessException, InstantiationException, IOException {
			// Class-based bundles still go through the default loading.
			if (!format.equals("java.properties")) //$NON-NLS-1$
				return super.newBundle(baseName, locale, format, loader, reload);

			InputStream is = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties")); //$NON-NLS-1$
			// Returning null tells ResourceBundle that this locale has no file, so the lookup
			// moves on to the next candidate.
			if (is == null)
				return null;
			try {
				return new PropertyResourceBundle(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
			} finally {
				// PropertyResourceBundle reads the whole stream in its constructor, so the stream
				// can be closed right after it.
				is.close();
			}
		}
	};

	private Utf8ResourceBundle() {
	}

	public static ResourceBundle getBundle(String baseName) {
		return ResourceBundle.getBundle(baseName, UTF8_CONTROL);
	}
}
