/*
 * Wraps an address link object with a stored boolean default-link flag and an unstored readOnly
 * flag. getMyContainer walks the objects on the left side of D4WADDRESSLINKRELATION relations and
 * returns the first one that is an address container. As with the other address beans, the index
 * XML is an empty marker, the index and ACL hooks answer false, and copy is refused.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkObjectClientBean;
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
	description = "Client Bean for the D4wAddressLink Class"
	)
public class D4wAddressLinkClientBean extends LinkObjectClientBean implements Serializable
{
	// Kept only in this bean instance and never written through setAttribute; it defaults to
	// false, and as a non-transient field it travels with the serialized bean.
	private boolean readOnly = false;

	public static String CLASS_NAME = "D4WADDRESSLINK";

	public static final String DEFAULTLINK_ATTRIBUTE = "DEFAULTLINK";

	//generate a new definition
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressLinkClientBeanDefinition(sessionController);
	}

	public void setDefaultLink(boolean value) throws Exception{
		setAttribute(DEFAULTLINK_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	@ObjDocAttribute(value = "the default link")
	public boolean getDefaultLink() throws Exception{
		return getAttribute(DEFAULTLINK_ATTRIBUTE).getBoolean();
	}
	
	/**
	 * Return the Container from this Object
	 * @return Container
	 * @throws Exception
	 */
	@ObjDocAttribute(value ="Return the Container from this Object")
	public D4wAddressContainerClientBean getMyContainer() throws Exception {
		D4wAddressContainerClientBean container = null;
		// Left-side objects of this link's D4WADDRESSLINKRELATION relations; the checks below
		// handle both a null array and null entries.
		GlobalObjectClientBean relObjects[] = getLeftwardRelationObjects(D4wAddressLinkRelationClientBean.CLASS_NAME);
		if (relObjects!=null){
			int len = relObjects.length;
			if (len>0){
				for (int i=0 ; i<len ; i++){
					if (relObjects[i]!=null){
						// Entries that are not containers are skipped; for example, with [note,
						// container A, container B] the loop returns A.
						if (relObjects[i] instanceof D4wAddressContainerClientBean){
							container = (D4wAddressContainerClientBean)relObjects[i];
							break;
						}
					}
				}
			}
		}
		
		// Null when no address container is found on the left side.
		return container;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	@ObjDocAttribute(value = "generate a XML from this Object, that is parseable for the Textindex" +
			" globalObjectOnly = true Only this object = false and SubObjects")
	public String getParseableForIndexXml() throws Exception
	{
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
		// Copy is reported as not allowed; null is returned only if handleException does not
		// throw.
		ExceptionUtils.handleException(
				"'copy' is not allowed in D4wAddressLink.",
				"valdator.roi.remote.exception.NotAllowed",
				20);
		return null;
	}


	public boolean takeAclInfoIntoIndex() {
		return false;
	}
}
