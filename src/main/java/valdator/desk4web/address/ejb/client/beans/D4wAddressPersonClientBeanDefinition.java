/*
 * Collects attribute values for a D4wAddressPerson on a FileObjectClientBeanDefinition;
 * D4wAddressPersonClientBean.getNewDefinition creates it from a session controller. Each setter
 * wraps its value with AttributeValue.newAttributeValueObject and stores it under the same
 * attribute-name constant that the bean's getters read. The class name comes from the bean unless
 * the second constructor supplies another one.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressPersonClientBeanDefinition
	extends FileObjectClientBeanDefinition
	implements Serializable {

	
	public D4wAddressPersonClientBeanDefinition(
		SessionController sessionController)
		throws Exception {
		// Uses the bean's CLASS_NAME, so a definition built here and one built by getNewDefinition
		// name the same class.
		super(sessionController, D4wAddressPersonClientBean.CLASS_NAME);
	}

    /**
     * Always returns false, the same as the bean, so no character check rejects values set through
     * this definition.
     */
    public boolean checkForNotAllowedChars() {
        return false;
    }
	
	// Only if it needs to have a different name than the normal one
	public D4wAddressPersonClientBeanDefinition(SessionController sessionController, String className)
        throws Exception {
        // Passes the caller's class name through unchanged; the setters below still write the
        // person attribute names whatever class name is given.
        super(sessionController, className);
    }
	
    /*******************************************************
     * ************** ATTRIBUTE SETTER ********************
     * *****************************************************/
    /**
     * Attribute GivenName for persons
     */
    public void setGivenName(java.lang.String value) throws Exception {
        // The key comes from the bean's constant, so a value set here is the one getGivenName
        // reads back; renaming the key in only one place would split them.
        setAttribute(D4wAddressPersonClientBean.GIVENNAME_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Family name of a person
     */
    public void setFamilyName(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.FAMILYNAME_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Maiden name of a woman
     */
    public void setMaidenName(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.MAIDENNAME_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Place of birth
     */
    public void setPlaceOfBirth(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.PLACEOFBIRTH_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Family status
     */
    public void setFamilyStatus(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.FAMILYSTATUS_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Title
     */
    public void setTitle(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.TITLE_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Sex
     */
    public void setSex(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.SEX_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Date of birth
     */
    public void setDateOfBirth(java.util.Date value) throws Exception {
        // This is the only setter that takes a Date; the bean reads it back with getDate rather
        // than getString.
        setAttribute(D4wAddressPersonClientBean.DATEOFBIRTH_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * WelcomeMessage
     */
    public void setWelcomeMessage(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.WELCOMEMESSAGE_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }

    /**
     * Salutation
     */
    public void setSalutation(java.lang.String value) throws Exception {
        setAttribute(D4wAddressPersonClientBean.SALUTATION_ATTRIBUTE, AttributeValue
                .newAttributeValueObject(value));
    }


}
