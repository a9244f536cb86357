/*
 * Holds one pattern-to-target mapping. getXml writes it out as a Definition element, and parse
 * reads a document back into one bean per Definition element.
 */
package valdator.tools.exportfiles;

import valdator.commons.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ACLMappingBean {

    private String pattern = null;

    private String mapTo = null;

    public ACLMappingBean() {
        super();
    }

    /**
     * Values are concatenated without escaping, and an unset field appears as the text null.
     */
    public String getXml() {
        String s = "";

        s = s + "  <Definition>\n";
        s = s + "    <Pattern>" + pattern + "</Pattern>\n";
        s = s + "    <MapTo>" + mapTo + "</MapTo>\n";
        s = s + "  </Definition>\n";

        return s;
    }

    public static ArrayList parse(Document xmlDoc) throws Exception {
        ArrayList al = new ArrayList();

        // The document's first child node is taken as the container whose Definition children are
        // read; element names match in any letter case, and text nodes between them are skipped.
        Node mappingNode = xmlDoc.getChildNodes().item(0);
        NodeList nl = mappingNode.getChildNodes();

        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            Node subNode = nl.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("Definition")) {
                // The list keeps the definitions in document order.
                al.add(parseDefinition(subNode));
            }
        }

        return al;
    }

    private static ACLMappingBean parseDefinition(Node node) throws Exception {
        ACLMappingBean aclMB = new ACLMappingBean();
        XMLUtils xmlUtils = new XMLUtils();

        NodeList nl = node.getChildNodes();

        int len = nl.getLength();
        // A repeated Pattern or MapTo child overwrites the earlier value; a missing one leaves the
        // field null.
        for (int i = 0; i < len; i++) {
            Node subNode = nl.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("Pattern")) {
                aclMB.setPattern(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("MapTo")) {
                aclMB.setMapTo(xmlUtils.getValueFromNode(subNode));
            }
        }

        return aclMB;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getMapTo() {
        return mapTo;
    }

    public void setMapTo(String mapTo) {
        this.mapTo = mapTo;
    }

}
