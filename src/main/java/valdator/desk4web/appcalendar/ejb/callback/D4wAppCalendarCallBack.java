/*
 * Lifecycle callback for the calendar folder. Before create it sets the area name "AppCalendar" on
 * the definition; before update it calls the inherited leaveAclToThisObject before the superclass
 * hook.
 */
package valdator.desk4web.appcalendar.ejb.callback;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBeanDefinition;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wAppCalendarCallBack extends CustomFolderObjectCallBack {

    /**
     * Allgemeine CallBackRoutine
     */
    @Override
    public void executeBeforeCreate(SessionController sessionController,
            SuperObjectClientBeanDefinition def) throws Exception {
        ((D4wAppCalendarClientBeanDefinition) def).setAreaName("AppCalendar");
        // The area name is set first, so the superclass hook receives the definition with it.
        super.executeBeforeCreate(sessionController, def);
    }
    
    @Override
    public void executeBeforeUpdate(SessionController sessionController,
            SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // Runs before the superclass hook, so that hook sees def after leaveAclToThisObject has
        // handled it.
        leaveAclToThisObject(sessionController, def, clientBean);
        super.executeBeforeUpdate(sessionController, def, clientBean);
    }

}
