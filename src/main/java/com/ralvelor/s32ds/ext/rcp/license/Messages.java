/*
 * Looks up localized texts in the messages resource bundle and fills in arguments with
 * MessageFormat.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ralvelor.s32ds.ext.rcp.license.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key, Object[] args)
	{
		try {
			String pattern =  RESOURCE_BUNDLE.getString(key);
			MessageFormat formatter =  new MessageFormat(pattern);
			// With null args the pattern is returned unformatted. A missing key yields the key
			// between exclamation marks, e.g. "!Foo!".
			if(args==null) return pattern;
			return formatter.format(args);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private Messages() {
	}
}
