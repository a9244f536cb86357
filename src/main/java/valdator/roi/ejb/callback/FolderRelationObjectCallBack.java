/*
 * Hooks the create and delete of a folder relation, which links a left object (the folder) to a
 * right object (the item). Before create, it stamps a sub-change date on the relation and runs the
 * add-item check of the callback that belongs to the left object's class. After create and before
 * delete, it runs that class's after-add or before-delete-relation hook, sends path-update events,
 * queues path dates, updates attribute XML and backend folder settings, and then repairs the
 * main-object links across the item's allocation tree. The helper methods do that repair, working
 * through an admin session.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeXMLObjectUtils;
import valdator.roi.ejb.common.BackendHelper;
import valdator.roi.ejb.common.CallBackUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.mbeans.PathDateService;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FolderRelationObjectCallBack extends CustomRelationObjectCallBack
{
    @Override
    public void executeBeforeCreate( SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception
    {
        // The cast assumes every definition passed to this callback is a folder relation
        // definition; any other type throws ClassCastException before anything is changed.
        FolderRelationObjectClientBeanDefinition frDef = (FolderRelationObjectClientBeanDefinition)def;
        frDef.setSubChangeDate( new Date());

        // A new definition of the left object is built only to find its class id, which selects
        // the callback that gets to vet the item being added.
        GlobalObjectClientBean lo = def.getAttribute( RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean( sessionController);
        SuperObjectClientBeanDefinition defLo = lo.getNewDefinition( sessionController);

        CallBackUtils cbu = new CallBackUtils();
        
        try
        {
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId( sessionController, defLo.getClassId());
            
            callBack.executeBeforeAddItem(sessionController, defLo, def, lo,
                    def.getAttribute( RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean( sessionController));
            // On success the cleanup runs here and cbu is cleared, so the finally block does not
            // run it a second time.
            cbu.finishCallBack( sessionController);
            cbu = null;
        }
        catch( Exception e){ throw e;}
        finally
        {
            // This runs only when the try failed. Any error from cleanup is printed rather than
            // thrown, so the original exception still reaches the caller.
            try{ if( cbu != null) cbu.finishCallBack( sessionController);} catch( Exception e){ e.printStackTrace();} 
        }

        // The parent hook runs only after the left object's callback has accepted the add.
        super.executeBeforeCreate(sessionController, def);
    }
    
    @Override
    public void executeAfterCreate( SessionController sessionController, 
                                    SuperObjectClientBeanDefinition def, 
                                    SuperObjectClientBean clientBean) throws Exception
    {
        // The left object's class callback gets the after-add hook and the right object.
        GlobalObjectClientBean lo = ((RelationObjectClientBean)clientBean).getLeftObject();
        SuperObjectClientBeanDefinition defLo = lo.getNewDefinition( sessionController);
        
        GlobalObjectClientBean ro = null;
        
        CallBackUtils cbu = new CallBackUtils();
        
        try
        {
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId( sessionController , defLo.getClassId());
            
            ro = ((RelationObjectClientBean)clientBean).getRightObject();
            callBack.executeAfterAddItem(sessionController, defLo, lo, ro);
            
            cbu.finishCallBack( sessionController);
            cbu = null;
        }
        catch( Exception e){ throw e;}
        finally
        {
            try{ if( cbu != null) cbu.finishCallBack( sessionController);} catch( Exception e){ e.printStackTrace();} 
        }        
        
        // don't send updateToPathEvent for items added to the folder on create
        Object sysOp = def.getSystemOption( "addToFolderFromCreate");

        MessageUtils mu = new MessageUtils();
        // If the option is absent or "false", the path-update event is sent. Any other string,
        // such as "true", skips it.
        if (sysOp == null || ((String) sysOp).equalsIgnoreCase("false")) {
            mu.sendUpdateToPathEvent(ro, def);
        }

        PathDateService.addToPathDateQueue( ro);
        
        AttributeXMLObjectUtils.itemAdded(lo, ro);

        if( BackendHelper.backendInterface != null)
            BackendHelper.backendInterface.handleSettingsAddToFolder(lo, ro);

        // The item is loaded again through an admin session, so the main-object lookup and the
        // later updates do not depend on the caller's own session.
        GlobalObjectClientBean obj = asAdmin( ro);
        GlobalObjectClientBean mainObj = obj.getMainObj();
        // If the item points at some other main object, it becomes its own main object. For
        // example, if item X had main M, then X and each allocation descendant of X whose main is
        // still M are set to X.
        if (!mainObj.equals(obj))
            setMainObjRecursive(obj, mainObj, obj, new HashSet<>());

        super.executeAfterCreate(sessionController, def, clientBean);
    }

    @Override
    public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception
    {
        GlobalObjectClientBean lo = ((FolderRelationObjectClientBean)clientBean).getLeftObject();
        GlobalObjectClientBean ro = ((FolderRelationObjectClientBean)clientBean).getRightObject();

        SuperObjectClientBeanDefinition defLo = lo.getNewDefinition( sessionController);
        // All system options of the relation definition are copied onto the left object's
        // definition, so the left class's delete hook sees the same options.
        defLo.setAllSystemOption(def.getAllSystemOption());
        
        CallBackUtils cbu = new CallBackUtils();
        
        try
        {
            SuperObjectCallBack callBack = cbu.getCallBackFromClassId( sessionController, defLo.getClassId());
            callBack.executeBeforeDeleteRelation(sessionController, defLo, lo, ro);
            cbu.finishCallBack( sessionController);
            cbu = null;
        }
        catch( Exception e){ throw e;}
        finally
        {
            try{ if( cbu != null) cbu.finishCallBack( sessionController);} catch( Exception e){ e.printStackTrace();} 
        }   
        
        MessageUtils mu = new MessageUtils();
        mu.sendUpdateToPathEvent(ro, def);
        
        // Here the left object is queued, where the after-create hook queues the right object
        // instead.
        PathDateService.addToPathDateQueue( lo);
        
        AttributeXMLObjectUtils.itemRemoved(lo, ro);
        
        if( BackendHelper.backendInterface != null)
            BackendHelper.backendInterface.handleSettingsRemoveFromFolder(lo, ro);

        GlobalObjectClientBean obj = asAdmin( ro);
        GlobalObjectClientBean mainObj = null;
        try {
            mainObj = obj.getMainObj(); // a failed lookup is treated as no main object
        } catch (Exception e) {
        }
        // The repair runs only when the item is its own main object and holds at most one leftward
        // folder relation.
        if (mainObj != null && mainObj.equals(obj) && obj.getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) <= 1) {
            GlobalObjectClientBean newMainObj = findMainObj(obj);
            // Every allocation descendant of the item whose main object is the item is pointed at
            // the ancestor that findMainObj returns.
            if (newMainObj != null)
                setMainObjRecursive(obj, obj, findMainObj(obj), new HashSet<>());
        }

        super.executeBeforeDelete(sessionController, def, clientBean);
    }

    private GlobalObjectClientBean asAdmin(
        GlobalObjectClientBean obj)
        throws Exception
    {
        // Builds an admin session named after this callback and loads the object by id.
        return SessionControllerAdmin.getSessionControllerAdmin( "FolderRelationObjectCallBack").getGlobalObjectById( obj.getId());
    }

    private GlobalObjectClientBean findMainObj(
        GlobalObjectClientBean obj)
        throws Exception
    {
        // Starts the search with an empty visited set.
        return findMainObj( obj, new HashSet<>());
    }

    private GlobalObjectClientBean findMainObj(
        GlobalObjectClientBean obj,
        Set<Long> visited)
        throws Exception
    {
        // Walks leftward, toward parents, over allocation relations. A null array means the object
        // has no parents, and the result is null.
        GlobalObjectClientBean[] sup = obj.getLeftwardRelationObjects( AllocationRelationObjectClientBean.CLASS_NAME);
        if (sup == null) {
            return null;
        }

        for (GlobalObjectClientBean supItem: sup) {
            // Set.add returns false for an id already seen, so a parent reached by two paths, or
            // through a cycle, is checked only once.
            if (!visited.add( supItem.getId()))
                continue;

            // The first parent that is its own main object wins, in depth-first order. Its
            // ancestors are searched only if it is not.
            if (supItem.getMainObj().equals( supItem))
                return supItem;

            GlobalObjectClientBean result = findMainObj( supItem, visited);
            if (result != null)
                return result;
        }
        return null;
    }

    void setMainObjRecursive(
        GlobalObjectClientBean obj,
        GlobalObjectClientBean oldMainObj,
        GlobalObjectClientBean newMainObj,
        Set<Long> done)
        throws Exception
    {
        // The id is marked as done before the early return, so objects whose main object differs
        // are not reached again either.
        done.add( obj.getId());
        // Only objects still pointing at oldMainObj change. A branch already pointing elsewhere is
        // left as it is, along with everything below it.
        if (!oldMainObj.equals( obj.getMainObj()))
            return;

        SuperObjectClientBeanDefinition def = obj.getNewDefinition( obj.getSessionController());
        // The doNotEA option is set to an empty string on each of these updates.
        def.setSystemOption( "doNotEA", "");
        // The current create and last-modify dates are passed back with the new main object, so
        // the update writes the values the object already has.
        def.setAttribute( GlobalObjectClientBean.CREATEDATE_ATTRIBUTE,
                          AttributeValue.newAttributeValueObject( obj.getCreateDate()));
        def.setAttribute( GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE,
                          AttributeValue.newAttributeValueObject( obj.getLastModifyDate()));
        def.setAttribute( GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE,
                          AttributeValue.newAttributeValueObject( newMainObj));
        obj.update( def);

        // Recursion goes rightward, to children, over allocation relations. A null array ends this
        // branch.
        GlobalObjectClientBean[] sub = obj.getRightwardRelationObjects( AllocationRelationObjectClientBean.CLASS_NAME);
        if (sub == null)
            return;

        for (GlobalObjectClientBean subItem: sub) {
            // Children already done are skipped. A child reached twice, or through a cycle, is
            // updated only once.
            if (done.contains( subItem.getId()))
                continue;

            setMainObjRecursive( subItem, oldMainObj, newMainObj, done);
        }
    }
}
