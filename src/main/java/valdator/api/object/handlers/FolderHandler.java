/*
 * Handles folder objects: it creates subfolders inside a transaction and adds a computed
 * folderinfo property holding file and folder statistics. Creation resolves the parent folder,
 * checks the name, creates the folder, rebinds this handler to it and then writes the data through
 * the inherited update path. Reads of other properties fall through to the global object handler.
 */
package valdator.api.object.handlers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiFileSystemInfoBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;

/**
 * Handler for valdator:Folder instances.
 * <p>
 * ApiCore: FolderHandler
 */
public class FolderHandler extends GlobalObjectHandler
{
    /**
     * Making an instance with this constructor registers FolderHandler for FolderObjectClientBean,
     * so BeanHandler.getHandler resolves folder beans and their subclasses to it. The mapping
     * exists only after such an instance has been made.
     */
    public FolderHandler()
    {
        BeanHandler.registerHandler(FolderObjectClientBean.class, FolderHandler.class);
    }

    public FolderHandler(
            SessionController sessionController,
            Object object,
            ProviderContext providerContext)
    {
        super(sessionController, object, providerContext);
    }

    @Override
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException
    {
        // Without an id, the handler wraps no bean; create later binds it to the folder it makes.
        if (null == id || id.isEmpty())
        {
            // create a new object
            return new FolderHandler(sessionController, null, null);
        }

        return super.getHandler(sessionController, id);
    }

    /**
     * All steps run inside one transaction, and any exception, including the missing-name and
     * conflict errors, is rethrown through ApiException.get.
     */
    @Override
    @ApiDoc(group = Groups.OBJECT_CREATE, nickname = "foler", version = "1.0.0"
            , summary = "create a folder"
            , notes = "Create a new folder. Returns the id of the successfully created folder by default."
            , category = Category.CORE_OBJECT_OPERATIONS)
    @ApiDocParams(values = {
            @ApiDocParam(name = "handler", desc = "the handler", arrayTypes = {"folder"}),
            @ApiDocParam(name = "data", desc = "list of additional data to set", modelName = "FolderData", params = {
                    @ApiDocModelParam(name = "name", desc = "<br />The folder name",
                            type = ApiDocModelParam.ReturnType.STRING, required = true),
                    @ApiDocModelParam(name = "target",
                            desc = "<br />Target folder id<br />type of IDs:<br />" +
                                    "<ul class=\"valdator-list-modul\">" +
                                    "<li>123456 <i>(object id)</i></li>" +
                                    "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
                                    "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
                                    "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
                                    "</ul>",
                            type = ApiDocModelParam.ReturnType.STRING)
            }),
            @ApiDocParam(name = "source",
                desc = "id of target folder. Use only when \"target\" of parameter \"data\" is not specified.<br />type of IDs:<br />" +
                    "<ul class=\"valdator-list\">" +
                    "<li>123456 <i>(object id)</i></li>" +
                    "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
                    "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
                    "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
                    "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
                    "<li>user://roi <i>(user name)</i></li>" +
                    "<li>group://Demo <i>(group name)</i></li>" +
                    "<li>acl://public <i>(name of acl)</i></li>" +
                    "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
                    "<li>pai://paiName <i>(name of a parameter access identifier)</i></li>" +
                    "</ul>",
                required = false)
        })
    public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException
    {
        RoiTransactionHandler rth;
        try (RoiTransactionHandler handler = new RoiTransactionHandler())
        {
            rth = handler;
            rth.begin();

            FolderObjectClientBean targetFolder = null;

            // A "target" id in data takes precedence; otherwise the folder wrapped by this handler
            // becomes the parent. The resolved object is cast to FolderObjectClientBean, so a
            // target that is not a folder fails with a ClassCastException that is wrapped below.
            String target = data.getString("target");
            if (target != null)
            {
                targetFolder = (FolderObjectClientBean) Objects.findObject(this.sessionController, target);
            }
            else
            {
                targetFolder = (FolderObjectClientBean) this.object;
            }

            String name = data.getString("name", null);

            if (name == null)
            {
                throw new ApiMissingParameterException("Foldername is missing");
            }

            // The name is checked inside the target before creation, so an existing entry is
            // reported as a conflict instead of being passed to createPath.
            if (targetFolder.hasItem(name))
            {
                throw new ApiConflictException("Folder already exist");
            }

            FolderObjectClientBean folder = targetFolder.createPath(name);

            // Rebinds this handler to the new folder, so the following update writes into it and
            // reads its id.
            setObject(folder);

            // Every data entry, name and target included, is passed through set on the new folder,
            // and the requested properties plus id are returned.
            PropertyMap result = update(data, properties);

            // The transaction is ended only on success; when an exception occurs, the
            // try-with-resources close runs without end being called.
            rth.end();

            return result;

        }
        catch (Exception e)
        {
            throw ApiException.get(e);
        }
    }

    /**
     * folderinfo is matched by prefix and case-sensitively, unlike the case-insensitive names in
     * ContentChangeHandler. The map is built afresh on each direct read, though getDirectCached
     * keeps it per handler once computed.
     */
    @Override
    @ApiDoc(nickname = "getFolder", version = "1.0.0",
            category = Category.CORE_OBJECT_OPERATIONS,
            group = Groups.OBJECT_GET, summary = "get a folder", notes = "Get informations about a folder.")
    @ApiDocParams(values = {
            @ApiDocParam(name = "id", desc = "id of the folder<br />type of IDs:<br />" +
                    "<ul class=\"valdator-list\">" +
                    "<li>123456 <i>(object id)</i></li>" +
                    "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
                    "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
                    "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
                    "</ul>"),
            @ApiDocParam(name = "handler",
                    desc = "the handler",
                    arrayTypes = {"folder"}),
            @ApiDocParam(name = "properties",
                    desc = "property to request. Properties to request: folderinfo." +
                            "<br />A list of additional requestable properties can be found " +
                            "<a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">here</a>. In swagger only one property can be set. " +
                            "Requesting an additional property an additional parameter \"properties\" must be added.",
                    required = false)
    })
    public Object getDirect(String property) throws ApiException
    {
        // if a folderinfo is requested
        if (property.startsWith("folderinfo"))
        {
            try
            {
                return generateFolderInfo();
            }
            catch (Exception e)
            {
                ApiException.handle(e);
            }
        }

        return super.getDirect(property);
    }

    /**
     * Collects statistics for the wrapped global object through RoiFileSystem into a new map with
     * the keys filecount, foldercount, filesize and maxdepth.
     */
    private PropertyMap generateFolderInfo() throws Exception
    {
        PropertyMap properties = new PropertyMap();
        RoiFileSystem rfs = new RoiFileSystem(this.sessionController);
        RoiFileSystemInfoBean rfsib = rfs.getFileSystemInfo(this.globalObject, 0);
        properties.put("filecount", rfsib.getFileCount());
        properties.put("foldercount", rfsib.getFolderCount());
        properties.put("filesize", rfsib.getFileSize());
        properties.put("maxdepth", rfsib.getMaxDepth());
        return properties;
    }

}
