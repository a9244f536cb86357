/*
 * Reads a MetaDb property tree, either through a session's MetaDb or through a MetaDbUtil, and
 * turns it into Property values: single values become longs, doubles, booleans or strings, bundles
 * become maps or arrays, and ".json" entries are parsed as embedded blobs. A requested path is
 * first looked up inside the nearest enclosing blob and only then read entry by entry. Unless raw
 * is set, the finished tree is post-processed: maps guarded by an "%acl" key the login user cannot
 * access are dropped, "#" keys are removed, and strings starting with "_" are translated. ACL
 * results and the session are cached per instance.
 */
package valdator.api.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.config.common.MetaDbUtil;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.SessionController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MetaDbToProperty
{
    /**
     * The public constructors set exactly one of sessionController and metaDbUtil; metaDb is
     * derived from the controller, so reads go to metaDb when it is present and to metaDbUtil
     * otherwise.
     */
    private final SessionController sessionController;

    private final MetaDb metaDb;

    private final MetaDbUtil metaDbUtil;

    private final boolean raw;

    private ApiSession apiSession;

    /**
     * Holds the access result per ACL name for this instance's lifetime, including false results
     * from lookups that failed.
     */
    private final Map<String, Boolean> aclCache = new HashMap<>();

    /**
     * Sentinel compared by identity in post to mark a branch the user may not see; parents drop
     * it, but a removed top-level result is returned as this empty string property.
     */
    private static final Property REMOVED = new PropertyString();

    public MetaDbToProperty(SessionController sessionController) throws ApiException
    {
        this(sessionController, null, false);
    }

    public MetaDbToProperty(MetaDbUtil metaDbUtil) throws ApiException
    {
        this(null, metaDbUtil, false);
    }

    public MetaDbToProperty(SessionController sessionController, boolean raw) throws ApiException
    {
        this(sessionController, null, raw);
    }

    public MetaDbToProperty(MetaDbUtil metaDbUtil, boolean raw) throws ApiException
    {
        this(null, metaDbUtil, raw);
    }

    private MetaDbToProperty(SessionController sessionController, MetaDbUtil metaDbUtil, boolean raw) throws ApiException
    {
        this.sessionController = sessionController;
        this.metaDbUtil = metaDbUtil;
        this.raw = raw;
        if (sessionController != null)
        {
            try
            {
                this.metaDb = sessionController.getMetaDbInstance();
            }
            catch (MetaDbException e)
            {
                throw new ApiInternalServerErrorException("Could not access the MetaDb", e);
            }
        }
        else
        {
            this.metaDb = null;
        }
    }

    public Property get(String path) throws ApiException
    {
        // Only MetaDbUtil can tell bundles from entries, so in session-controller mode callers
        // must use getEntry or getBundle directly.
        if (metaDbUtil == null)
            throw new IllegalStateException("Only available for usage with MetaDbUtil");

        if (metaDbUtil.isBundle(path))
            return getBundle(path);
        else
            return getEntry(path);
    }

    public Property getEntry(String path) throws ApiException
    {
        // Collapses repeated slashes and drops trailing ones: "a//b/" becomes "a/b".
        path = path.replaceAll("//+", "/").replaceAll("/+$", "");

        // A value found inside an enclosing ".json" blob takes precedence over MetaDb entries at
        // the same path.
        Property result = getFromBlob(path);
        if (result == null)
            result = getEntryRec(path);

        return post(result);
    }

    private Property getEntryRec(String path) throws ApiException
    {
        String[] value = getValue(path);
        if (value == null || value.length == 0)
        {
            // A missing or empty value becomes a string property holding null rather than null
            // itself.
            return new PropertyString((String) null);
        }

        if (value.length > 1)
        {
            return new PropertyArray(value);
        }

        // Try to cast the value to known data types
        Long longValue = null;
        try
        {
            longValue = Long.valueOf(value[0]);
        }
        catch ( Exception e )
        {
            // no problem, just try the next data type
        }

        // A parse only counts if it prints back identically, so "42" becomes a long but "042" or
        // "+42" fall through to the next types.
        if ( longValue != null && longValue.toString().equals(value[0]) )
        {
            return new PropertyLong(longValue);
        }

        Double doubleValue = null;
        try
        {
            doubleValue = Double.valueOf(value[0]);
        }
        catch ( Exception e )
        {
            // no problem, just go ahead
        }

        // Same round-trip rule for doubles: "1.5" becomes a double, while "1.50" or "1e3" print
        // differently and end up as strings.
        if ( doubleValue != null && doubleValue.toString().equals(value[0]) )
        {
            return new PropertyDouble(doubleValue);
        }

        // Only the lowercase words "true" and "false" become booleans.
        if ( value[0].equals("true") )
        {
            return new PropertyBoolean(true);
        }

        if ( value[0].equals("false") )
        {
            return new PropertyBoolean(false);
        }

        return new PropertyString(value[0]);
    }

    public Property getBundle(String path) throws ApiException
    {
        // Filter out duplicate and final slashes
        path = path.replaceAll("//+", "/").replaceAll("/+$", "");

        Property result = getFromBlob(path);
        if (result == null)
            result = getBundleRec(path);

        return post(result);
    }

    private Property getBundleRec(String path) throws ApiException
    {
        List<String> bundles = listBundles(path);
        List<String> entries = listEntries(path);

        // An explicit "%type" of "map" or "array" overrides detection; any other value is an
        // error.
        String[] type = getValue(path + "/%type");

        if (type != null && type.length > 0 && type[0] != null)
        {
            switch (type[0])
            {
                case "map":
                    return getMapBundleRec(path, bundles, entries);
                case "array":
                    return getArrayBundleRec(path, bundles, entries);
                default:
                    throw new ApiInternalServerErrorException("Invalid type '" + type[0] + "' at " + path);
            }
        }
        else if (bundles != null && bundles.size() > 0 || entries != null && entries.size() > 0)
        {
            // Without a type, the bundle becomes an array when every visible child name in both
            // lists starts with a digit, as with "0", "1" and "2x"; one name like "name" makes it
            // a map. A null list counts as numeric.
            if (numericPrefixes(entries) && numericPrefixes(bundles))
                return getArrayBundleRec(path, bundles, entries);
            else
                return getMapBundleRec(path, bundles, entries);
        }
        else // empty
        {
            // A bundle with no children yields an empty map.
            return getMapBundleRec(path, bundles, entries);
        }
    }

    private Property getMapBundleRec(String path, List<String> bundles, List<String> entries)
            throws ApiException
    {
        PropertyMap result = new PropertyMap();

        if (entries != null)
        {
            for (String entry : entries)
            {
                if ("%path".equals(entry))
                {
                    // A "%path" entry becomes a "path" key holding the bundle's own path, not the
                    // entry's stored value.
                    result.put("path", path);
                }
                else if (entry.endsWith(".json"))
                {
                    // A "cfg.json" entry is parsed as a blob and stored under "cfg".
                    result.put(entry.substring(0, entry.length() - 5), getBlob(path + "/" + entry));
                }
                else if (visible(entry))
                {
                    result.put(entry, getEntryRec(path + "/" + entry));
                }
            }
        }
        // Bundles are added after entries, so a bundle sharing a name with an entry replaces it in
        // the map.
        if (bundles != null)
        {
            for (String bundle : bundles)
            {
                if (visible(bundle))
                {
                    result.put(bundle, getBundleRec(path + "/" + bundle));
                }
            }
        }

        return result;
    }

    private Property getArrayBundleRec(String path, List<String> bundles, List<String> entries)
            throws ApiException
    {
        PropertyArray result = new PropertyArray();

        // Children are ordered by string order, so "10" sorts before "2"; a bundle and an entry
        // with the same name collapse to the bundle, since bundles are put last.
        SortedMap<String, Boolean> isBundleMap = new TreeMap<>();
        if (entries != null)
        {
            for (String entry : entries)
            {
                if (visible(entry))
                {
                    isBundleMap.put(entry, false);
                }
            }
        }
        if (bundles != null)
        {
            for (String bundle : bundles)
            {
                if (visible(bundle))
                {
                    isBundleMap.put(bundle, true);
                }
            }
        }

        for (Map.Entry<String, Boolean> entry : isBundleMap.entrySet())
        {
            String key = entry.getKey();

            if (entry.getValue())
            {
                result.add(getBundleRec(path + "/" + key));
            }
            else if (key.endsWith(".json"))
            {
                result.add(getBlob(path + "/" + key));
            }
            else
            {
                result.add(getEntryRec(path + "/" + key));
            }
        }

        return result;
    }

    private Property getFromBlob(String path) throws ApiException
    {
        // Tries the whole path as a blob, then each shorter prefix: for "a/b/c" it checks
        // "a/b/c.json", then "a/b.json" with "c" looked up inside it, then "a.json" with "b/c".
        Property root = getBlob(path + ".json");
        if (root == null)
        {
            int i = path.length();
            /*
             * while loop, check if we can get blob data
             * use the longest possible name
             */
            while ((i = path.lastIndexOf("/", i - 1)) >= 0)
            {
                root = getBlob(path.substring(0, i) + ".json");
                if (root != null)
                {
                    // blob found, walk down the remaining path inside it
                    for (String part : path.substring(i + 1).split("/"))
                    {
                        // A missing step ends the walk with null, so the caller falls back to
                        // MetaDb entries and shorter prefixes are not tried.
                        if (root == null)
                        {
                            // not found in blob data
                            break;
                        }
                        root = root.getMap().get(part);
                    }
                    return root;
                }
            }
        }
        return root;
    }

    private Property getBlob(String path) throws ApiException
    {
        String[] value = getValue(path);
        if (value != null && value.length > 0)
        {
            // Only the first stored value is parsed as the blob.
            return Property.fromString(value[0]);
        }
        return null;
    }

    private boolean visible(String key)
    {
        // A null key is treated as visible.
        if (key == null)
        {
            return true;
        }
        // Filter out MetaDb-internal entries
        if (key.startsWith("#") || "%type".equals(key))
        {
            return false;
        }
        return true;
    }

    private boolean hasAccess(String aclName)
    {
        // Cached answers are reused, so each ACL is resolved at most once per instance.
        Boolean hasAccess = aclCache.get(aclName);
        if (hasAccess != null)
        {
            return hasAccess.booleanValue();
        }
        // Without a session controller, or when the ACL name is unknown or resolving it throws,
        // access is denied and that denial is cached.
        if (sessionController != null)
        {
            try
            {
                GlobalObjectClientBean acl = sessionController.getAclByName(aclName);
                if (acl != null)
                {
                    // Checks the login user's effective access against the single ACL id.
                    hasAccess = new AclUserResolver(sessionController).checkEffectiveAccess(sessionController.getLoginUser(), new long[] {acl.getId()}, 1L);
                }
            }
            catch (Exception e)
            {
                Log.error("Could not resolve ACL", e);
            }
        }
        if (hasAccess == null)
        {
            hasAccess = false;
        }
        aclCache.put(aclName, hasAccess);
        return hasAccess.booleanValue();
    }

    private String[] getValue(String path) throws ApiException
    {
        if (metaDb != null)
        {
            try
            {
                // In session-controller mode values come straight from MetaDb, and its failures
                // are wrapped as internal server errors.
                return metaDb.getSimplePropertyValue(path);
            }
            catch (MetaDbException e)
            {
                throw new ApiInternalServerErrorException("Could not read the MetaDb", e);
            }
        }

        return metaDbUtil.getStringArray(path);
    }

    private List<String> listBundles(String path) throws ApiException
    {
        if (metaDb != null)
        {
            try
            {
                return toList(metaDb.listSimplePropertyBundle(path));
            }
            catch (MetaDbException e)
            {
                throw new ApiInternalServerErrorException("Could not read the MetaDb", e);
            }
        }

        return metaDbUtil.listBundles(path);
    }

    private List<String> listEntries(String path) throws ApiException
    {
        if (metaDb != null)
        {
            try
            {
                return toList(metaDb.listSimplePropertyEntry(path));
            }
            catch (MetaDbException e)
            {
                throw new ApiInternalServerErrorException("Could not read the MetaDb", e);
            }
        }

        return metaDbUtil.listEntries(path);
    }

    private <T> List<T> toList(T[] values)
    {
        if (values == null)
        {
            return null;
        }
        // Arrays.asList returns a fixed-size list backed by the array.
        return Arrays.asList(values);
    }

    private static boolean numericPrefixes(List<String> strArray)
    {
        if (strArray == null)
        {
            return true;
        }

        for (String str : strArray)
        {
            // Names starting with "#" or "%" are skipped, so internal entries do not prevent array
            // detection; "3rd" counts as numeric.
            if (str.startsWith("#") || str.startsWith("%"))
            {
                // ignore internal entries
                continue;
            }
            if (!str.matches("^\\d+.*$"))
            {
                return false;
            }
        }
        return true;
    }

    private void initApiSession()
    {
        // The session is created on the first translatable string and reused after that.
        if (apiSession == null && sessionController != null)
        {
            apiSession = ApiSessionFactory.getApiSession(sessionController);
        }
    }

    private Property post(Property property)
    {
        if (property instanceof PropertyMap)
        {
            PropertyMap map = (PropertyMap) property;
            PropertyMap result = new PropertyMap();
            for (Map.Entry<String, Property> entry : map.entrySet())
            {
                String key = entry.getKey();
                Property value = entry.getValue();

                // filter out ACL-managed branches without access
                if (!raw)
                {
                    // A map whose "%acl" names an inaccessible ACL is dropped whole, with all its
                    // other keys; when access is granted, the "%acl" key itself is kept.
                    if ("%acl".equals(key))
                    {
                        if (!hasAccess(value.getString()))
                        {
                            return REMOVED;
                        }
                    }
                    else if (key.startsWith("#"))
                    {
                        // Keys starting with "#" are removed only when not in raw mode.
                        continue;
                    }
                }

                value = post(value);
                // Children marked REMOVED are left out of the copy, so a hidden branch disappears
                // from its parent.
                if (value != REMOVED)
                {
                    result.put(key, post(value));
                }
            }
            return result;
        }
        else if (property instanceof PropertyArray)
        {
            PropertyArray arr = (PropertyArray) property;
            PropertyArray result = new PropertyArray();
            // Array items go through the same filter, so an inaccessible map element is dropped
            // and the later items shift down.
            for (Property item : arr)
            {
                item = post(item);
                if (item != REMOVED)
                {
                    result.add(item);
                }
            }
            return result;
        }
        else if (property instanceof PropertyString && !raw)
        {
            // A "_greeting" string is looked up as "greeting"; a new property is made only when
            // translate returns a String object other than the key it was given, and otherwise the
            // original underscored value is kept.
            String str = property.getString();
            if (str != null && str.startsWith("_"))
            {
                initApiSession();
                if (apiSession != null)
                {
                    String key = str.substring(1);
                    String value = apiSession.translate(key);
                    if (value != key)
                    {
                        return new PropertyString(value);
                    }
                }
            }
        }
        // Other values, and all strings in raw mode, pass through unchanged.
        return property;
    }

}
