/*
 * Client-side bean for one e-mail entry of an address. A type string, a mail address string and a
 * default flag are kept in the inherited attribute map under key constants, and the flag is stored
 * and read as a boolean AttributeValue. A readOnly flag lives in a plain field. getMyContainer
 * follows leftward D4WADDRESSEMAILRELATION links to the owning container. The index hooks yield an
 * empty marker document and false, and copy goes to the exception handler instead of copying.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressEmail Class")
public class D4wAddressEmailClientBean extends GlobalObjectClientBean implements Serializable {
    // Plain field outside the attribute map; it is serialized with the bean but never passed to
    // setAttribute.
    private boolean readOnly = false;

    public static String CLASS_NAME                  = "D4WADDRESSEMAIL";
    public static final String TYPE_ATTRIBUTE        = "TYPE";
    // Key of the flag for the preferred address; it is written only by
    // setDefaultMailAddress(boolean) and read with getBoolean.
    public static final String DEFAULTMAILADDRESS_ATTRIBUTE = "DEFAULTMAILADDRESS";
    public static final String MAILADDRESS_ATTRIBUTE = "MAILADDRESS";

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new D4wAddressEmailClientBeanDefinition(sessionController);
    }

    public void setType(String value) throws Exception {
      setAttribute(TYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    // Uses the boolean overload of newAttributeValueObject, unlike the string setters around it.
    public void setDefaultMailAddress(boolean value) throws Exception {
      setAttribute(DEFAULTMAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setMailAddress(String value) throws Exception {
      setAttribute(MAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    @ObjDocAttribute("get type of client bean")
    public String getType() throws Exception {
      return getAttribute(TYPE_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("get default email address")
    public boolean getDefaultMailAddress() throws Exception {
      return getAttribute(DEFAULTMAILADDRESS_ATTRIBUTE).getBoolean();
    }
    @ObjDocAttribute("")
    public String getMailAddress() throws Exception {
      return getAttribute(MAILADDRESS_ATTRIBUTE).getString();
    }

    @ObjDocAttribute(value="Getter for property readOnly.")
    public boolean isReadOnly() {
        return this.readOnly;
    }

    
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @ObjDocAttribute(value="Return the Container from this Object")
    public D4wAddressContainerClientBean getMyContainer() throws Exception {
        D4wAddressContainerClientBean container = null;
        // Looks only at D4WADDRESSEMAILRELATION links and returns the first non-null
        // D4wAddressContainerClientBean; a null or empty array, or one without a container, gives
        // null.
        GlobalObjectClientBean[] relObjects = this.getLeftwardRelationObjects(D4wAddressEmailRelationClientBean.CLASS_NAME);

        if (relObjects != null) {
            int len = relObjects.length;

            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    if ((relObjects[i] != null) && (relObjects[i] instanceof D4wAddressContainerClientBean)) {
                        container = (D4wAddressContainerClientBean) relObjects[i];

                        break;
                    }
                }
            }
        }

        return container;
    }

    @ObjDocAttribute(value="generate a XML from this Object, that is parseable for the Textindex<br />globalObjectOnly = true Only this object = false and SubObjects")
    public String getParseableForIndexXml() throws Exception {
        StringBuffer sb = new StringBuffer();
        RoiProperties rp = new RoiProperties();

        // Produces the header, a newline, an empty NOTEXTINDEXINFORMATION element and a newline;
        // the mail address is not included.
        sb.append(rp.getXMLHeaderForParsedXML());
        sb.append("\n");
        sb.append("<NOTEXTINDEXINFORMATION>");
        sb.append("</NOTEXTINDEXINFORMATION>");
        sb.append("\n");

        return sb.toString();
    }

    public boolean fillIndexAttributes() {
        return false;
    }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
        // Hands a message, the exception class name and the number 20 to ExceptionUtils; null is
        // returned only if that call comes back normally.
        ExceptionUtils.handleException(
                "'copy' is not allowed in D4wAddressEmail.",
                "valdator.roi.remote.exception.NotAllowed",
                20);
        return null;
    }

    public boolean takeAclInfoIntoIndex()
    {
        return false;
    }
}
