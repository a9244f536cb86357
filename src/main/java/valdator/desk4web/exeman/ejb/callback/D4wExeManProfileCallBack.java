/*
 * Before an ExeManProfile folder is created, its area name attribute is set to the fixed value
 * ExeManProfile, and then the inherited folder create handling runs.
 */
package valdator.desk4web.exeman.ejb.callback;

import valdator.desk4web.exeman.ejb.client.beans.D4wExeManProfileClientBeanDefinition;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * 
 * this Callback puts each new ExeManProfile-Folder into its own area
 * <code>ExeManProfile</code>
 * 
 */
public class D4wExeManProfileCallBack extends CustomFolderObjectCallBack {
    
    @Override
    public void executeBeforeCreate(SessionController sc, SuperObjectClientBeanDefinition ClientBean) throws Exception {
        // The cast throws ClassCastException if the callback receives any other definition type,
        // so it is only meant for profile definitions.
        D4wExeManProfileClientBeanDefinition empcbd = (D4wExeManProfileClientBeanDefinition) ClientBean;
        empcbd.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject("ExeManProfile"));
        // The parent call comes after the area is set, so the inherited create logic already sees
        // the area value.
        super.executeBeforeCreate(sc, ClientBean);
    }
}
