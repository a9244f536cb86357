/*
 * Runs configured scripts when another object is added to or removed from this object through a
 * folder relation. init reads three script ids from the MetaDb under basePath plus BeforeAdd,
 * AfterAdd and BeforeRemove. Each right-side hook checks that the relation is a folder relation,
 * gets its script lazily through a getter and passes it to run. run gives both session
 * controllers, this object as folder and the other object as object to a new EngineContext, then
 * executes the script. init must run before any hook, because the getters and run use the stored
 * admin session controller.
 */
package valdator.roi.behavior;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.scripting.EngineContext;

public class FolderScriptBehavior extends BaseBehavior {
    /**
     * Admin session controller, used both to look up the script objects and to create each
     * EngineContext.
     */
    private SessionController sessionControllerAdmin;
    private GlobalObjectClientBean object;

    /**
     * Script ids fixed at init; a null id means no script is configured for that event, so its
     * hook does nothing.
     */
    private String beforeAddId;
    private String afterAddId;
    private String beforeRemoveId;

    /**
     * Script objects looked up on first use and then kept for later events.
     */
    private ContentInterface beforeAdd;
    private ContentInterface afterAdd;
    private ContentInterface beforeRemove;

    @Override
    public void init(final SessionController sessionControllerAdmin, final GlobalObjectClientBean object,
            final String basePath) throws Exception {
        this.sessionControllerAdmin = sessionControllerAdmin;
        this.object = object;
        final MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        this.beforeAddId = getString(metaDb, basePath + "BeforeAdd");
        this.afterAddId = getString(metaDb, basePath + "AfterAdd");
        this.beforeRemoveId = getString(metaDb, basePath + "BeforeRemove");
    }

    @Override
    public void beforeAssociateRight(final RelationObjectClientBeanDefinition relationDef,
            final GlobalObjectClientBean other) throws Exception {
        // Only folder relations trigger the script; any other relation type leaves the hook
        // without effect.
        if (relationDef instanceof FolderRelationObjectClientBeanDefinition) {
            run(other, getBeforeAdd());
        }
    }

    @Override
    public void afterAssociateRight(final RelationObjectClientBean relation, final GlobalObjectClientBean other)
            throws Exception {
        if (relation instanceof FolderRelationObjectClientBean) {
            run(other, getAfterAdd());
        }
    }

    @Override
    public void beforeDissociateRight(final RelationObjectClientBean relation, final GlobalObjectClientBean other)
            throws Exception {
        if (relation instanceof FolderRelationObjectClientBean) {
            run(other, getBeforeRemove());
        }
    }

    /**
     * Returns the first value of the property, or null when there is no array or it is empty; for
     * example {"a","b"} yields "a".
     */
    private static String getString(final MetaDb metaDb, final String path) throws Exception {
        final String[] array = metaDb.getSimplePropertyValue(path);
        if (array != null && array.length > 0) {
            return array[0];
        }
        return null;
    }

    private void run(final GlobalObjectClientBean other, final ContentInterface script) throws Exception {
        if (script == null)
            return;
        // The other object's own session controller goes in as sc, while the admin controller goes
        // in as sca, so a script can choose which rights to act with.
        final EngineContext context = new EngineContext(false, sessionControllerAdmin);
        try {
            context.put("sessionController", other.getSessionController());
            context.put("sc", other.getSessionController());
            context.put("sessionControllerAdmin", sessionControllerAdmin);
            context.put("sca", sessionControllerAdmin);
            context.put("folder", object);
            context.put("object", other);
            context.exec(script);
        } finally {
            // release runs in finally, so the context is freed even when the script throws; the
            // exception still reaches the hook's caller.
            context.release();
        }
    }

    private ContentInterface getBeforeAdd() throws Exception {
        if (beforeAddId == null)
            return null;
        // A lookup that returns null leaves the cache empty, so it is tried again on the next
        // event.
        if (beforeAdd == null) {
            beforeAdd = (ContentInterface) sessionControllerAdmin.findGlobalObjectByPathOrId(beforeAddId);
        }
        return beforeAdd;
    }

    private ContentInterface getAfterAdd() throws Exception {
        if (afterAddId == null)
            return null;
        if (afterAdd == null) {
            afterAdd = (ContentInterface) sessionControllerAdmin.findGlobalObjectByPathOrId(afterAddId);
        }
        return afterAdd;
    }

    private ContentInterface getBeforeRemove() throws Exception {
        if (beforeRemoveId == null)
            return null;
        if (beforeRemove == null) {
            beforeRemove = (ContentInterface) sessionControllerAdmin.findGlobalObjectByPathOrId(beforeRemoveId);
        }
        return beforeRemove;
    }
}
