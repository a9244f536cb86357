/*
 * Creation definition for address container objects. One constructor binds it to the container
 * class name, and the other accepts any class name. The setters attach the referenced info and
 * address objects.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressContainerClientBeanDefinition extends GlobalObjectClientBeanDefinition
        implements Serializable {


    /**
     * Binds the definition to D4wAddressContainerClientBean.CLASS_NAME.
     */
    public D4wAddressContainerClientBeanDefinition(SessionController sessionController) throws Exception {
        super(sessionController, D4wAddressContainerClientBean.CLASS_NAME);
    }

    /**
     * Lets a caller build the definition for a different server class name.
     */
    public D4wAddressContainerClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    /**
     * Always returns false, whatever the definition holds.
     */
    public boolean checkForNotAllowedChars() {
        return false;
    }


    /**
     * These attribute keys are literal strings and are not shared constants.
     */
    public void setD4wAddressInfo(GlobalObjectClientBean value) throws Exception {
        setAttribute("D4WADDRESSINFO", AttributeValue.newAttributeValueObject(value));
    }

    public void setD4wAddress(GlobalObjectClientBean value) throws Exception {
        setAttribute("D4WADDRESS", AttributeValue.newAttributeValueObject(value));
    }

}
