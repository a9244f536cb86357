/*
 * Client bean for the D4WADDRESSBOOK server class, extending the folder bean. It gives the
 * framework definitions for creating the book itself, folder children and folder relations, and it
 * refuses copying. Each definition it returns is bound to the session controller passed in.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.D4WADDRESS,
        description = "Client Bean for the D4wAddressBook Class")
public class D4wAddressBookClientBean extends FolderObjectClientBean
        implements Serializable {

    /**
     * The name of the corresponding server class of this client bean
     */
    public static String CLASS_NAME = "D4WADDRESSBOOK";

    /* (non-Javadoc)
     * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getNewDefinition(valdator.roi.ejb.common.SessionController)
     */
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {

        // A fresh definition is built on every call and tied to the caller's session controller.
        return new D4wAddressBookClientBeanDefinition(sessionController);
    }

    public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController, GlobalObjectSessionFacade facade) throws Exception {

        // The check compares exact class names, so a subclass of FolderObjectSessionFacade does
        // not match. Any other facade yields null.
        if (facade.getClass().getName().equals(FolderObjectSessionFacade.class.getName()))
            return new D4wAddressFolderClientBeanDefinition(sessionController);

        return null;
    }


    /**
     * The relation definition does not depend on any state of this bean, so every call returns a
     * new one.
     */
    public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController) throws Exception {

        return new D4wAddressFolderRelationClientBeanDefinition(sessionController);

    }

    public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co, GlobalObjectClientBean gocb, GlobalObjectClientBeanDefinition def) throws Exception {

        SuperObjectClientBeanDefinition result = null;
        // Only a class object whose name equals FolderObjectClientBean.CLASS_NAME, ignoring case,
        // produces a definition. gocb and def are not read, and every other class name leaves the
        // result null.
        if (co.getName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
            result = new D4wAddressFolderClientBeanDefinition(sessionController);
        return result;

    }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
        // The refusal is reported through ExceptionUtils with the NotAllowed exception name and
        // code 20. If that call returns, the caller gets null instead of a copy.
        ExceptionUtils.handleException("'copy' is not allowed in D4wAddressBook.", "valdator.roi.remote.exception.NotAllowed", 20);
        return null;
    }

}
