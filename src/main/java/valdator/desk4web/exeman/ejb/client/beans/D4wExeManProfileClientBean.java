/*
 * Folder-type client bean for ExeMan profiles, with no attributes of its own. Its class name is
 * what ExeManUtils joins on when it lists profiles, and getNewDefinition returns the profile
 * definition bean that D4wExeManProfileCallBack works on.
 */
package valdator.desk4web.exeman.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.D4W, description = "Client Bean for the D4wExeManProfile Class")
public class D4wExeManProfileClientBean extends FolderObjectClientBean implements Serializable {

    /**
     * ExeManUtils.getAllProfiles passes this name to its search join, so the two must stay in
     * step.
     */
    public static String CLASS_NAME = "D4WEXEMANPROFILE";

    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wExeManProfileClientBeanDefinition(sessionController);
    }
}
