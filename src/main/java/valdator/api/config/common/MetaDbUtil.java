/*
 * Typed access to a MetaDbCache obtained for a session and path prefix. Reads turn stored strings
 * into strings, booleans, ints, longs or arrays, using caller defaults where a value is missing.
 * Writes reach the cache only after a read-only guard. Changes stay in the cache until commit()
 * pushes them inside a Transaction. close(), which finalize() also calls, closes the cache, and
 * bundle listings can be sorted and parsed into OrderedName values.
 */
package valdator.api.config.common;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.config.common.cache.MetaDbCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetaDbUtil implements AutoCloseable {
	private final MetaDbCache cache;
	/**
	 * When true, every setter, encrypt, delete and commit throws IllegalStateException instead of
	 * touching the cache; reads still work.
	 */
	private final boolean readRestricted;

	public MetaDbUtil(SessionController sessionController, String prefix) throws ApiException {
		this(sessionController, prefix, false);
	}
	
	/**
	 * The readOnly flag is passed both to the cache lookup and to the local guard.
	 */
	public MetaDbUtil(SessionController sessionController, String prefix, boolean readOnly) throws ApiException {
		//@formatter:off
		this.cache = MetaDbCache.getInstance(
				sessionController,
				prefix,
				readOnly);
		//@formatter:on
		this.readRestricted = readOnly;
	}
	
	@Override
	public void finalize() {
		close();
	}

	@Override
	public void close() {
		cache.close();
	}

	public void commit() throws ApiException {
		if (this.readRestricted) {
			throw new IllegalStateException("commit() invoked on a read-only MetaDb cache");
		}
		// The cache commit runs inside a new Transaction, which is committed only if
		// cache.commit() returns without throwing; try-with-resources closes the transaction
		// either way.
		try (Transaction t = new Transaction()) {
			this.cache.commit();
			t.commit();
		}
	}

	/**
	 * Every mutator calls this guard first, so a read-only instance fails before the cache is
	 * changed.
	 */
	private void write() throws ApiException {
		if (this.readRestricted) {
			throw new IllegalStateException("Tried to write into a read-only MetaDb cache");
		}
	}

	public String getString(String path) throws ApiException {
		return this.cache.get(path);
	}

	/**
	 * Only null falls back to the default; an empty string is returned as is, unlike in getInt and
	 * getLong.
	 */
	public String getString(String path, String defaultValue) throws ApiException {
		final String value = this.cache.get(path);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public void setString(String path, String value) throws ApiException {
		this.write();
		this.cache.set(path, value);
	}

	public void encrypt(String path) throws ApiException {
		this.write();
		this.cache.encrypt(path);
	}

	public String decryptString(String str) {
		return this.cache.decryptString(str);
	}

	public String[] getStringArray(String path) throws ApiException {
		final String[] result = this.cache.getArray(path);
		// A missing array yields a new empty array instead of null.
		if (result == null) {
			return new String[0];
		}
		return result;
	}

	public void setStringArray(String path, final String[] value) throws ApiException {
		this.write();
		this.cache.set(path, value);
	}

	public void setStringArray(String path, final List<String> value) throws ApiException {
		this.write();
		// The list is copied into a String array of its size; a null list throws
		// NullPointerException after the read-only check.
		this.cache.set(path, value.toArray(new String[value.size()]));
	}
	
	public void setStringArray(String path, final PropertyArray value) throws ApiException {
		this.write();
		// A null PropertyArray stores an empty array; it does not delete the path.
		if (value == null) {
			this.cache.set(path, new String[0]);
			return;
		}
		// The array is sized from value.size() and filled in iteration order. A null element
		// aborts with ApiInvalidParameterException before anything is stored.
		final String[] valueArray = new String[value.size()];
		int i = 0;
		for (Property property : value.getProperties() ) {
			if (property == null) {
				throw new ApiInvalidParameterException("Encountered unexpected null value in array");
			}
			valueArray[i++] = property.getString();
		}
		this.cache.set(path, valueArray);
	}
	
	public boolean getBoolean(String path, boolean defaultValue) throws ApiException {
		final String value = this.cache.get(path);
		if (value == null) {
			return defaultValue;
		}
		// Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
		// text, including an empty string, reads as false rather than as the default.
		return Boolean.parseBoolean(value);
	}

	public void setBoolean(String path, boolean value) throws ApiException {
		this.write();
		this.cache.set(path, Boolean.toString(value));
	}

	public int getInt(String path, int defaultValue) throws ApiException {
		final String value = cache.get(path);
		// Null or empty falls back to the default; other non-numeric text makes Integer.parseInt
		// throw NumberFormatException.
		if ((value == null) || (value.isEmpty())) {
			return defaultValue;
		}
		return Integer.parseInt(value);
	}

	public long getLong(String path, long defaultValue) throws ApiException {
		String value = this.cache.get(path);
		if ((value == null) || (value.isEmpty())) {
			return defaultValue;
		}
		return Long.parseLong(value);
	}

	public List<String> listBundles(String path) throws ApiException {
		return this.cache.list(path, true);
	}

	public List<OrderedName> listOrderedBundles(String path) throws ApiException {
		final List<String> bundleNames = this.listBundles(path);
		// The sort compares names as text, so "010 A" comes before "020 B", but an unpadded "9 X"
		// would sort after "10 Y". Each name must match OrderedName's pattern, or
		// ApiInvalidParameterException is thrown.
		Collections.sort(bundleNames);

		final List<OrderedName> result = new ArrayList<OrderedName>(bundleNames.size());

		for (String bundleName : bundleNames) {
			result.add(new OrderedName(bundleName));
		}

		return result;
	}

	public List<String> listEntries(String path) throws ApiException {
		// Same cache listing as listBundles, but passes false where listBundles passes true.
		return this.cache.list(path, false);
	}

	public boolean isEntry(String path) throws ApiException {
		return this.cache.isEntry(path);
	}

	public boolean isBundle(String path) throws ApiException {
		return this.cache.isBundle(path);
	}

	public void delete(String path) throws ApiException {
		this.write();
		this.cache.delete(path);
	}
}
