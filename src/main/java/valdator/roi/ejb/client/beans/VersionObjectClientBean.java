/*
 * Typed access to the VERSIONOBJECT attributes MODUL, VERSION, APPLICATIONVERSION, LICENSE,
 * KEYINFO and MODULINFO. Each setter wraps its value with AttributeValue.newAttributeValueObject
 * and stores it through the inherited setAttribute. Each getter reads the value back through
 * getAttribute under the same constant, so setters and getters must share these names. The class
 * also reports a fixed audit action and declares itself not backend supported.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * VersionObject ClientBean
 */
@ObjDoc(groups = {ObjDoc.Group.ADMINISTRATION}, description = "Client Bean for the VersionObject Class")
public class VersionObjectClientBean extends GlobalObjectClientBean implements Serializable {

	public static String CLASS_NAME = "VERSIONOBJECT";

	// attributes
	public static final String MODUL_ATTRIBUTE = "MODUL";
	public static final String VERSION_ATTRIBUTE = "VERSION";
	public static final String APPLICATIONVERSION_ATTRIBUTE = "APPLICATIONVERSION";
	public static final String LICENSE_ATTRIBUTE = "LICENSE";
	public static final String KEYINFO_ATTRIBUTE = "KEYINFO";
	public static final String MODULINFO_ATTRIBUTE = "MODULINFO";

	// init
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(
			SessionController sessionController) throws Exception {
		// Each call returns a fresh VersionObjectClientBeanDefinition bound to the given session
		// controller.
		return new VersionObjectClientBeanDefinition(sessionController);
	}

	// set attributes
	public void setModul(String value) throws Exception {
		this.setAttribute(MODUL_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setVersion(String value) throws Exception {
		this.setAttribute(VERSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setApplicationVersion(String value) throws Exception {
		this.setAttribute(APPLICATIONVERSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLicense(String value) throws Exception {
		this.setAttribute(LICENSE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setKeyInfo(String value) throws Exception {
		this.setAttribute(KEYINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	// MODULINFO is the only multi-valued attribute here and is stored from a String array rather
	// than a single string.
	public void setModulInfo(String[] value) throws Exception {
		this.setAttribute(MODULINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	// get attributes
	@ObjDocAttribute(value = "the modul")
	public String getModul() throws Exception {
		// Reads the stored value as a single string; the getters for VERSION, APPLICATIONVERSION,
		// LICENSE and KEYINFO work the same way.
		return this.getAttribute(MODUL_ATTRIBUTE).getString();
	}

	@ObjDocAttribute(value = "the version")
	public String getVersion() throws Exception {
		return this.getAttribute(VERSION_ATTRIBUTE).getString();
	}

	@ObjDocAttribute(value = "the application version")
	public String getApplicationVersion() throws Exception {
		return this.getAttribute(APPLICATIONVERSION_ATTRIBUTE).getString();
	}

	@ObjDocAttribute(value = "the license")
	public String getLicense() throws Exception {
		return this.getAttribute(LICENSE_ATTRIBUTE).getString();
	}

	public String getKeyInfo() throws Exception {
		return this.getAttribute(KEYINFO_ATTRIBUTE).getString();
	}

	public String[] getModulInfo() throws Exception {
		// Unlike the single-string getters, converting to a String array needs the inherited
		// sessionController.
		return this.getAttribute(MODULINFO_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	@Override
	public int makeAuditEntry() {
		// Every instance reports AuditUtil.ACTION_EXT_NOT_FOR_SYNC as its audit action in place of
		// the inherited choice.
		return AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
	}
	
	/* (non-Javadoc)
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#backendSupported()
	 */
	@Override
	public boolean backendSupported() {
		// Always false for this class, whatever the superclass would return.
		return false;
	}

}
