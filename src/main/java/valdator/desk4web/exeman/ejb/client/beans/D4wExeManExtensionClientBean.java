/*
 * Client bean for one file extension entry that holds five string attributes: the extension, its
 * command and the open, new and print parameters. Each setter wraps its string in an
 * AttributeValue and stores it under a constant key. The matching getter reads that same key back
 * as a string, so a setter and its getter must keep the same key. getNewDefinition supplies the
 * matching definition bean when a new object of this class is needed.
 */
package valdator.desk4web.exeman.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = ObjDoc.Group.D4W, description = "Client Bean for the D4wExeManExtension Class")
public class D4wExeManExtensionClientBean extends GlobalObjectClientBean implements Serializable {

    /**
     * Class name used to identify this object type; it is not final, so any code can reassign it.
     */
    public static String CLASS_NAME = "D4WEXEMANEXTENSION";

    /**
     * These keys are shared by each setter and getter pair; changing one string leaves values
     * stored under the old key unreadable through the getter.
     */
    public static final String EXTENSION_ATTRIBUTE = "EXTENSION";
    public static final String COMMAND_ATTRIBUTE = "COMMAND";
    public static final String PARAMETEROPEN_ATTRIBUTE = "PARAMETEROPEN";
    public static final String PARAMETERNEW_ATTRIBUTE = "PARAMETERNEW";
    public static final String PARAMETERPRINT_ATTRIBUTE = "PARAMETERPRINT";

    /**
     * Factory hook that pairs this bean with its definition class, bound to the given session.
     */
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wExeManExtensionClientBeanDefinition(sessionController);
    }

    /**
     * Null or any string is passed straight through to AttributeValue, with no check on the
     * extension format.
     */
    public void setExtension(String extension) throws Exception {
        setAttribute(EXTENSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(extension));
    }

    public void setCommand(String command) throws Exception {
        setAttribute(COMMAND_ATTRIBUTE, AttributeValue.newAttributeValueObject(command));
    }

    public void setParameterOpen(String poOpen) throws Exception {
        setAttribute(PARAMETEROPEN_ATTRIBUTE, AttributeValue.newAttributeValueObject(poOpen));
    }

    public void setParameterNew(String poNew) throws Exception {
        setAttribute(PARAMETERNEW_ATTRIBUTE, AttributeValue.newAttributeValueObject(poNew));
    }

    public void setParameterPrint(String poPrint) throws Exception {
        setAttribute(PARAMETERPRINT_ATTRIBUTE, AttributeValue.newAttributeValueObject(poPrint));
    }

    @ObjDocAttribute("get the extension")
    public String getExtension() throws Exception {
        // Reads the stored attribute and converts it with getString, the reverse of the wrapping
        // done in setExtension.
        return getAttribute(EXTENSION_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get the command")
    public String getCommand() throws Exception {
        return getAttribute(COMMAND_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get the open paramater")
    public String getParameterOpen() throws Exception {
        return getAttribute(PARAMETEROPEN_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get the new parameter")
    public String getParameterNew() throws Exception {
        return getAttribute(PARAMETERNEW_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get the paramter print")
    public String getParameterPrint() throws Exception {
        return getAttribute(PARAMETERPRINT_ATTRIBUTE).getString();
    }
}
