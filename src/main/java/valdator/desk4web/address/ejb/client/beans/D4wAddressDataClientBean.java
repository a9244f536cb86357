/*
 * Client-side bean for one address record. Fourteen string attributes (type, three street lines,
 * three house numbers, zip, city, state, country and the three post-box fields) are kept in the
 * inherited attribute map under the key constants. Each setter wraps its value in an
 * AttributeValue, and each getter reads it back with getString. A separate readOnly flag lives in
 * a plain field. getMyContainer follows leftward D4WADDRESSDATARELATION links to the owning
 * container. The text-index hooks return an empty marker document and false, and copy is handed to
 * the exception handler instead of producing a copy.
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

@ObjDoc(groups = { ObjDoc.Group.D4WADDRESS }, description = "Client Bean for the D4wAddressData Class")
public class D4wAddressDataClientBean extends GlobalObjectClientBean implements Serializable {
    // Held as an ordinary instance field rather than in the attribute map, so setAttribute and
    // getAttribute never see it; since it is not transient, it is serialized with the bean.
    private boolean readOnly = false;

    // Type name this bean reports; getMyContainer filters relations by the relation bean's
    // CLASS_NAME, not by this one.
    public static String CLASS_NAME                  = "D4WADDRESSDATA";
    // Attribute keys shared by the setters and getters below; a getter reads the same slot its
    // setter writes only because both use the same constant.
    public static final String TYPE_ATTRIBUTE        = "TYPE";
    public static final String STREET1_ATTRIBUTE     = "STREET1";
    public static final String STREET2_ATTRIBUTE     = "STREET2";
    public static final String STREET3_ATTRIBUTE     = "STREET3";
    public static final String ZIP_ATTRIBUTE         = "ZIP";
    public static final String CITY_ATTRIBUTE        = "CITY";
    public static final String STATE_ATTRIBUTE       = "STATE";
    public static final String COUNTRY_ATTRIBUTE     = "COUNTRY";
    public static final String POSTBOX_ATTRIBUTE     = "POSTBOX";
    public static final String ZIPPOSTBOX_ATTRIBUTE  = "ZIPPOSTBOX";
    public static final String CITYPOSTBOX_ATTRIBUTE = "CITYPOSTBOX";
    public static final String HOUSENUMBER1_ATTRIBUTE = "HOUSENUMBER1";
    public static final String HOUSENUMBER2_ATTRIBUTE = "HOUSENUMBER2";
    public static final String HOUSENUMBER3_ATTRIBUTE = "HOUSENUMBER3";

    // Each call builds a fresh D4wAddressDataClientBeanDefinition bound to the given session
    // controller.
    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController)
            throws Exception {
        return new D4wAddressDataClientBeanDefinition(sessionController);
    }

    // All setters follow one pattern: wrap the string with AttributeValue.newAttributeValueObject,
    // then store it under its key constant.
    public void setType(String value) throws Exception {
      setAttribute(TYPE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setStreet1(String value) throws Exception {
      setAttribute(STREET1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setStreet2(String value) throws Exception {
      setAttribute(STREET2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setStreet3(String value) throws Exception {
      setAttribute(STREET3_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setZip(String value) throws Exception {
      setAttribute(ZIP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setCity(String value) throws Exception {
      setAttribute(CITY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setState(String value) throws Exception {
      setAttribute(STATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setCountry(String value) throws Exception {
      setAttribute(COUNTRY_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setPostBox(String value) throws Exception {
      setAttribute(POSTBOX_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setZipPostBox(String value) throws Exception {
      setAttribute(ZIPPOSTBOX_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setCityPostBox(String value) throws Exception {
      setAttribute(CITYPOSTBOX_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setHouseNumber1(String value) throws Exception {
      setAttribute(HOUSENUMBER1_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setHouseNumber2(String value) throws Exception {
      setAttribute(HOUSENUMBER2_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }
    public void setHouseNumber3(String value) throws Exception {
      setAttribute(HOUSENUMBER3_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    // Getters fetch the AttributeValue stored under the matching key and convert it with
    // getString.
    @ObjDocAttribute("the type")
    public String getType() throws Exception {
      return getAttribute(TYPE_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("first street")
    public String getStreet1() throws Exception {
      return getAttribute(STREET1_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("second street")
    public String getStreet2() throws Exception {
      return getAttribute(STREET2_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("thrid street")
    public String getStreet3() throws Exception {
      return getAttribute(STREET3_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("zip code")
    public String getZip() throws Exception {
      return getAttribute(ZIP_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the city")
    public String getCity() throws Exception {
      return getAttribute(CITY_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("state")
    public String getState() throws Exception {
      return getAttribute(STATE_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the country")
    public String getCountry() throws Exception {
      return getAttribute(COUNTRY_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the post box")
    public String getPostBox() throws Exception {
      return getAttribute(POSTBOX_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the zip post box")
    public String getZipPostBox() throws Exception {
      return getAttribute(ZIPPOSTBOX_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the city post box")
    public String getCityPostBox() throws Exception {
      return getAttribute(CITYPOSTBOX_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the first house number")
    public String getHouseNumber1() throws Exception {
      return getAttribute(HOUSENUMBER1_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the second house number")
    public String getHouseNumber2() throws Exception {
      return getAttribute(HOUSENUMBER2_ATTRIBUTE).getString();
    }
    @ObjDocAttribute("the third house number")
    public String getHouseNumber3() throws Exception {
      return getAttribute(HOUSENUMBER3_ATTRIBUTE).getString();
    }


    // Returns only the local flag; no attribute lookup is involved.
    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    @ObjDocAttribute(value="the Container from this Object")
    public D4wAddressContainerClientBean getMyContainer() throws Exception {
        D4wAddressContainerClientBean container = null;
        // Only relations of class D4WADDRESSDATARELATION pointing at this object are inspected,
        // and the first element that is a D4wAddressContainerClientBean wins.
        GlobalObjectClientBean[] relObjects = this.getLeftwardRelationObjects(D4wAddressDataRelationClientBean.CLASS_NAME);

        // A null array, an empty array, or an array holding no container bean all leave container
        // null, so callers must handle a null result.
        if (relObjects != null) {
            int len = relObjects.length;

            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Null entries and non-container objects are skipped; for example, [null,
                    // folderBean, containerA, containerB] yields containerA.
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

        // The result is the parsed-XML header from RoiProperties, a newline, an empty
        // NOTEXTINDEXINFORMATION element and a trailing newline; no attribute of this object is
        // written into it.
        sb.append(rp.getXMLHeaderForParsedXML());
        sb.append("\n");
        sb.append("<NOTEXTINDEXINFORMATION>");
        sb.append("</NOTEXTINDEXINFORMATION>");
        sb.append("\n");

        return sb.toString();
    }

    // Constant false; no attributes are examined.
    public boolean fillIndexAttributes() {
        return false;
    }

    public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
        // Passes a message, the exception class name and the number 20 to ExceptionUtils; the null
        // below is returned only if that call comes back without throwing.
        ExceptionUtils.handleException(
                "'copy' is not allowed in D4wAddressData.",
                "valdator.roi.remote.exception.NotAllowed",
                20);
        return null;
    }

    // Constant false, regardless of the object's ACLs.
    public boolean takeAclInfoIntoIndex()
    {
        return false;
    }
}
