/*
 * Holds an ACL name, a path and an integer flags value. getXml writes them as a Definition
 * element, and parse reads them back into a table keyed by path.
 */
package valdator.tools.exportfiles;

import valdator.commons.xml.XMLUtils;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttributeBean {

    /**
     * Stays 0 when a parsed Definition has no Flags element.
     */
    private int flags = 0;

    private String aclName = null;

    private String path = null;

    public AttributeBean() {
        super();
    }

    public String getAclName() {
        return aclName;
    }

    public void setAclName(String aclName) {
        this.aclName = aclName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getXml() {
        String s = "";

        s = s + "  <Definition>\n";
        s = s + "    <Name>" + aclName + "</Name>\n";
        s = s + "    <Path>" + path + "</Path>\n";
        // Flags are written in decimal, the form Integer.parseInt reads back in parseDefinition.
        s = s + "    <Flags>" + flags + "</Flags>\n";
        s = s + "  </Definition>\n";

        return s;
    }

    public static Hashtable parse(Document xmlDoc) throws Exception {
        Hashtable ht = new Hashtable();

        // The first child node of the document holds the Definition elements, and names match in
        // any letter case.
        Node attrNode = xmlDoc.getChildNodes().item(0);
        NodeList nl = attrNode.getChildNodes();

        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            Node subNode = nl.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("Definition")) {
                AttributeBean attrB = parseDefinition(subNode);
                // A later Definition with the same path replaces the earlier one. One without a
                // Path has a null key, which Hashtable.put rejects with a NullPointerException.
                ht.put(attrB.getPath(), attrB);
            }
        }

        return ht;
    }

    private static AttributeBean parseDefinition(Node node) throws Exception {
        AttributeBean attrB = new AttributeBean();
        XMLUtils xmlUtils = new XMLUtils();

        NodeList nl = node.getChildNodes();

        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            Node subNode = nl.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("Name")) {
                attrB.setAclName(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("Path")) {
                attrB.setPath(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("Flags")) {
                // Text that is not a decimal int makes parseInt throw NumberFormatException, which
                // ends the whole parse.
                attrB.setFlags(Integer.parseInt(xmlUtils.getValueFromNode(subNode)));
            }
        }

        return attrB;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

}
