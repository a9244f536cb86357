package valdator.commons.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Values and attributes of the data XMLs (e.g. the ExtendedAttributes XML GlobalObjectClientBean
 * reads, written with CDATA between line breaks).
 */
class XMLUtilsTest
{
  @Test
  void valuesAndAttributes() throws Exception
  {
    XMLUtils xu = new XMLUtils();
    Document doc = xu.parseXML("<ExtendedAttributes>\n"
        + "<BASENAME DataType=\"CISTRING\">\n  <![CDATA[ my name ]]>\n</BASENAME>\n"
        + "<Plain>\n  text \n</Plain><Empty/><Mixed>a<![CDATA[<b>]]>c</Mixed>"
        + "<Attr remove=\"true\" Format=\"yyyy\"/></ExtendedAttributes>");
    Element root = doc.getDocumentElement();
    Element basename = (Element) root.getElementsByTagName("BASENAME").item(0);
    assertEquals("my name", xu.getValueFromNode(basename));
    assertEquals(" my name ", xu.getValueFromNodeParsed(basename), "CDATA kept as is, formatting dropped");
    assertEquals("text", xu.getValueFromNode(root.getElementsByTagName("Plain").item(0)));
    assertNull(xu.getValueFromNode(root.getElementsByTagName("Empty").item(0)));
    assertEquals("a<b>c", xu.getValueFromNode(root.getElementsByTagName("Mixed").item(0)));

    Hashtable<String, String> attrs = xu.getNodeAttributes(root.getElementsByTagName("Attr").item(0));
    assertEquals("true", attrs.get("REMOVE"));
    assertEquals("yyyy", attrs.get("FORMAT"));
    assertEquals("CISTRING", xu.getNodeAttributes(basename).get("DATATYPE"));

    assertThrows(Exception.class, () -> xu.parseXML("<a><b></a>"));
  }
}
