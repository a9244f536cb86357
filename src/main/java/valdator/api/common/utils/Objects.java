/*
 * Resolves object identifiers to client beans through a SessionController, and adds helpers for
 * the root folder, creating folder paths and reading ids or UUIDs without throwing. String lookup
 * in find keeps only the part after the last "|", then tries a registered namespace prefix, then a
 * 36-character UUID shape (global, then internal), else a global path-or-id lookup that falls back
 * to an internal numeric id. A missing object becomes ApiNotFoundException and a
 * ClassCastException becomes ApiTypeMismatchException. The static handlers map is filled by a
 * static initializer, and the "relative" handler calls back into findObject.
 */
package valdator.api.common.utils;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTypeMismatchException;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.RemoteRelationUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;

import java.util.HashMap;
import java.util.Map;

public final class Objects
{
    /**
     * Separator between segments of a tree node id; find and lastIdFromNodeId resolve only the
     * last segment.
     */
    public static final String TREE_SEPARATOR = "|";

    /**
     * One handler per namespace prefix; resolve gets the id with the prefix and its separator
     * removed, and a null result lets find go on to its other lookups.
     */
    public interface NamespaceHandler
    {
        Object resolve(SessionController sessionController, String id) throws Exception;
    }

    /**
     * Keyed by prefix and shared by every caller; registering an existing prefix again replaces
     * its handler.
     */
    private static Map<String, NamespaceHandler> handlers = new HashMap<String, NamespaceHandler>();

    private Objects()
    {
    }

    /**
     * Returns null only for ApiNotFoundException, which find also uses for most other lookup
     * failures; ApiTypeMismatchException and other ApiExceptions still propagate.
     */
    public static <T> T tryFind(final SessionController sessionController, final String id)
    {
        try
        {
            return findObject(sessionController, id);
        }
        catch (ApiNotFoundException ignore)
        {
            return null;
        }
    }

    public static <T> T find(final SessionController sessionController, final String id)
    {
        try
        {
            T result = null;

            // A "|" marks a tree node id, e.g. "12|34|56" is resolved by recursing on "56" alone.
            final int i = id.lastIndexOf(TREE_SEPARATOR);

            if (i < 0)
            {
                {
                    // Namespace prefixes are tried first; null means no prefix, an unknown prefix
                    // or nothing found, and the lookups below run instead.
                    result = (T) namespaceHandlers(sessionController, id);
                    if (result != null)
                        return result;
                }

                // UUID shape test: 36 characters with hyphens at 8, 13, 18 and 23, e.g.
                // "123e4567-e89b-12d3-a456-426614174000"; the leading '/' check keeps 36-character
                // paths out, and hex digits are not checked.
                if (id.length() == 36 && id.charAt(0) != '/' && id.charAt(8) == '-' && id.charAt(13) == '-' && id.charAt(18) == '-' && id.charAt(23) == '-')
                {
                    result = (T) sessionController.getGlobalObjectByUUID(id);

                    // An object missing from the global UUID lookup is tried as an internal
                    // object.
                    if (result == null)
                        result = (T) sessionController.getInternalObjectByUUID(id);
                }
                else
                {
                    try
                    {
                        // Anything else is treated as a global path or id; if that throws, the
                        // text is retried as an internal numeric id.
                        result = (T) sessionController.findGlobalObjectByPathOrId(id);
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            result = (T) sessionController.getInternalObjectById(Long.valueOf(id));
                        }
                        catch (Exception ee)
                        {
                            // When the numeric retry also fails (e.g. "docs" is not a Long), the
                            // error of the path lookup is rethrown and the outer catch turns it
                            // into not found.
                            throw e;
                        }
                    }
                }
            }
            else
            {
                // An id ending in "|" recurses with an empty string, which reaches the path
                // lookup.
                result = Objects.findObject(sessionController, id.substring(i + 1));
            }

            // A null from every branch becomes not found, with the full original id in the
            // message.
            if (result == null)
                throw new ApiNotFoundException("Object " + id + " not found");

            return result;
        }
        catch (final ApiException e)
        {
            // ApiExceptions from handlers, such as the ApiMissingParameterException of "remoteid",
            // pass through unchanged instead of becoming not found.
            throw e;
        }
        catch (final ClassCastException e)
        {
            throw new ApiTypeMismatchException("Object " + id + " is not of the required type");
        }
        catch (final Exception e)
        {
            // Any other failure from the session controller, a handler or Long.valueOf is reported
            // as not found.
            throw new ApiNotFoundException("Object " + id + " not found");
        }
    }

    /**
     * Numeric lookup uses only the global id, with no internal fallback; a null result and any
     * failure both end as ApiNotFoundException.
     */
    public static <T> T find(final SessionController sessionController, final Long id)
    {
        try
        {
            final T result = (T) sessionController.getGlobalObjectById(id);

            if (result == null)
                throw new ApiNotFoundException("Object " + id + " not found");
            return result;
        }
        catch (final ClassCastException e)
        {
            throw new ApiTypeMismatchException("Object " + id + " is not of the required type");
        }
        catch (final Exception e)
        {
            throw new ApiNotFoundException("Object " + id + " not found");
        }
    }

    public static FolderObjectClientBean root(final SessionController sessionController)
    {
        try
        {
            return sessionController.getRootFolder();
        }
        catch (Exception e)
        {
            throw new ApiInternalServerErrorException("Could not look up root folder", e);
        }
    }

    public static FolderObjectClientBean createPath(final SessionController sessionController, final String path)
    {
        return createPath(sessionController, path, null, null, false);
    }

    public static FolderObjectClientBean createPath(final SessionController sessionController, final String path, final FolderObjectClientBean rootFolder)
    {
        return createPath(sessionController, path, rootFolder, null, false);
    }

    /**
     * The shorter overloads pass null for rootFolder and acl and false for inheritOwner. If
     * creation fails, the message uses getId(rootFolder), which yields -1 for a null rootFolder
     * because the NullPointerException is caught there.
     */
    public static FolderObjectClientBean createPath(final SessionController sessionController, final String path, final FolderObjectClientBean rootFolder, final AccessControlListObjectClientBean acl, final boolean inheritOwner)
    {
        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        try
        {
            return rfs.createFullpath(path, rootFolder, acl, inheritOwner);
        }
        catch (Exception e)
        {
            throw new ApiInternalServerErrorException("Could not create path " + path + " beneath object " + getId(rootFolder));
        }
    }

    /**
     * Returns -1 instead of throwing on any failure, including a null object.
     */
    public static Long getId(final SuperObjectClientBean object)
    {
        try
        {
            return object.getId();
        }
        catch (Exception e)
        {
            return -1L;
        }
    }

    /**
     * Same tolerant pattern as getId, returning null on any failure.
     */
    public static String getUuid(final SuperObjectClientBean object)
    {
        try
        {
            return object.getUUID();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Strict variant: failure becomes an internal server error with the cause attached.
     */
    public static Long getIdOrThrow(final SuperObjectClientBean object)
    {
        try
        {
            return object.getId();
        }
        catch (Exception e)
        {
            throw new ApiInternalServerErrorException("Could not get object id", e);
        }
    }

    /**
     * Same split as find: "a|b|c" gives "c", and an id without "|" comes back unchanged.
     */
    public static String lastIdFromNodeId(String nodeId)
    {
        int i = nodeId.lastIndexOf("|");
        if (i >= 0)
            nodeId = nodeId.substring(i + 1);
        return nodeId;
    }

    /**
     * Built-in prefixes, registered once when the class loads; registerNamespace can add more or
     * replace these.
     */
    static
    {
        registerNamespace("uuid", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                return sessionController.getSuperObjectByUUID(id);
            }
        });
        registerNamespace("acl", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                return sessionController.getAclByName(id);
            }
        });
        registerNamespace("user", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                return sessionController.getUserByName(id);
            }
        });
        registerNamespace("group", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                return sessionController.getGroupByName(id);
            }
        });
        // "home:" alone gives the login user's home folder; "home:docs/a" resolves that path below
        // it.
        registerNamespace("home", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                if (id.isEmpty())
                    return sessionController.getLoginUser().getPrimaryUserProfile().getHomeFolder();
                return sessionController.findGlobalObjectByPath(sessionController.getLoginUser().getPrimaryUserProfile().getHomeFolder(), id);
            }
        });
        registerNamespace("pai", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                return ParameterAccessIdentifierHelper.getParameterAccessIdentifier(sessionController, id);
            }
        });
        // Expects exactly "type;id", e.g. "remoteid:crm;42" passes "42" then "crm" to
        // getGlobalObjectFromRemoteId; "crm" alone or "a;b;c" is rejected.
        registerNamespace("remoteid", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                String[] idSplit = id.split(";");

                if (idSplit.length != 2)
                    throw new ApiMissingParameterException("please specify a remote-type and a id, seperated by ;");

                return new RemoteRelationUtils(sessionController).getGlobalObjectFromRemoteId(idSplit[1], idSplit[0]);
            }
        });
        // "languageitem:path;ext" passes an optional extension filter after ';' and uses the
        // session locale to pick the file.
        registerNamespace("languageitem", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                String[] idSplit = id.split(";");

                String extensionFilter = null;
                if (idSplit.length > 1)
                    extensionFilter = idSplit[1];

                return new RoiFileSystem(sessionController).findFileObjectInFolderWithLanguage(idSplit[0], sessionController.getLocale(), extensionFilter);
            }
        });
        // "relative:root/sub/file" looks up "root" with the full findObject, so it may be a UUID,
        // numeric id or path, and then resolves "sub/file" beneath it; with no '/' the root object
        // itself is returned.
        registerNamespace("relative", new NamespaceHandler()
        {
            @Override
            public Object resolve(final SessionController sessionController, final String id) throws Exception
            {
                String root = id;
                String path = "";

                int i = id.indexOf("/");
                if (i >= 0)
                {
                    root = id.substring(0, i);
                    path = id.substring(i + 1);
                }

                final FolderObjectClientBean folder = Objects.findObject(sessionController, root);

                if (path.isEmpty())
                    return folder;

                return sessionController.findGlobalObjectByPath(folder, path);
            }
        });
    }

    public static void registerNamespace(final String prefix, final NamespaceHandler handler)
    {
        handlers.put(prefix, handler);
    }

    // resolves ids of the form "namespace://id" or "namespace:id" through a registered handler
    private static Object namespaceHandlers(final SessionController sessionController, String id) throws Exception
    {
        String namespace;

        int i = id.indexOf("://");
        if (i < 0)
            i = id.indexOf(":\\\\");

        // i > 0 requires a non-empty namespace; both separators found here are three characters
        // long, ":" plus two slashes or two backslashes, hence i + 3.
        if (i > 0)
        {
            namespace = id.substring(0, i);
            id = id.substring(i + 3);
        }
        else
        {
            // Single-colon form, e.g. "acl:readers" gives namespace "acl" and id "readers"; an id
            // containing no colon at all skips the namespace handlers.
            i = id.indexOf(":");
            if (i < 0)
                return null;

            namespace = id.substring(0, i);
            id = id.substring(i + 1);
        }

        // An unknown namespace returns null, so an id that merely contains a colon still goes
        // through the UUID and path lookups in find.
        final NamespaceHandler handler = handlers.get(namespace);
        if (handler != null)
        {
            return handler.resolve(sessionController, id);
        }
        return null;
    }

    /**
     * Generic wrappers over find; tryFind and the "relative" handler go through them.
     */
    public static <T> T findObject(final SessionController sessionController, final String id)
    {
        return (T) find(sessionController, id);
    }

    public static <T> T findObject(final SessionController sessionController, final Long id)
    {
        return (T) find(sessionController, id);
    }
}
