/*
 * Runs a script for each lifecycle event of its object: creation, update, deletion, and
 * association or dissociation on either side. Every hook passes an event name to run. run looks up
 * a script id under basePath plus that name through MetaDbSuperCache, resolves it with the admin
 * session controller and executes it with the object, definition, other object, relation and trash
 * flag. Both update hooks share a marker in Transaction, so neither update script starts while one
 * is already running for the same object. init must run first to set the controller, path and
 * marker key.
 */
package valdator.roi.behavior;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.scripting.EngineContext;

public class ScriptBehavior extends BaseBehavior {
    private static final String BASE_KEY = ScriptBehavior.class.getName();

    private SessionController sca;
    private GlobalObjectClientBean object;
    private String basePath;
    /**
     * Marker key built from the class name and the object id, e.g. object id 42 gives the class
     * name followed by _42, so each object has its own update guard.
     */
    private String updateKey;

    @Override
    public void init(final SessionController sca, final GlobalObjectClientBean object, final String basePath)
            throws Exception {
        this.sca = sca;
        this.object = object;
        this.basePath = basePath;
        this.updateKey = BASE_KEY + "_" + object.getID();
    }

    @Override
    public void afterCreate(final GlobalObjectClientBeanDefinition def) throws Exception {
        run("AfterCreate", def, null, null, false);
    }

    @Override
    public void beforeUpdate(final GlobalObjectClientBeanDefinition def) throws Exception {
        // The marker is put before the script and removed in finally. A nested beforeUpdate or
        // afterUpdate on this object that finds it present skips its script, so a script that
        // updates its own object does not start itself again.
        if (Transaction.get(updateKey) == null) {
            Transaction.put(updateKey, "");
            try {
                run("BeforeUpdate", def, null, null, false);
            } finally {
                Transaction.remove(updateKey);
            }
        }
    }

    @Override
    public void afterUpdate(final GlobalObjectClientBeanDefinition def) throws Exception {
        // Same key as beforeUpdate, so an afterUpdate reached while the BeforeUpdate script runs
        // is skipped too.
        if (Transaction.get(updateKey) == null) {
            Transaction.put(updateKey, "");
            try {
                run("AfterUpdate", def, null, null, false);
            } finally {
                Transaction.remove(updateKey);
            }
        }
    }

    @Override
    public void beforeDelete(final GlobalObjectClientBeanDefinition def, final boolean trash) throws Exception {
        // Only deletion passes a real trash flag; every other hook passes false.
        run("BeforeDelete", def, null, null, trash);
    }

    @Override
    public void beforeAssociateLeft(final RelationObjectClientBeanDefinition relationDef, final GlobalObjectClientBean other) throws Exception {
        run("BeforeAssociateLeft", relationDef, other, null, false);
    }

    @Override
    public void beforeAssociateRight(final RelationObjectClientBeanDefinition relationDef, final GlobalObjectClientBean other) throws Exception {
        run("BeforeAssociateRight", relationDef, other, null, false);
    }

    @Override
    public void afterAssociateLeft(final RelationObjectClientBean relation, final GlobalObjectClientBean other)
            throws Exception {
        // After-association and dissociation hooks supply a relation but no definition;
        // before-association hooks supply a definition but no relation.
        run("AfterAssociateLeft", null, other, relation, false);
    }

    @Override
    public void afterAssociateRight(final RelationObjectClientBean relation, final GlobalObjectClientBean other)
            throws Exception {
        run("AfterAssociateRight", null, other, relation, false);
    }

    @Override
    public void beforeDissociateLeft(final RelationObjectClientBean relation, final GlobalObjectClientBean other)
            throws Exception {
        run("BeforeDissociateLeft", null, other, relation, false);
    }

    @Override
    public void beforeDissociateRight(final RelationObjectClientBean relation, final GlobalObjectClientBean other)
            throws Exception {
        run("BeforeDissociateRight", null, other, relation, false);
    }

    private void run(final String name, final SuperObjectClientBeanDefinition def, final GlobalObjectClientBean other,
            final RelationObjectClientBean relation, final boolean trash) throws Exception {
        // The id is read on each event rather than kept; a missing property, or a script object
        // that is not found, makes the event do nothing.
        final String scriptId = MetaDbSuperCache.getSimplePropertyValue(sca, basePath + name);
        if (scriptId == null)
            return;
        final ContentInterface script = (ContentInterface) sca.findGlobalObjectByPathOrId(scriptId);
        if (script == null)
            return;
        final EngineContext context = new EngineContext(false, sca);
        try {
            context.put("sessionController", object.getSessionController());
            context.put("sc", object.getSessionController());
            context.put("sessionControllerAdmin", sca);
            context.put("sca", sca);
            context.put("object", object);
            // Each variable is put even when its value is null for this event.
            context.put("def", def);
            context.put("other", other);
            context.put("relation", relation);
            context.put("trash", trash);
            context.exec(script);
        } finally {
            // release in finally frees the context even when the script throws.
            context.release();
        }
    }

}
