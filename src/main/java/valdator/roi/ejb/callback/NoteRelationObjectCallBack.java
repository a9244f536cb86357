/*
 * After a note relation is created, the note (the right object) takes the left object's main
 * object, the parent allocation hook runs, and an update event is sent for that main object with
 * doNotEA set to "true".
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class NoteRelationObjectCallBack extends CustomAllocationRelationObjectCallBack
{
    @Override
    public void executeAfterCreate(
        SessionController sessionController,
        SuperObjectClientBeanDefinition def,
        SuperObjectClientBean clientBean)
        throws Exception
    {
        NoteRelationObjectClientBean arocb = (NoteRelationObjectClientBean)clientBean;
        // The right object's main object is set before the parent hook runs, so the parent hook
        // sees the note already linked.
        arocb.getRightObject().setMainObject( arocb.getLeftObject().getMainObject());
        super.executeAfterCreate( sessionController, def, clientBean);
        MessageUtils mu = new MessageUtils();
        // The main object is read again after the parent hook and used as the target of the event.
        GlobalObjectClientBean mainObj = arocb.getLeftObject().getMainObject();
        SuperObjectClientBeanDefinition defUpd = mainObj.getNewDefinition( clientBean.getSessionController()); 
        // The definition is used only to carry this option with the update event.
        defUpd.setSystemOption( "doNotEA", "true");
        mu.sendUpdateEvent( mainObj, defUpd);
    }
}
