package jalbelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties read from a file, with typed getters that fail on a missing or unreadable value
 * instead of returning null.
 */
public class BaseProperties extends Properties {

	public BaseProperties(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			load(is);
		} finally {
			is.close();
		}
	}

	/**
	 * The value of the key, trimmed; throws when the key is not set.
	 */
	public String getString(String key) throws Exception {
		String value = getProperty(key);
		if (value == null) {
			throw new Exception(key + " not found");
		}
		return value.trim();
	}

	public String getString(String key, String def) {
		String value = getProperty(key);
		if (value == null) {
			return def;
		}
		return value.trim();
	}

	public int getInteger(String key, int def) throws Exception {
		String value = getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			throw new Exception(key + " : not a valid number: " + value);
		}
	}

	public boolean getBoolean(String key, boolean def) {
		String value = getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		return Boolean.valueOf(value.trim()).booleanValue();
	}
}
