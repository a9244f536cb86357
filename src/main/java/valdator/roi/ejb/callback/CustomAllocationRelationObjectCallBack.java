package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.util.HashSet;

/**
 * Callback of the class for allocation relations (the right object belongs to the left one); the hooks are those of CustomRelationObjectCallBack, and the callbacks of the
 * subclasses extend this one.
 */
public class CustomAllocationRelationObjectCallBack extends CustomRelationObjectCallBack {

    /**
     * The allocated (right) object, and its allocated objects that had it as main object, take the
     * main object of the left one (e.g. a mail's body text gets the mail); the reverse of
     * FolderRelationObjectCallBack, read and written through the admin session as there.
     */
    @Override
    public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def,
            SuperObjectClientBean clientBean) throws Exception {
        SessionController admin = SessionControllerAdmin.getSessionControllerAdmin("CustomAllocationRelationObjectCallBack");
        GlobalObjectClientBean lo = admin.getGlobalObjectById(((RelationObjectClientBean) clientBean).getLeftObject().getId());
        GlobalObjectClientBean ro = admin.getGlobalObjectById(((RelationObjectClientBean) clientBean).getRightObject().getId());
        GlobalObjectClientBean mainObj = lo.getMainObj();
        if (!mainObj.equals(ro.getMainObj()))
            new FolderRelationObjectCallBack().setMainObjRecursive(ro, ro.getMainObj(), mainObj, new HashSet<>());

        super.executeAfterCreate(sessionController, def, clientBean);
    }
}
