/*
 * Wraps an address image file object with one boolean default-image flag stored as an attribute
 * under DEFAULTIMAGE. New definitions come from D4wAddressImageClientBeanDefinition, and copying
 * is refused. The indexing, history and download-quota hooks all answer false, and the index XML
 * carries only an empty marker element.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc (
	groups = ObjDoc.Group.D4WADDRESS,
	description = "Client Bean for the D4wAddressImage Class"
	)
public class D4wAddressImageClientBean extends FileObjectClientBean implements Serializable
{
	// Class name that D4wAddressImageClientBeanDefinition's one-argument constructor passes to its
	// superclass.
	public static String CLASS_NAME = "D4WADDRESSIMAGE";
	
	public static final String DEFAULTIMAGE_ATTRIBUTE = "DEFAULTIMAGE";

	public void setDefaultImage(boolean value) throws Exception{
		// Stored through the generic attribute map; getDefaultImage reads the same key back with
		// getBoolean.
		setAttribute(DEFAULTIMAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	@ObjDocAttribute(value = "the default image" )
	public boolean getDefaultImage() throws Exception{
		return getAttribute(DEFAULTIMAGE_ATTRIBUTE).getBoolean();
	}

	//generate a new definition
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressImageClientBeanDefinition(sessionController);
	}
	
	@ObjDocAttribute(value = "generate a XML from this Object, that is parseable for the Textindex<br />" +
			"globalObjectOnly = true Only this object = false and SubObjects")
	public String getParseableForIndexXml() throws Exception
	{
		// Built from the shared parsed-XML header, a newline, an empty NOTEXTINDEXINFORMATION
		// element and a trailing newline, so image content adds no text to the index.
		StringBuffer sb = new StringBuffer();
		RoiProperties rp = new RoiProperties();
		sb.append(rp.getXMLHeaderForParsedXML());
		sb.append("\n");
		sb.append("<NOTEXTINDEXINFORMATION>");
		sb.append("</NOTEXTINDEXINFORMATION>");
		sb.append("\n");	
		return sb.toString();
	}

	public boolean fillIndexAttributes(){
		return false;
	}
	
	public SuperObjectClientBean copy(SuperObjectClientBeanDefinition def) throws Exception {
		// Copy is reported as not allowed through ExceptionUtils; the null below is returned only
		// if handleException comes back without throwing.
		ExceptionUtils.handleException(
				"'copy' is not allowed for D4wAddressImage",
				"valdator.roi.remote.exception.NotAllowed",
				20);
		return null;
	}

	public boolean takeAclInfoIntoIndex() {
		return false;
	}

	public boolean shouldMakeHistory() {
		return false;
	}

	public boolean countDownloadQuota() {
		return false;
	}

}
