/*
 * Writes a Property tree into meta-db keys, either opening its own MetaDbUtil per call from a
 * SessionController or writing into one the caller supplies. The public put splits the target into
 * path and name, deletes the old entry, then recursively flattens maps and arrays into "/"-joined
 * keys, with scalars stored as strings. compress(level) sets how many nesting levels are expanded
 * before the remaining subtree is stored as one ".json" string.
 */
package valdator.api.common.utils;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;
import valdator.api.common.exceptions.ApiException;
import valdator.api.config.common.MetaDbUtil;
import valdator.roi.ejb.common.SessionController;

import java.util.Map;

public class PropertyToMetaDb
{
    private final SessionController sessionController;
    private final MetaDbUtil metaDbUtil;
    /**
     * The default -1 never reaches 0 as it is decremented, so the tree is fully expanded; with
     * compress(2) a map's children are expanded and its grandchildren are stored as JSON.
     */
    private int compressAt = -1;

    public PropertyToMetaDb(final SessionController sessionController)
    {
        this.sessionController = sessionController;
        this.metaDbUtil = null;
    }

    public PropertyToMetaDb(final MetaDbUtil metaDbUtil)
    {
        this.sessionController = null;
        this.metaDbUtil = metaDbUtil;
    }

    public PropertyToMetaDb compress(final int level)
    {
        compressAt = level;
        return this;
    }

    public PropertyToMetaDb compress()
    {
        return compress(0);
    }

    public void put(final String sPath, final Property property) throws ApiException
    {
        String path, name;

        // Scalars and fully compressed values are split at the last '/', e.g. "a/b/c" gives path
        // "a/b/" and name "c"; maps and arrays that will be expanded keep the whole string as path
        // with an empty name.
        if (compressAt == 0 || (!(property instanceof PropertyMap) && !(property instanceof PropertyArray)))
        {
            final int i = sPath.lastIndexOf('/');

            name = sPath;
            path = "";

            if (i >= 0)
            {
                path = name.substring(0, i + 1);
                name = name.substring(i + 1);
            }
        }
        else
        {
            path = sPath;
            name = "";
        }

        put(path, name, property);
    }

    private void put(final String path, final String name, final Property property) throws ApiException
    {
        // Own-session mode opens a MetaDbUtil on the path, deletes the old name, writes and
        // commits, and try-with-resources closes it; if writing throws, commit is never reached.
        if (metaDbUtil == null)
        {
            try (final MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, path))
            {
                metaDbUtil.delete(name);

                put(metaDbUtil, name, property, compressAt);

                metaDbUtil.commit();
            }
        }
        else
        {
            final String fullPath;

            // The shared instance works with full keys and is neither committed nor closed here;
            // that is left to its owner.
            if (name.length() > 0)
                fullPath = path + name;
            else
                fullPath = path;

            metaDbUtil.delete(fullPath);

            put(metaDbUtil, fullPath, property, compressAt);
        }
    }

    private void put(final MetaDbUtil metaDbUtil, final String path, final Property property, final int level) throws ApiException
    {
        // Reached at level 0: the whole subtree's toString is stored under the path plus ".json".
        if (level == 0 && (property instanceof PropertyMap || property instanceof PropertyArray))
        {
            metaDbUtil.setString(path + ".json", property.toString());
        }
        else if (property instanceof PropertyMap)
        {
            PropertyMap propertyMap = (PropertyMap) property;

            if (propertyMap.size() > 0)
            {
                for (final Map.Entry<String, Property> entry : propertyMap.entrySet())
                {
                    put(metaDbUtil, path + "/" + entry.getKey(), entry.getValue(), level - 1);
                }
            }
            else
            {
                // An empty map or array leaves a "%type" marker, so its kind is kept even though
                // it has no child keys.
                put(metaDbUtil, path + "/%type", new PropertyString("map"), level - 1);
            }
        }
        else if (property instanceof PropertyArray)
        {
            PropertyArray propertyArray = (PropertyArray) property;
            final int len = propertyArray.size();

            if (len > 0)
            {
                for (int i = 0; i < len; i++)
                {
                    // Indexes are padded to the width of the last index, e.g. 12 elements give
                    // "00" to "11", so the keys sort in array order.
                    put(metaDbUtil, path + "/" + pad(i, len - 1), propertyArray.get(i), level - 1);
                }
            }
            else
            {
                put(metaDbUtil, path + "/%type", new PropertyString("array"), level - 1);
            }
        }
        else if (property != null)
        {
            // A null property writes nothing.
            metaDbUtil.setString(path, property.getString());
        }
    }

    /**
     * Width is floor(log10(max)) + 1, so max 11 pads 3 to "03". For a single-element array max is
     * 0, log10 gives negative infinity, the cast yields a negative width and "0" stays unpadded.
     */
    private static String pad(int num, int max)
    {
        final int digits = (int) Math.floor(Math.log10(max)) + 1;
        String str = Integer.toString(num);

        while (str.length() < digits)
            str = "0" + str;

        return str;
    }
}
