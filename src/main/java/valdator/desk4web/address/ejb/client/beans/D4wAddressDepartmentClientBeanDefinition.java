package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressDepartmentClientBeanDefinition extends D4wAddressClientBeanDefinition implements Serializable {

    /**
     * Constructor for the D4wAddressDepartmentClientBeanDefinition object
     *
     * @param sessionController
     * @throws java.lang.Exception
     */
    public D4wAddressDepartmentClientBeanDefinition(SessionController sessionController) throws Exception {
        // Binds the definition to the department class name. The second constructor lets a caller
        // pass another class name.
        super(sessionController, D4wAddressDepartmentClientBean.CLASS_NAME);
    }

    /**
     * Constructor for the D4wAddressDepartmentClientBeanDefinition object
     *
     * @param sessionController
     * @param className         name of the class
     * @throws java.lang.Exception
     */
    public D4wAddressDepartmentClientBeanDefinition(SessionController sessionController, String className) throws Exception {
        super(sessionController, className);
    }

    /**
     * Matches the bean: departments get no not-allowed character check.
     */
    public boolean checkForNotAllowedChars() {
        return false;
    }
}
