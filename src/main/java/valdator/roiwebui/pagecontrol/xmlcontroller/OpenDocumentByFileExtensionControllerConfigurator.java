package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.OpenDocumentByFileExtensionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the OpenDocumentByFileExtensionController elements: &lt;OpenDocumentByFileExtensionController&gt;
 * &lt;Extension&gt;pdf&lt;/Extension&gt;&lt;ParameterIdentifier/&gt;&lt;/OpenDocumentByFileExtensionController&gt;: the
 * ParameterController entry that opens documents by their file name's extension.
 */
public class OpenDocumentByFileExtensionControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public OpenDocumentByFileExtensionControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public OpenDocumentByFileExtensionControllerConfigurator(HttpServletRequest request) throws Exception
	{
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null)
		{
			actualMandator = webContext.getLocale().getVariant();
			if (actualMandator == null)
				actualMandator = "";
		}
	}

	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception
	{
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parse(xmlDoc);
	}

	private void parse(Node subNode)
	{
		XMLUtils xu = new XMLUtils();
		OpenDocumentByFileExtensionControlBean controlBean = new OpenDocumentByFileExtensionControlBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Extension"))
				controlBean.setExtension(xu.getValueFromNode(xmeSub).toLowerCase());
			else if (xmeSub.getNodeName().equals("ParameterIdentifier"))
				controlBean.setParameterIdentifier(xu.getValueFromNode(xmeSub));
		}
		xmlController.saveConfig("OpenDocumentByFileExtensionController", mandatorIdent, controlBean.getExtension(), controlBean, isStatic);
	}

	/**
	 * The entry of the document name's extension ("Report.PDF" -> "pdf"); null without one.
	 */
	public OpenDocumentByFileExtensionControlBean getOpenDocumentByFileExtensionControlBean(String docName)
	{
		if (docName == null || docName.lastIndexOf(".") == -1)
			return null;
		String extension = docName.substring(docName.lastIndexOf(".") + 1).toLowerCase();
		return (OpenDocumentByFileExtensionControlBean) xmlController.getConfig("OpenDocumentByFileExtensionController", actualMandator, extension, isStatic);
	}

	public void performPostTask()
	{
	}
}
