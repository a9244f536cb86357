package valdator.agceptit.metadb.client.common;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;
import valdator.commons.cache.GenericCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Client side access to the MetaDb, sessions are kept in a cache
 */
public final class MetaDb
{

	/**
	 * MS tiomeout, 10 min
	 */
	private static final int SESSION_TIMEOUT = 600000;

	/**
	 * Created lazily by getAccessorInterface and then kept for the life of this instance.
	 */
	private MetaDbAccessorInterface accessorImpl;

	private String sessionKey;
	private MetaDbEnvironment mdbEnv;

	/**
	 * Stays 0 until the first remote check, so the first isConnected call always asks the
	 * accessor.
	 */
	private long lastIsConnectedTime;
	private static final long CHECK_ISCONNECTED_TIME = 60000;

	private Vector<String> groupsOfUser;

	private String[] driveLocations;

	/**
	 * Constructor for MetaDb
	 */
	private MetaDb()
	{
	}

	/**
	 * Opens a session only when this instance has no key still held in the shared session cache.
	 * The cache keeps entries for SESSION_TIMEOUT (600000 ms, 10 minutes) and is unbounded in
	 * count.
	 */
	private void connect(MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		GenericCache gc = GenericCache.getInstance("MetaDbSessions", Integer.MAX_VALUE, SESSION_TIMEOUT, SESSION_TIMEOUT);
		if (sessionKey != null && gc.contains(sessionKey))
		{
			return;
		}
		// mdbEnv must be stored before getAccessorInterface runs, because that reads the accessor
		// class name from it.
		this.mdbEnv = mdbEnv;
		getAccessorInterface();
		this.sessionKey = this.accessorImpl.connect(mdbEnv);
		// Registers this instance under its session key so that getInstance can find it again.
		gc.put(this.sessionKey, this);
	}

	/**
	 * is connected?
	 * 
	 * @return true if everything ok, false if not connected
	 */
	public boolean isConnected()
	{
		// While the session is cached, this returns true without a remote call except once per
		// CHECK_ISCONNECTED_TIME (60000 ms).
		boolean bRet = true;
		GenericCache gc = GenericCache.getInstance("MetaDbSessions", Integer.MAX_VALUE, SESSION_TIMEOUT, SESSION_TIMEOUT);
		if (gc.get(sessionKey) != null)
		{
			// the connection is checked at max once a minute
			long curTime = System.currentTimeMillis();
			if (curTime - this.lastIsConnectedTime > MetaDb.CHECK_ISCONNECTED_TIME)
			{
				// The time is taken before the remote call, so a failed check also waits the full
				// minute before the next one.
				this.lastIsConnectedTime = curTime;
				try
				{
					bRet = accessorImpl.isConnected(this.mdbEnv);
				}
				catch (Throwable e)
				{
					bRet = false;
				}
				if (!bRet)
				{
					try
					{
						// The key has to leave the cache first, since connect returns at once
						// while the key is still cached.
						gc.remove(sessionKey);
						this.reconnect();
						// check status once more
						bRet = accessorImpl.isConnected(this.mdbEnv);
					}
					catch (Throwable t)
					{
						bRet = false;
					}
				}
			}
		}
		else
		{
			try
			{
				// The reconnect is tried, but this call reports false even when it works; only
				// later calls can return true.
				this.reconnect();
				bRet = false;
			}
			catch (Throwable t)
			{
				bRet = false;
			}
		}
		return bRet;
	}

	public void reconnect() throws MetaDbException
	{
		// Reuses the environment from the first connect.
		this.connect(this.mdbEnv);
	}

	public static MetaDb getInstance(MetaDbEnvironment mdbEnv) throws MetaDbException
	{
		return getInstance(mdbEnv, false);
	}

	// return the instance of the MetaDb class from the cache or a newly created one
	public static MetaDb getInstance(MetaDbEnvironment mdbEnv, boolean onlyConnected) throws MetaDbException
	{
		MetaDb mdb = null;
		GenericCache gc = GenericCache.getInstance("MetaDbSessions", Integer.MAX_VALUE, SESSION_TIMEOUT, SESSION_TIMEOUT);
		if (mdbEnv.getSessionKey() != null)
		{
			mdb = (MetaDb) gc.get(mdbEnv.getSessionKey());
		}
		if (mdb == null && !onlyConnected)
		{
			mdb = new MetaDb();
			mdb.connect(mdbEnv);
		}
		return mdb;
	}

	/**
	 * Get a PropertyBundleBean or a PropertyEntryBean object from the MetaDb
	 * 
	 * @param identifierBean
	 *            the identifying object
	 * @return a PropertyBundleBean or PropertyEntryBean object
	 */
	public PropertyElementBean getProperty(PropertyIdentifierBean identifierBean) throws MetaDbException
	{
		// check if connected
		this.isConnected();
		// The result of isConnected is ignored; the call only triggers a reconnect when needed.
		return (getAccessorInterface().getElement(identifierBean, this.mdbEnv));
	}

	/**
	 * Get a PropertyBundleBean or a PropertyEntryBean object from the MetaDb
	 * 
	 * @param key
	 *            the property key
	 * @return a PropertyBundleBean or PropertyEntryBean object
	 */
	public PropertyElementBean getProperty(String key) throws MetaDbException
	{
		PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
		identifierBean.setPropertyKey(key);
		return this.getProperty(identifierBean);
	}

	/**
	 * Get a PropertyEntryBean object from the MetaDb
	 * 
	 * @param identifierBean
	 *            the identifying object
	 * @return a PropertyEntryBean object
	 */
	public PropertyEntryBean getPropertyValue(PropertyIdentifierBean identifierBean) throws MetaDbException
	{
		return this.getPropertyValue(identifierBean, false);
	}

	/**
	 * Get a PropertyEntryBean object from the MetaDb
	 * 
	 * @param identifierBean
	 *            the identifying object
	 * @param notCached
	 *            not used
	 * @return a PropertyEntryBean object
	 */
	public PropertyEntryBean getPropertyValue(PropertyIdentifierBean identifierBean, boolean notCached) throws MetaDbException
	{
		this.getAccessorInterface();
		// check if connected
		this.isConnected();
		GetPropertyBean gpb = null;
		int rCount = 2;
		while (true)
		{
			try
			{
				gpb = this.accessorImpl.getProperty(identifierBean, this.mdbEnv);
				break;
			}
			catch (MetaDbException e)
			{
				// Resetting the timestamp makes isConnected ask the accessor now, ignoring the
				// one-minute window.
				this.lastIsConnectedTime = 0;
				this.isConnected();
				if (--rCount == 0)
				{
					throw e;
				}
			}
		}
		if (gpb == null)
		{
			return null;
		}
		String orgProperty = identifierBean.getPropertyKey();
		identifierBean.setPropertyKey(orgProperty);
		// The entry's id takes precedence. The entry is returned only when it carries an id, so a
		// result without an entry gives null.
		String id = gpb.getId();
		if (gpb.getEntry() != null)
		{
			id = gpb.getEntry().getId();
		}

		if (id != null)
		{
			return (gpb.getEntry());
		}
		else
		{
			return (null);
		}
	}

	/**
	 * List PropertyBundleBean objects contained in a PropertyBundleBean, with filtering
	 * 
	 * @param identifier
	 *            the identifier Bean
	 * @param mode
	 *            the filtering mode: 1 all, 2 entries only, 3 bundles only
	 * @return an array of PropertyElementBean objects
	 */
	public PropertyElementBean[] listPropertyBundle(PropertyIdentifierBean identifier, int mode) throws MetaDbException
	{
		return this.listPropertyBundle(identifier, mode, false);
	}

	/**
	 * List PropertyBundleBean objects contained in a PropertyBundleBean, with filtering
	 * 
	 * @param identifier
	 *            the identifier Bean
	 * @param mode
	 *            the filtering mode: 1 all, 2 entries only, 3 bundles only
	 * @return an array of PropertyElementBean objects
	 */
	public PropertyElementBean[] listPropertyBundle(PropertyIdentifierBean identifier, int mode, boolean notCached) throws MetaDbException
	{
		this.getAccessorInterface();
		// check if connected
		this.isConnected();
		ListPropertyBean lpb = null;
		int rCount = 2;
		while (true)
		{
			try
			{
				lpb = this.accessorImpl.listPropertyBundle(identifier, this.mdbEnv);
				break;
			}
			catch (MetaDbException e)
			{
				this.lastIsConnectedTime = 0;
				this.isConnected();
				if (--rCount == 0)
				{
					throw e;
				}
			}
		}
		if (lpb == null)
		{
			return null;
		}
		String orgProperty = identifier.getPropertyKey();
		identifier.setPropertyKey(orgProperty);

		PropertyElementBean[] pebArr = lpb.getElements();

		List<PropertyElementBean> resultList = new ArrayList<PropertyElementBean>();
		if (pebArr != null)
		{
			int len = pebArr.length;
			for (int i = 0; i < len; i++)
			{
				// Mode 1 keeps both kinds, 2 only entries, 3 only bundles. Any other mode, or an
				// element of neither type, adds nothing.
				if (pebArr[i] instanceof PropertyEntryBean && (mode == 1 || mode == 2))
				{
					resultList.add(pebArr[i]);
				}
				else if (pebArr[i] instanceof PropertyBundleBean && (mode == 1 || mode == 3))
				{
					resultList.add(pebArr[i]);
				}
			}
			// Returns null rather than an empty array when nothing matches or the accessor sent no
			// elements.
			pebArr = null;
			len = resultList.size();
			if (len > 0)
			{
				pebArr = new PropertyElementBean[len];
				for (int i = 0; i < len; i++)
				{
					pebArr[i] = resultList.get(i);
				}
			}
		}
		return (pebArr);
	}

	/**
	 * Creates the accessor from the class named by the environment parameter, or else from
	 * MetaDbProperties. The class needs a public no-arg constructor. Any failure, including a
	 * wrong type, becomes ACCESSORCLASS_NOTFOUND.
	 */
	private MetaDbAccessorInterface getAccessorInterface() throws MetaDbException
	{
		if (this.accessorImpl == null)
		{
			try
			{
				// try to create a new instance of the mdbai class using the classname
				// given as a parameter
				String interfaceName = (String) this.mdbEnv.getParameter("valdator.agceptit.metadb.JavaInterface");
				if (interfaceName == null)
				{
					MetaDbProperties mdbProps = new MetaDbProperties();
					interfaceName = mdbProps.getMetaDbJavaInterface();
				}
				Class<?> c = Class.forName(interfaceName);
				this.accessorImpl = (MetaDbAccessorInterface) c.newInstance();
			}
			catch (Exception e)
			{
				throw new MetaDbException("Unable to create interface class: " + this.accessorImpl + ", class not found", MetaDbException.ACCESSORCLASS_NOTFOUND, MetaDbException.ACCESSORCLASS_NOTFOUND_CODE);
			}
		}
		return this.accessorImpl;
	}

	/**
	 * Returns the string stored in the property.
	 * 
	 * @param key
	 *            A string saying what property to get a value of.
	 * @return string equivalent of property
	 */
	public String getString(String key) throws MetaDbException
	{
		// Only the first value of a multi-valued property is returned.
		String[] values = getSimplePropertyValue(key);
		if (values != null && values.length > 0)
		{
			return values[0];
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the string stored in the property or a default value.
	 * 
	 * @param key
	 *            A string saying what property to get a value of.
	 * @param defaultValue
	 *            If value of property is null, this is used.
	 * @return string equivalent of property
	 */
	public String getString(String key, String defaultValue) throws MetaDbException
	{
		String value = getString(key);
		if (value == null)
		{
			return defaultValue;
		}
		return value;
	}

	/**
	 * Returns the string array stored in the property
	 * 
	 * @param key
	 *            A string saying what property to get a value of.
	 * @param defaultValues
	 *            If value of property is null, this is used.
	 * @return array string equivalent of property
	 */
	public String[] getStringArray(String key, String[] defaultValues)
	{
		String[] values = getSimplePropertyValue(key);
		if (values == null)
		{
			return defaultValues;
		}
		return values;
	}

	/**
	 * Returns the boolean stored in the property or a default value.
	 * 
	 * @param key
	 *            A string saying what property to get a value of.
	 * @param defaultValue
	 *            If value of property is null, this is used.
	 * @return boolean equivalent of property
	 */
	public boolean getBoolean(String key, boolean defaultValue) throws MetaDbException
	{
		String value = getString(key);
		if (value == null)
		{
			return defaultValue;
		}
		// Any text other than "true" (case ignored) gives false; the default applies only when the
		// property is missing.
		return Boolean.parseBoolean(value);
	}

	/**
	 * Returns the int stored in the property or a default value.
	 * 
	 * @param key
	 *            A string saying what property to get a value of.
	 * @param defaultValue
	 *            If value of property is null, this is used.
	 * @return int equivalent of property
	 */
	public int getInt(String key, int defaultValue) throws MetaDbException
	{
		String value = getString(key);
		if (value == null)
		{
			return defaultValue;
		}
		// A value that is not a number throws NumberFormatException; the default applies only when
		// the property is missing.
		return Integer.parseInt(value);
	}

	/**
	 * Returns the long stored in the property or a default value.
	 * 
	 * @param key
	 *            A string saying what property to get a value of.
	 * @param defaultValue
	 *            If value of property is null, this is used.
	 * @return long equivalent of property
	 */
	public long getLong(String key, long defaultValue) throws MetaDbException
	{
		String value = getString(key);
		if (value == null)
		{
			return defaultValue;
		}
		// Same as getInt: unparsable text throws instead of falling back to the default.
		return Long.parseLong(value);
	}

	/**
	 * Returns a single property value
	 * 
	 * @param key
	 *            name of property (MDB key)
	 * @return property value
	 */
	public String[] getSimplePropertyValue(String key) throws MetaDbException
	{
		return getSimplePropertyValue(key, false);
	}

	/**
	 * Returns a single property value
	 * 
	 * @param key
	 *            name of property (MDB key)
	 * @param notCached
	 *            passed on to getPropertyValue
	 * @return property value
	 */
	public String[] getSimplePropertyValue(String key, boolean notCached) throws MetaDbException
	{
		PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
		identifierBean.setPropertyKey(key);
		PropertyEntryBean pebValue = this.getPropertyValue(identifierBean, notCached);

		String[] retValue = null;
		if (pebValue != null)
		{
			retValue = pebValue.getValue();
		}

		// An empty array is turned into null, so callers need only one check.
		if (retValue != null && retValue.length != 0)
		{
			return retValue;
		}
		return null;
	}

	/**
	 * Simply lists the keys of all property bundles that are direct childs of the given key
	 * 
	 * @param key
	 *            string key specifying the path in the MetaDB to start listing
	 * @return string array with mdb-keys found, null if nothing was found
	 */
	public String[] listSimplePropertyBundle(String key) throws MetaDbException
	{
		return this.listSimplePropertyBundle(key, false);
	}

	/**
	 * Simplifies the use of listPropertyBundle, only for getting the keys of the mdb-entries
	 * 
	 * @param key
	 *            string key specifying the path in the MetaDB to start listing
	 * @return string array with mdb-keys found, null if nothing was found
	 */
	public String[] listSimplePropertyBundle(String key, boolean notCached) throws MetaDbException
	{
		PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
		identifierBean.setPropertyKey(key);

		PropertyElementBean[] pebArr = null;
		List<String> servNames = null;

		// mode 3: bundles only
		pebArr = this.listPropertyBundle(identifierBean, 3, notCached);
		if (pebArr != null)
		{
			int len = pebArr.length;
			servNames = new ArrayList<String>();

			for (int i = 0; i < len; i++)
			{
				// The cast holds because mode 3 returns only bundles.
				servNames.add(((PropertyBundleBean) pebArr[i]).getName());
			}
		}

		String[] sArr = null;
		// Never an empty array: listPropertyBundle gives null when nothing matches.
		if (servNames != null)
		{
			int len = servNames.size();
			sArr = new String[len];
			for (int i = 0; i < len; i++)
			{
				sArr[i] = servNames.get(i);
			}
		}
		return sArr;
	}

	/**
	 * Simplifies the use of listPropertyEntry, only for getting the keys of the mdb-entries
	 * 
	 * @param key
	 *            string key specifying the path in the MetaDB to start listing
	 * @return string array with mdb-keys found, null if nothing was found
	 */
	public String[] listSimplePropertyEntry(String key) throws MetaDbException
	{
		return this.listSimplePropertyEntry(key, false);
	}

	/**
	 * Simplifies the use of listPropertyEntry, only for getting the keys of the mdb-entries
	 * 
	 * @param key
	 *            string key specifying the path in the MetaDB to start listing
	 * @param notCached
	 *            passed on to listPropertyBundle
	 * @return string array with mdb-keys found, null if nothing was found
	 */
	public String[] listSimplePropertyEntry(String key, boolean notCached) throws MetaDbException
	{
		PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
		identifierBean.setPropertyKey(key);

		PropertyElementBean[] pebArr = null;
		ArrayList<String> servNames = null;

		// mode 2: entries only
		pebArr = this.listPropertyBundle(identifierBean, 2, notCached);
		if (pebArr != null)
		{
			int len = pebArr.length;
			servNames = new ArrayList<String>();
			for (int i = 0; i < len; i++)
			{
				// The cast holds because mode 2 returns only entries.
				servNames.add(((PropertyEntryBean) pebArr[i]).getName());
			}
		}

		String[] sArr = null;
		if (servNames != null)
		{
			int len = servNames.size();
			sArr = new String[len];
			for (int i = 0; i < len; i++)
			{
				sArr[i] = servNames.get(i);
			}
		}
		return sArr;
	}

	public String getSessionKey()
	{
		return this.sessionKey;
	}

	// return value: a vector of names of the groups of the current user
	public synchronized Vector<String> getAllGroupsOfUser() throws MetaDbException
	{
		this.log("getting all groups...");
		// Loaded once per instance. Later calls get the same Vector, so changes made by a caller
		// show up in later calls.
		if (this.groupsOfUser != null)
		{
			this.log("already loaded, returning");
			return this.groupsOfUser;
		}
		else
		{
			this.log("not loaded, load them...");
		}

		// Assigned before the query, so from here on later calls return this vector even if the
		// query below finds nothing.
		this.groupsOfUser = new Vector<String>();
		PropertyIdentifierBean identifier = new PropertyIdentifierBean();
		identifier.setPropertyKey("FUNCTION_GETALLGROUPS_OF_ACTUAL_USER");

		this.log("get Accessor");
		this.getAccessorInterface();
		// check if connected
		this.isConnected();
		this.log("got Accessor");

		ListPropertyBean lpb = null;
		int rCount = 2;
		while (true)
		{
			try
			{
				lpb = this.accessorImpl.listPropertyBundle(identifier, this.mdbEnv);
				break;
			}
			catch (MetaDbException e)
			{
				this.lastIsConnectedTime = 0;
				this.isConnected();
				if (--rCount == 0)
				{
					this.groupsOfUser = null;
					throw e;
				}
			}
		}
		if (lpb == null)
		{
			return this.groupsOfUser;
		}
		this.log("listed");
		PropertyElementBean[] elements = lpb.getElements();

		if (elements != null)
		{
			this.log("found elements");
			int len = elements.length;
			this.log("found groups: " + len);
			for (int i = 0; i < len; i++)
			{
				if (elements[i] instanceof PropertyBundleBean)
				{
					PropertyBundleBean pbb = (PropertyBundleBean) elements[i];
					this.groupsOfUser.addElement(pbb.getName());
					this.log("found group: " + pbb.getName());
				}
			}
		}
		else
		{
			this.log("found NO elements");
		}
		return this.groupsOfUser;
	}

	// return value: an array of names of the drivelocations
	public synchronized String[] getAllDriveLocations(String uniqueId) throws MetaDbException
	{
		return this.getAllDriveLocations(uniqueId, false);
	}

	public synchronized String[] getAllDriveLocations(String uniqueId, boolean force) throws MetaDbException
	{
		// Without force the cached array is returned whatever uniqueId is passed.
		if (force != true)
		{
			if (this.driveLocations != null)
			{
				return this.driveLocations;
			}
		}

		PropertyIdentifierBean identifier = new PropertyIdentifierBean();
		identifier.setPropertyKey("FUNCTION_GETALLDRIVE_LOCATIONS");
		identifier.setMachineUniqueId(uniqueId);

		this.getAccessorInterface();
		// check if connected
		this.isConnected();

		ListPropertyBean lpb = null;
		int rCount = 2;
		while (true)
		{
			try
			{
				lpb = this.accessorImpl.listPropertyBundle(identifier, this.mdbEnv);
				break;
			}
			catch (MetaDbException e)
			{
				this.lastIsConnectedTime = 0;
				this.isConnected();
				if (--rCount == 0)
				{
					throw e;
				}
			}
		}
		if (lpb == null)
		{
			// An empty result from a null list is not cached, so the next call asks again.
			return new String[0];
		}
		Vector<String> driveLocationsTemp = new Vector<String>();
		PropertyElementBean[] elements = lpb.getElements();

		if (elements != null)
		{
			int len = elements.length;
			for (int i = 0; i < len; i++)
			{
				if (elements[i] instanceof PropertyBundleBean)
				{
					PropertyBundleBean pbb = (PropertyBundleBean) elements[i];
					driveLocationsTemp.addElement(pbb.getName());
				}
			}
		}
		int len = driveLocationsTemp.size();
		// Cached for later calls; it holds zero names when no bundles were found.
		this.driveLocations = new String[len];
		for (int i = 0; i < len; i++)
		{
			this.driveLocations[i] = driveLocationsTemp.elementAt(i);
		}
		return this.driveLocations;
	}

	public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName) throws MetaDbException
	{
		this.getAccessorInterface();
		// check if connected
		this.isConnected();
		DeploymentDescriptorBean dd = this.accessorImpl.getDeploymentDescriptor(serviceName, this.mdbEnv);
		return dd;
	}

	// logging is disabled
	private void log(String msg)
	{
	}

	public Hashtable<String, String> getParameterHash(String key) throws MetaDbException
	{
		return this.getParameterHash(key, false);
	}

	public Hashtable<String, String> getParameterHash(String key, boolean notCached) throws MetaDbException
	{
		// Names and values come from two sibling keys and are paired by index. For key "a" these
		// are "a/ParameterNames" and "a/ParameterValues". Empty names are skipped, and null is
		// returned when no names exist.
		String[] parameterNames = getSimplePropertyValue(key + "/ParameterNames", notCached);
		String[] parameterValues = getSimplePropertyValue(key + "/ParameterValues", notCached);
		Hashtable<String, String> params = null;
		if (parameterNames != null && parameterNames.length > 0)
		{
			params = new Hashtable<String, String>();
			int len = parameterNames.length;
			for (int i = 0; i < len; i++)
			{
				if (parameterNames[i].length() > 0)
				{
					params.put(parameterNames[i], parameterValues != null && i < parameterValues.length ? parameterValues[i] : "");
				}
			}
		}
		return params;
	}

	/**
	 * Does nothing; the same goes for updateCache and invalidateCache.
	 */
	public void forceCacheUpdate()
	{
	}

	public void updateCache() throws MetaDbException{};
	public void invalidateCache(){};
}
