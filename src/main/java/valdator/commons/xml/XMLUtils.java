package valdator.commons.xml;

import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers: parsing, values and attributes of nodes.
 */
public class XMLUtils
{
  public XMLUtils()
  {
  }

  public Document parseXML(String xml) throws Exception
  {
    return parseXML(new StringReader(xml), false);
  }

  /**
   * @param namespaceAware parse with namespaces
   */
  public Document parseXML(String xml, boolean namespaceAware) throws Exception
  {
    return parseXML(new StringReader(xml), namespaceAware);
  }

  public Document parseXML(Reader reader) throws Exception
  {
    return parseXML(reader, false);
  }

  private Document parseXML(Reader reader, boolean namespaceAware) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(namespaceAware);
    factory.setValidating(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.parse(new InputSource(reader));
  }

  /**
   * The text of the node (its text and CDATA children), trimmed; null if it has none. Where the
   * node holds a CDATA section, text around it that is only white space is formatting and left
   * out.
   */
  public String getValueFromNode(Node node)
  {
    String value = getValueFromNodeParsed(node);
    return value == null ? null : value.trim();
  }

  /**
   * The text of the node (its text and CDATA children) as parsed, not trimmed; null if it has
   * none. Where the node holds a CDATA section, text around it that is only white space is
   * formatting and left out.
   */
  public String getValueFromNodeParsed(Node node)
  {
    NodeList children = node.getChildNodes();
    int len = children.getLength();
    boolean hasCData = false;
    for (int i = 0; i < len; i++)
    {
      if (children.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
        hasCData = true;
    }
    StringBuilder sb = null;
    for (int i = 0; i < len; i++)
    {
      Node child = children.item(i);
      short type = child.getNodeType();
      if (type == Node.CDATA_SECTION_NODE || type == Node.TEXT_NODE)
      {
        String text = child.getNodeValue();
        if (type == Node.TEXT_NODE && hasCData && text.trim().length() == 0)
          continue;
        if (sb == null)
          sb = new StringBuilder();
        sb.append(text);
      }
    }
    return sb == null ? null : sb.toString();
  }

  /**
   * The node's attributes, by name in upper case.
   */
  public Hashtable<String, String> getNodeAttributes(Node node)
  {
    Hashtable<String, String> attrs = new Hashtable<String, String>();
    NamedNodeMap map = node.getAttributes();
    if (map != null)
    {
      int len = map.getLength();
      for (int i = 0; i < len; i++)
      {
        Node attr = map.item(i);
        attrs.put(attr.getNodeName().toUpperCase(), attr.getNodeValue());
      }
    }
    return attrs;
  }
}
