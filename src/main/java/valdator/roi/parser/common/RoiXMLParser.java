package valdator.roi.parser.common;

import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an ObjectList XML (from a file, a stream or a string) into a tree of ParserObjects, which
 * CreateRoiObjectsFromParseObject turns into objects of the repository.
 */
public class RoiXMLParser
{
	private SessionController sessionController = null;
	private InputSource inputSource = null;
	private InputStream inputStream = null;

	public RoiXMLParser(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	public void setDocument(String path) throws Exception
	{
		setDocument(new File(path));
	}

	public void setDocument(File file) throws Exception
	{
		inputStream = new FileInputStream(file);
		inputSource = new InputSource(inputStream);
		inputSource.setSystemId(file.toURI().toString());
	}

	/**
	 * the stream is read with the encoding its XML declaration names
	 */
	public void setDocument(InputStream is)
	{
		inputStream = null;
		inputSource = new InputSource(is);
	}

	public void setXmlString(String xml)
	{
		inputStream = null;
		inputSource = new InputSource(new StringReader(xml));
	}

	public ParserObject parse() throws Exception
	{
		return parse(null);
	}

	/**
	 * @param replaceAttributes values (by attribute name, e.g. NAME, DESCRIPTION) replacing those of
	 *           the same attributes of the objects of the list
	 */
	public ParserObject parse(Hashtable replaceAttributes) throws Exception
	{
		if (inputSource == null)
		{
			throw new Exception("No document to parse");
		}
		Document document;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			factory.setIgnoringComments(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inputSource);
		}
		finally
		{
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		}
		ParserObject root = toParserObject(document.getDocumentElement());

		if (replaceAttributes != null)
		{
			for (int i = 0, len = root.getChildren().size(); i < len; i++)
			{
				ParserObject object = (ParserObject) root.getChildren().get(i);
				Enumeration en = replaceAttributes.keys();
				while (en.hasMoreElements())
				{
					String key = (String) en.nextElement();
					ParserObject attribute = object.getChild(key);
					if (attribute != null)
					{
						attribute.setValue((String) replaceAttributes.get(key));
					}
				}
			}
		}
		return root;
	}

	private ParserObject toParserObject(Element element)
	{
		ParserObject po = new ParserObject(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0, len = attributes.getLength(); i < len; i++)
		{
			Node attribute = attributes.item(i);
			po.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		}
		StringBuffer text = new StringBuffer();
		boolean hasText = false;
		NodeList nodes = element.getChildNodes();
		for (int i = 0, len = nodes.getLength(); i < len; i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				po.addChild(toParserObject((Element) node));
			}
			else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(node.getNodeValue());
				hasText = true;
			}
		}
		if (hasText)
		{
			po.setValue(text.toString());
		}
		return po;
	}
}
