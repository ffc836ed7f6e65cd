/*
 * Looks up localized strings for the clipboard package from a UTF-8 properties bundle that is
 * loaded once, when the class initializes.
 */
package ru.dz.roomteem.clipboard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import ru.dz.roomteem.misc.Utf8ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ru.dz.roomteem.clipboard.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = Utf8ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. "Foo" yields "!Foo!", so
			// the gap shows on screen.
			return new StringBuilder().append('!').append(key).append('!')
					.toString();
		}
	}
}
