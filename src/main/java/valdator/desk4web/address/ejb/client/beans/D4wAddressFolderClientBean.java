/*
 * Address folder node that inherits all address-bean behaviour; it only registers its class name
 * and builds a D4wAddressFolderClientBeanDefinition bound to the caller's session controller.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressFolder Class")
public class D4wAddressFolderClientBean extends D4wAddressClientBean implements Serializable {
    public static String CLASS_NAME = "D4WADDRESSFOLDER";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new D4wAddressFolderClientBeanDefinition(sessionController);
    }

}
