/*
 * Wraps an address info object that holds a job title string and an integer activity rate as
 * attributes. getMyContainer finds the owning address container through a joined search on the
 * container's D4WADDRESSINFO attribute. The index XML is only an empty marker element,
 * fillIndexAttributes and takeAclInfoIntoIndex answer false, and copying is refused.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc (
	groups = ObjDoc.Group.D4WADDRESS,
	description = "Client Bean for the D4wAddressInfo Class"
	)
public class D4wAddressInfoClientBean extends GlobalObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSINFO";

	public static final String  JOBTITLE_ATTRIBUTE = "JOBTITLE";
	public static final String  ACTIVITYRATE_ATTRIBUTE = "ACTIVITYRATE";

	//generate a new definition
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressInfoClientBeanDefinition(sessionController);
	}

	// Attributes
	public void setJobTitle(String value) throws Exception{
		setAttribute(JOBTITLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setActivityRate(int value) throws Exception{
		setAttribute(ACTIVITYRATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	@ObjDocAttribute(value = "get job title")
	public String getJobTitle() throws Exception{
		return  getAttribute(JOBTITLE_ATTRIBUTE).getString() ;
	}
	@ObjDocAttribute(value = "get activity rate")
	public int getActivityRate() throws Exception{
		// Read with getInteger from the stored attribute; the rate is a plain int, and nothing
		// here checks its range.
		return  getAttribute(ACTIVITYRATE_ATTRIBUTE).getInteger() ;
	}

	@ObjDocAttribute(value = "Return the Container from this Object")
	public D4wAddressContainerClientBean getMyContainer() throws Exception {
		D4wAddressContainerClientBean container = null;
		try
		{
			GlobalObjectClientBean ioRet[] = null;

			// The search joins the generic global object class to the container class and matches
			// containers whose D4WADDRESSINFO attribute equals this bean; results are read as
			// global objects.
			SearchClass sc = new SearchClass(sessionController);
			sc.setBindOn();
			sc.setClassname(new String[]{GlobalObjectClientBean.CLASS_NAME, D4wAddressContainerClientBean.CLASS_NAME});
			sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, D4wAddressContainerClientBean.CLASS_NAME, null);
			sc.setAttributeEQUAL(D4wAddressContainerClientBean.CLASS_NAME, "D4WADDRESSINFO", this, false);
			sc.setSearchClauseAND();
			sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
			ioRet =  sc.getItems();
			sc.closeSearch();

			if (ioRet!=null){
				// convert the result array to the container type
				JavaUtil ju  = new JavaUtil();
				// Converts the result to a container array and keeps only the first element; if
				// several containers match, the rest are ignored.
				container =
					((D4wAddressContainerClientBean[])ju.convertArray(
							ioRet,
							D4wAddressContainerClientBean.class.getName() ))[0];
			}
		}
		catch (Exception e) {
			// Any failure, from the search or from the conversion, goes to ExceptionUtils; if that
			// returns, the method yields null.
			ExceptionUtils.handleException(e);
		}
		return container;
	}

	@ObjDocAttribute(value = "generate a XML from this Object, that is parseable for the Textindex<br />" +
	"globalObjectOnly = true Only this object = false and SubObjects")
	public String getParseableForIndexXml() throws Exception
	{
		// Same output as the other address beans: header, an empty NOTEXTINDEXINFORMATION element
		// and newlines, so neither job title nor rate reaches the text index.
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
				"'copy' is not allowed in D4wAddressInfo.",
				"valdator.roi.remote.exception.NotAllowed",
				20);
		return null;
	}

	public boolean takeAclInfoIntoIndex() {
		return false;
	}
}
