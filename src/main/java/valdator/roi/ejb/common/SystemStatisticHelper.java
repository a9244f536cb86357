/*
 * Reads and writes configuration values through the MetaDb of the session controller registered as
 * "SystemStatistic", which is looked up again on every call. Each getter passes its default on to
 * the matching typed MetaDb getter; writes go through MetaDbUtils and then invalidate the matching
 * MetaDbSuperCache entry.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.metadb.common.MetaDbUtils;

public class SystemStatisticHelper {

	public static SessionController getSessionController() {
		return SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");
	}

	public static boolean getConfigValue(final String metaDb, final boolean defaultValue) {
		return getMetaDb().getBoolean( metaDb, defaultValue );
	}
	
	public static String getConfigValue(final String metaDb, final String defaultValue) {
		return getMetaDb().getString( metaDb, defaultValue );
	}
	
	public static String[] getConfigValue(final String metaDb,  String[] defaultValues) {
		return getMetaDb().getStringArray( metaDb, defaultValues );
	}
	
	public static long getConfigValue(final String metaDb,  long defaultValue) {
		return getMetaDb().getLong( metaDb, defaultValue );
	}
	
	public static int getConfigValue(final String metaDb,  int defaultValue) {
		return getMetaDb().getInt( metaDb, defaultValue );
	}
	
	/**
	 * The runtime type picks the storage form: a String or String[] is stored as is, null as a
	 * null string, and anything else as its String.valueOf text, so Integer 5 becomes "5".
	 */
	public static void setConfigValue(final String bundle, final String key, Object value) throws Exception {
		if (value instanceof String) {
			setConfigValueString(bundle, key, (String)value);
		}
		else if (value instanceof String[]) {
			setConfigValueStringArray(bundle, key, (String[])value);
		}
		else if (value == null) {
			setConfigValueString(bundle, key, null);
		}
		else {
			setConfigValueString(bundle, key, String.valueOf(value));
		}
	}
	

	public static void setConfigValueString(final String bundle, final String key, String value) throws Exception {
		setValue(bundle, key, value, 1L);
	}
	
	public static void setConfigValueStringArray(final String bundle, final String key, String[] value) throws Exception {
		setValue(bundle, key, value, 64L);
	}

	private static MetaDb getMetaDb() {
		return getSessionController().getMetaDbInstance();
	}
	
	/**
	 * The invalidated key is bundle and key joined by a slash ("stats" and "enabled" give
	 * "stats/enabled"), and it is invalidated only if the write did not throw.
	 */
	private static void setValue(final String bundle, final String key, Object value, long type) throws Exception {
		new MetaDbUtils(getSessionController()).setMetaDbEntry( bundle, key, type, value );
		MetaDbSuperCache.invalidate(bundle+"/"+key);
	}

}
