package valdator.tools.exportfiles;

import valdator.commons.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One link: the path an object was first exported under and a further path where it also appears,
 * both relative to the start folder.
 */
public class LinkPathBean {

  private String sourcePath = null;
  private String destPath = null;

  public String getSourcePath() {
    return sourcePath;
  }

  public void setSourcePath(String sourcePath) {
    this.sourcePath = sourcePath;
  }

  public String getDestPath() {
    return destPath;
  }

  public void setDestPath(String destPath) {
    this.destPath = destPath;
  }

  /**
   * One Definition element for links.xml; both values pass through escapeXml first.
   */
  public String getXml() {
    String s = "";
    s += "  <Definition>\n";
    s += "    <SourcePath>" + escapeXml(sourcePath) + "</SourcePath>\n";
    s += "    <DestPath>" + escapeXml(destPath) + "</DestPath>\n";
    s += "  </Definition>\n";

    return s;
  }

  /**
   * escapes the xml special characters of a text value
   * 
   * @param value the text, may be null
   * @return the escaped text
   */
  private static String escapeXml(String value) {
    if (value == null) {
      return null;
    }
    // "&" is replaced first so the entities added afterwards are not escaped twice. E.g. "a<b&c"
    // becomes "a&lt;b&amp;c".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * parses all definitions.
   * 
   * @param xmlDoc xml document
   * @return all contained Definitions
   * @throws Exception 
   */
  public static ArrayList parse(Document xmlDoc) throws Exception {
    ArrayList al = new ArrayList();
    // The first child of the document is taken as the root; among its children only Definition
    // elements are used.
    Node aclNode = xmlDoc.getChildNodes().item(0);
    NodeList nl = aclNode.getChildNodes();

    int len = nl.getLength();
    for (int i = 0; i < len; i++) {
      Node subNode = nl.item(i);

      if (subNode.getNodeName().equalsIgnoreCase("Definition")) {
        LinkPathBean lpB = parseDefinition(subNode);
        al.add(lpB);
      }
    }

    return al;
  }

  /**
   * parse a Definition node
   * 
   * @param node the definition node
   * @return the LinkPathBean
   * @throws Exception any parser exception
   */
  private static LinkPathBean parseDefinition(Node node) throws Exception {
    LinkPathBean lpB = new LinkPathBean();
    XMLUtils xmlUtils = new XMLUtils();

    NodeList nl = node.getChildNodes();
    int len = nl.getLength();
    for (int i = 0; i < len; i++) {
      Node subNode = nl.item(i);
      // Unknown child elements are ignored; a missing path element leaves that field null.
      if (subNode.getNodeName().equalsIgnoreCase("DestPath")) {
        lpB.setDestPath(xmlUtils.getValueFromNode(subNode));
      } else if (subNode.getNodeName().equalsIgnoreCase("SourcePath")) {
        lpB.setSourcePath(xmlUtils.getValueFromNode(subNode));
      }
    }

    return lpB;
  }

}
