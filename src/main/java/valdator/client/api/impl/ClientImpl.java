/*
 * Serves the client config call and turns document objects into network paths a local application
 * can open. config reads the add-on bundle from the meta database. init registers a "unc" literal
 * function that calls the object-level getPath, which finds the shortest share path of the object.
 * If there is none, it links the object under MyFiles/tmp and searches once more, then the
 * string-level getPath formats the result as a WebDAV or CIFS UNC path. The "unc" function exists
 * only after init has run.
 */
package valdator.client.api.impl;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.GlobalObjectHandler;
import valdator.client.api.beans.request.ConfigRequest;
import valdator.client.api.beans.response.ConfigResponse;
import valdator.client.api.service.Client;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.SmbConstants;
import valdator.roiprotocols.smb.service.roi.RoiShareInfo;
import valdator.roiprotocols.smb.service.roi.RoiSharePointManager;

import java.util.Date;

public class ClientImpl extends BaseService implements Client {

    /**
     * Meta database prefix; config appends "AddOns" to it, reading the bundle at
     * MAIN_MODULE_MANAGEMENT/client/AddOns.
     */
    private final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/client/";

    public void init(final SessionController sessionController, final String metaDbPath) throws Exception {
        // Register function ".unc" to preprocess string constants
        BeanHandler.registerFunction("unc", new BeanHandler.LiteralFunction() {
            @Override
            public Object apply(final BeanHandler caller, String literal) throws ApiException {
                // Only global object handlers hold a GlobalObjectClientBean, so any other caller
                // gets null instead of a path.
                if (caller instanceof GlobalObjectHandler == false)
                    return null;

                try {
                    // The literal becomes the path type ("webdav", "cifs", or null for the session
                    // default). link is true, so an object outside every share gets one link
                    // attempt. Any failure is rethrown as an ApiException.
                    return getPath(caller.getApiSession(), (GlobalObjectClientBean) caller.getObject(), true, literal);
                } catch (Exception e) {
                    throw ApiException.get(e);
                }
            }
        });
    }

    @Override
    public ConfigResponse config(ConfigRequest request) throws ApiException {
        final ConfigResponse response = new ConfigResponse();

        // Get addons
        response.setAddOns(new MetaDbToProperty(request.getSessionController()).getBundle(METADB_BASE + "AddOns").getMap());

        return response;
    }

    // ---------------------------------------------------
    //  SHARE MANAGEMENT
    // ---------------------------------------------------

    /**
     * Get the UNC PATH or WEBDAV path of a document object to open in a local application
     *
     * @param object
     * @param link
     * @param param
     * @return uncPath
     * @throws Exception
     */
    private static String getPath(ApiSession session, GlobalObjectClientBean object, boolean link, String param) throws Exception {
        final SessionController sessionController = session.getSessionController();

        // Search for a path in roi shares
        final RoiSharePointManager spm = (RoiSharePointManager) SmbConstants.getNewSharePointManager();
        String path = null;
        for (final RoiShareInfo shareInfo : spm.listShares(sessionController)) {
            final FolderObjectClientBean root = (FolderObjectClientBean) Objects.tryFind(sessionController, shareInfo.getStartPath());
            if (root == null)
                continue;

            final String[] folderPaths = object.getAllFolderPath(root.getId());
            if (folderPaths == null)
                continue;

            // Each path is the share name plus a folder path of the object under that share's
            // root. Across all shares the shortest wins, and because the test is strict less-than,
            // equal lengths keep the first one found.
            for (String folderPath : folderPaths) {
                final String newPath = shareInfo.getName() + folderPath;
                if (path == null || newPath.length() < path.length())
                    path = newPath;
            }
        }

        // Convert path to client format
        if (path == null) {
            // Create a link if not in share path
            if (link) {
                // The recursive call passes link as false, so at most one link is made; if the new
                // link still lies under no share, the second pass returns null.
                link(sessionController, object);
                return getPath(session, object, false, param);
            }

            return null;
        }
        return getPath(session, path, param);
    }

    /**
     * Convert share path to client format
     *
     * @param path
     * @param param
     * @return uncPath
     * @throws Exception
     */
    private static String getPath(ApiSession session, String path, String param) throws Exception {
        // Search the path type
        if (param == null) {
            // With no requested type, sessions whose module info is "WebDavServlet" get WebDAV
            // paths and all others get CIFS paths.
            param = "WebDavServlet".equals(session.getSessionController().getModulInfo()) ? "webdav" : "cifs";
        }

        switch (param) {
        case "webdav":
            final StringBuilder sb = new StringBuilder();
            sb.append("\\\\");
            sb.append(session.getLocalAddr());
            // Example: https on port 8443, local address srv, path Docs/a.txt gives
            // \\srv@SSL@8443\webdav\Docs\a.txt. The port is left out when it is the scheme
            // default, 443 for https or 80 otherwise.
            if ("https".equals(session.getScheme())) {
                sb.append("@SSL");
                if (session.getLocalPort() != 443) {
                    sb.append("@");
                    sb.append(session.getLocalPort());
                }
            } else if (session.getLocalPort() != 80) {
                sb.append("@");
                sb.append(session.getLocalPort());
            }
            sb.append("\\webdav\\");
            sb.append(path.replace("/", "\\"));

            return sb.toString();

        case "cifs":
            // Example: local address srv and path Docs/a.txt give \\srv\Docs\a.txt.
            return "\\\\" + session.getLocalAddr() + "\\" + path.replace("/", "\\");

        default:
            throw new ApiInvalidParameterException("Unknown path type: " + param);
        }
    }

    /**
     * Create a link to a temporary folder
     *
     * @param sessionController
     * @param object
     * @throws Exception
     */
    private static void link(SessionController sessionController, GlobalObjectClientBean object) throws Exception {
        FolderObjectClientBean home = (FolderObjectClientBean) Objects.findObject(sessionController, "home://");
        FolderObjectClientBean[] parents = object.parents();

        // Links are placed under the MyFiles/tmp path of the home folder, reached through
        // createPath.
        home = home.createPath("MyFiles/tmp");

        // Link to first parent
        if (parents.length > 0)
            link(home, parents[0]);

        // Link at root level
        else
            link(home, object);
    }

    /**
     * Create a link to an object
     *
     * @param folder
     * @param object
     * @throws Exception
     */
    private static void link(FolderObjectClientBean folder, GlobalObjectClientBean object) throws Exception {
        String id = object.id();

        // If the folder already has an item named by the object's id, the link exists and nothing
        // is added twice.
        if (folder.hasItem(id))
            return;

        folder = folder.createPath(id);
        // The expiry is now plus 24*60*60*1000 = 86,400,000 ms, one day, a value that fits in int
        // arithmetic.
        folder.setExpirationDate(new Date(new Date().getTime() + (24 * 60 * 60 * 1000)));
        folder.add(object);
    }

}
