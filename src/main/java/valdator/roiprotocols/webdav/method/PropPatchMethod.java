package valdator.roiprotocols.webdav.method;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavSession;
import valdator.roiprotocols.webdav.common.WebDavStatus;
import valdator.roiprotocols.webdav.common.WebDavXMLWriter;
import valdator.roiprotocols.webdav.handler.GlobalObjectProperty;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the PROPPATCH method: the properties set or removed are kept as extended attributes
 * of the object, named "<namespace>_NS_<name>" with "_C_" for ':' (the names PROPFIND reads
 * back), and the answer is a multistatus with one propstat per property.
 */
public class PropPatchMethod extends AbstractWebDavMethod {

	public PropPatchMethod() {
		methodName = "WebDAV PROPPATCH ";
	}

	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException {
		try {
			super.run(webDavSession, req, resp);

			String fullPath = getFullPath();
			GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);
			if (clientBean == null) {
				throw new WebDavException(HttpServletResponse.SC_NOT_FOUND);
			}
			checkLock(req, clientBean, fullPath);

			List<GlobalObjectProperty> properties = new ArrayList<GlobalObjectProperty>();
			if (req.getContentLength() != 0) {
				Document d;
				try {
					d = new XMLUtils().parseXML(new String(req.getInputStream().readAllBytes(), "UTF-8"), true);
				} catch (Exception e) {
					throw new WebDavException(HttpServletResponse.SC_BAD_REQUEST, "Unable to parse the request body.");
				}
				readProperties(d.getDocumentElement(), properties);
			}

			// set and remove in the order given, stored together
			for (GlobalObjectProperty property : properties) {
				String key = property.getNamespace().replace(":", SUBSTITUTION_COLON) + SUBSTITUTION_NS_SEPARATOR
						+ property.getName().replace(":", SUBSTITUTION_COLON);
				if (property.getType() == GlobalObjectProperty.PROPERTY_TO_SET) {
					clientBean.setExtendedAttribute(key, property.getValue());
				} else {
					clientBean.setExtendedAttribute(key, null);
				}
			}
			if (properties.size() > 0) {
				clientBean.saveExtendedAttributes();
			}

			WebDavFormater wdf = new WebDavFormater();
			WebDavXMLWriter wdmsw = new WebDavXMLWriter(resp);
			wdmsw.startMultiStatus();
			wdmsw.writeStartEndTag("response", "", WebDavXMLWriter.OPENING);
			wdmsw.writeTag("href", wdf.getRequestHost(req) + wdf.encode(getServletFullPath(fullPath)));
			wdmsw.writeStartEndTag("propstat", "", WebDavXMLWriter.OPENING);
			wdmsw.writeStartEndTag("prop", "", WebDavXMLWriter.OPENING);
			for (GlobalObjectProperty property : properties) {
				wdmsw.write("<p:" + property.getName() + " xmlns:p=\"" + property.getNamespace() + "\"/>\n");
			}
			wdmsw.writeStartEndTag("prop", "", WebDavXMLWriter.CLOSING);
			wdmsw.writeTag("status", "HTTP/1.1 200 " + WebDavStatus.getStatusText(200));
			wdmsw.writeStartEndTag("propstat", "", WebDavXMLWriter.CLOSING);
			wdmsw.writeStartEndTag("response", "", WebDavXMLWriter.CLOSING);
			wdmsw.endMultiStatus();
		} catch (Exception e) {
			if (e instanceof WebDavException) {
				throw (WebDavException) e;
			}
			System.out.println(methodName + "Error");
			e.printStackTrace(System.out);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Collects the properties of the set and remove elements of a propertyupdate.
	 */
	private void readProperties(Element propertyUpdate, List<GlobalObjectProperty> properties) {
		NodeList actions = propertyUpdate.getChildNodes();
		for (int i = 0; i < actions.getLength(); i++) {
			Node action = actions.item(i);
			if (action.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String actionName = localName(action);
			int type;
			if (actionName.equals("set")) {
				type = GlobalObjectProperty.PROPERTY_TO_SET;
			} else if (actionName.equals("remove")) {
				type = GlobalObjectProperty.PROPERTY_TO_REMOVE;
			} else {
				continue;
			}
			NodeList props = action.getChildNodes();
			for (int j = 0; j < props.getLength(); j++) {
				Node prop = props.item(j);
				if (prop.getNodeType() != Node.ELEMENT_NODE || !localName(prop).equals("prop")) {
					continue;
				}
				NodeList values = prop.getChildNodes();
				for (int k = 0; k < values.getLength(); k++) {
					Node value = values.item(k);
					if (value.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String namespace = value.getNamespaceURI() != null ? value.getNamespaceURI() : "";
					properties.add(new GlobalObjectProperty(namespace, localName(value), value.getTextContent(), type,
							HttpServletResponse.SC_OK));
				}
			}
		}
	}

	private String localName(Node node) {
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}
}
