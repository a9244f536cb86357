/*
 * Client-side bean for one phone entry whose values (type, default flag, country code, prefix,
 * number, direct access) are held as named attributes: each setter wraps its argument with
 * AttributeValue and stores it under a key, and each getter reads the same key back. Derived
 * strings are built on top of these getters: a formatted display number, a compact digit string
 * with "+" turned into "00", and an XML export that adds a FULLNUMBER element after the inherited
 * XML. The owning container is found by following phone relations leftward. Text indexing yields
 * only an empty marker tag, and copy reports a not-allowed error instead of copying.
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

@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressPhone Class")
public class D4wAddressPhoneClientBean extends GlobalObjectClientBean implements Serializable {

    // Plain field kept outside the attribute store, so setAttribute/getAttribute never see it; it
    // starts false and changes only through setReadOnly.
    private boolean readOnly = false;

    /**
     * Class variables
     */
    public static String CLASS_NAME = "D4WADDRESSPHONE";

    /**
     * Attributes of this class object
     */
    public static final String TYPE_ATTRIBUTE = "TYPE";
    // Attribute keys shared by the setters and getters below; a setter and its getter must use the
    // same key or reads return a different attribute.
    public static final String DEFAULTNUMBER_ATTRIBUTE = "DEFAULTNUMBER";
    public static final String COUNTRYCODE_ATTRIBUTE = "COUNTRYCODE";
    public static final String PREFIX_ATTRIBUTE = "PREFIX";
    public static final String NUMBER_ATTRIBUTE = "NUMBER";
    public static final String DIRECTACCESS_ATTRIBUTE = "DIRECTACCESS";

    // Supplies the phone-specific definition, bound to the given session controller.
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new D4wAddressPhoneClientBeanDefinition(sessionController);
    }

    public void setType(String parameter) throws Exception {
        setAttribute(TYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(parameter));
    }

    // Stored as a boolean attribute value and read back with getBoolean in getDefaultNumber.
    public void setDefaultNumber(boolean parameter) throws Exception {
        setAttribute(DEFAULTNUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(parameter));
    }

    public void setCountryCode(String parameter) throws Exception {
        setAttribute(COUNTRYCODE_ATTRIBUTE, AttributeValue.newAttributeValueObject(parameter));
    }

    public void setPrefix(String parameter) throws Exception {
        setAttribute(PREFIX_ATTRIBUTE, AttributeValue.newAttributeValueObject(parameter));
    }

    public void setNumber(String parameter) throws Exception {
        setAttribute(NUMBER_ATTRIBUTE, AttributeValue.newAttributeValueObject(parameter));
    }

    public void setDirectAccess(String parameter) throws Exception {
        setAttribute(DIRECTACCESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(parameter));
    }

    @ObjDocAttribute("")
    public String getType() throws Exception {
        return this.getAttribute(TYPE_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get default number")
    public boolean getDefaultNumber() throws Exception {
        return this.getAttribute(DEFAULTNUMBER_ATTRIBUTE).getBoolean();
    }

    @ObjDocAttribute("get country code")
    public String getCountryCode() throws Exception {
        return this.getAttribute(COUNTRYCODE_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get prefix")
    public String getPrefix() throws Exception {
        return this.getAttribute(PREFIX_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get number")
    public String getNumber() throws Exception {
        return this.getAttribute(NUMBER_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("get complete number")
    public String getCompleteNumber() throws Exception {
        // Example: country code "+49", prefix "30", number "12345", direct access "67" gives
        // "(+49) 30-12345-67"; the parts are not trimmed or null-checked here, so Java
        // concatenation writes a null part as the text "null".
        String completeNumber = "(" + getCountryCode() + ") " + getPrefix() + "-" + getNumber();
        String directAccess = getDirectAccess();
        // The hyphen and direct access are added only when direct access is non-null and
        // non-empty; otherwise the result ends after the number.
        if (directAccess != null && !directAccess.equals("")) {
            completeNumber += "-" + directAccess;
        }
        return completeNumber;
    }

    @ObjDocAttribute("get direct access")
    public String getDirectAccess() throws Exception {
        return this.getAttribute(DIRECTACCESS_ATTRIBUTE).getString();
    }

    @ObjDocAttribute("Getter for property readOnly.")
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @ObjDocAttribute("Return the Container from this Object")
    public D4wAddressContainerClientBean getMyContainer() throws Exception {
        D4wAddressContainerClientBean container = null;
        // Asks for objects on the left side of D4WADDRESSPHONERELATION links that point at this
        // phone; a container is expected among them.
        GlobalObjectClientBean[] relObjects = this
                .getLeftwardRelationObjects(D4wAddressPhoneRelationClientBean.CLASS_NAME);
        if (relObjects != null) {
            int len = relObjects.length;
            if (len > 0) {
                // The first element that is a container wins and the loop stops; if none matches,
                // or the array is null or empty, null is returned.
                for (int i = 0; i < len; i++) {
                    if (relObjects[i] != null && relObjects[i] instanceof D4wAddressContainerClientBean) {
                        container = (D4wAddressContainerClientBean) relObjects[i];
                        break;
                    }
                }
            }
        }
        return container;
    }

    /**
     * Phone entries deliver no text index content, only an empty NOTEXTINDEXINFORMATION tag
     */
    @ObjDocAttribute("generate a XML from this Object, that is parseable for the Textindex<br />globalObjectOnly = true Only this object = false and SubObjects")
    public String getParseableForIndexXml() throws Exception {

        // The XML is only the parsed-XML header from RoiProperties followed by an empty
        // NOTEXTINDEXINFORMATION element, whatever the attribute values are.
        StringBuffer sb = new StringBuffer();
        RoiProperties rp = new RoiProperties();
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

    /**
     * delivers the full number of country code, prefix, number and direct access, with "+" replaced by "00"
     */
    public String getFullNumber() throws Exception {
        // Null parts stay empty strings and the rest are trimmed; direct access is appended to the
        // number with no separator. Example: " +49 ", "30", "12345", "67" gives "+49301234567",
        // then "0049301234567".
        String countryCode = "";
        String prefix = "";
        String number = "";

        String result = "";

        if (getCountryCode() != null) {
            countryCode = getCountryCode().trim();
        }

        if (getPrefix() != null) {
            prefix = getPrefix().trim();
        }

        if (getNumber() != null) {
            number = getNumber().trim();

        }
        if (getDirectAccess() != null) {
            number += getDirectAccess().trim();
        }

        result = countryCode + prefix + number;

        // The pattern is escaped because "+" is a regex quantifier in replaceAll; every "+"
        // anywhere in the joined string is replaced, not only a leading one.
        result = result.replaceAll("\\+", "00");

        return result;
    }

    @Override
    public String getXml(boolean withEndtag) throws Exception {
        StringBuffer sb = new StringBuffer();
        // The inherited XML is requested without its end tag so FULLNUMBER can be added inside the
        // same element before the end tag is appended below.
        sb.append(super.getXml(false));

        sb.append("<FULLNUMBER>");

        // Repeats the getFullNumber computation inline, so the XML value and getFullNumber agree
        // only while both copies stay identical.
        String countryCode = "";
        String prefix = "";
        String number = "";

        String result = "";

        if (getCountryCode() != null) {
            countryCode = getCountryCode().trim();
        }

        if (getPrefix() != null) {
            prefix = getPrefix().trim();
        }

        if (getNumber() != null) {
            number = getNumber().trim();

        }

        if (getDirectAccess() != null) {
            number += getDirectAccess().trim();
        }

        result = countryCode + prefix + number;

        result = result.replaceAll("\\+", "00");

        sb.append(result);

        sb.append("</FULLNUMBER>");

        if (withEndtag) {
            sb.append(this.getXMLEndTag(sessionController));
        }
        return sb.toString();
    }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition definition) throws Exception {
        // Reports the not-allowed error with code 20 through ExceptionUtils; if that call returns,
        // the caller gets null instead of a copy.
        ExceptionUtils.handleException("'copy' is not allowed in D4wAddressPhone.",
                "valdator.roi.remote.exception.NotAllowed", 20);
        return null;
    }

    // Returns false, telling the indexing side not to include ACL information for phone entries.
    public boolean takeAclInfoIntoIndex() {
        return false;
    }
}
