/*
 * Finds update XML files under a directory tree and turns their Update elements into UpdateBean
 * objects. getUpdateXMLs or getAllXMLs walk the tree recursively and return File lists, which
 * parseUpdates reads one by one. For each document it descends through AutoUpdate, Updates and
 * Update elements, matching names case-insensitively, and hands each Update node to parseUpdate,
 * which fills one bean and appends it to the shared Vector. The beans come out in file order, then
 * document order.
 */
package valdator.autoupdate.common;

import valdator.commons.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateXmlTools {
    /**
 * Sucht rekursiv alle Dateien mit dem angegebenen Namen
 * @param basePathStr Das Startverzeichnis
 * @param xmlName Der gesuchte Dateiname
 * @return Liste der gefundenen Dateien
 * @throws java.lang.Exception
 */
    public ArrayList getUpdateXMLs(String basePathStr, String xmlName)
            throws Exception {
        ArrayList updateFiles = new ArrayList();
        File basePath = new File(basePathStr);
        // listFiles gives null when the path does not exist or is not a readable directory, so
        // such a start path yields an empty list instead of an error.
        File[] xmls = basePath.listFiles();
        if (xmls != null) {
            int len = xmls.length;
            for (int i = 0; i < len; i++) {
                if (xmls[i].isDirectory()) {
                    // Each subdirectory is searched for the same name, so matches from all depths
                    // end up in one flat list, in the unsorted order listFiles returns.
                    updateFiles.addAll(getUpdateXMLs(xmls[i].getAbsolutePath(),
                            xmlName));
                } else if (xmls[i].getName().equals(xmlName)) {
                    // The name test is exact and case-sensitive: update.xml does not match
                    // Update.xml.
                    updateFiles.add(xmls[i]);
                }
            }
        }
        return updateFiles;
    }

    /**
         * Sucht rekursiv alle XML-Dateien, sortiert nach Namen
         * @param basePathStr Das Startverzeichnis
         * @return Liste der gefundenen Dateien
         * @throws java.lang.Exception
         */
    public ArrayList getAllXMLs(String basePathStr) throws Exception {
        ArrayList xmlFiles = new ArrayList();
        File basePath = new File(basePathStr);
        File[] xmls = basePath.listFiles();
        if (xmls != null) {
            // Sorting each level by path fixes the result order: entries come in name order, and a
            // subdirectory's files are inserted where that subdirectory sorts.
            Arrays.sort(xmls);
            int len = xmls.length;
            for (int i = 0; i < len; i++) {
                if (xmls[i].isDirectory()) {
                    xmlFiles.addAll(getAllXMLs(xmls[i].getAbsolutePath()));
                } else if (xmls[i].getName().toUpperCase().endsWith(".XML")) {
                    // Uppercasing the name first makes a.xml, a.XML and a.Xml all match.
                    xmlFiles.add(xmls[i]);
                }
            }
        }
        return xmlFiles;
    }

    /**
	 * Liest alle Update-Einträge aus den angegebenen Dateien
	 * @param updateFiles Die zu lesenden XML-Dateien
	 * @return Liste der UpdateBeans
	 * @throws java.lang.Exception
	 */
    public Vector parseUpdates(ArrayList updateFiles) throws Exception {
        Vector updateBeans = new Vector();
        int filesLen = updateFiles.size();
        for (int f = 0; f < filesLen; f++) {
            XMLUtils xmlUtils = new XMLUtils();
            // The file is decoded with the platform default charset, since InputStreamReader is
            // given none.
            Document xmlDocument = xmlUtils.parseXML(new InputStreamReader(new FileInputStream(
                    (File) updateFiles.get(f))));
            // Only direct children of the document are checked, so AutoUpdate must be the root
            // element; Update elements elsewhere are ignored.
            NodeList nodeList = xmlDocument.getChildNodes();
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase("AutoUpdate")) {
                    NodeList autoUpdateNodeList = node.getChildNodes();
                    int len1 = autoUpdateNodeList.getLength();
                    for (int i1 = 0; i1 < len1; i1++) {
                        Node autoUpdateSubNode = autoUpdateNodeList.item(i1);
                        if (autoUpdateSubNode.getNodeName().equalsIgnoreCase("Updates")) {
                            NodeList updatesNodeList = autoUpdateSubNode.getChildNodes();
                            int len2 = updatesNodeList.getLength();
                            for (int i2 = 0; i2 < len2; i2++) {
                                Node updatesSubNode = updatesNodeList.item(i2);
                                if (updatesSubNode.getNodeName().equalsIgnoreCase("Update")) {
                                    // Each matching Update node adds exactly one bean, even if it
                                    // holds none of the known child elements.
                                    parseUpdate(updatesSubNode, updateBeans);
                                }
                            }
                        }
                    }
                }
            }
        }
        return updateBeans;
    }

    /**
	 * Diese Methode enthält die eigentliche Logik um auf eine UpdateNode zu parsen
	 * und diese in der Liste abzulegen
	 * @param node
	 * @param updateBeans
	 */
    private void parseUpdate(Node node, Vector updateBeans) throws Exception {
        XMLUtils xmlUtils = new XMLUtils();
        NodeList nodeList = node.getChildNodes();
        int len = nodeList.getLength();
        // One fresh bean per node; unknown child elements are skipped, and a repeated element
        // overwrites the earlier value.
        UpdateBean updateBean = new UpdateBean();
        for (int i = 0; i < len; i++) {
            Node subNode = nodeList.item(i);
            if (subNode.getNodeName().equalsIgnoreCase("Module")) {
                updateBean.setModule(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("Version")) {
                updateBean.setVersion(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("UpdateToVersion")) {
                updateBean.setUpdateToVersion(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("UpdateDate")) {
                // This pattern matches the text Date.toString produces; Locale.US makes the
                // English day and month names parse.
                DateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",
                        Locale.US);
                String updateDateStr = xmlUtils.getValueFromNode(subNode);
                Date updateDate = null;
                try {
                    updateDate = sdf.parse(updateDateStr);
                } catch (ParseException pe) {
                    // The fallback expects year/month/day hour:minute; if that also fails, the
                    // ParseException leaves parseUpdate and aborts parseUpdates for all remaining
                    // files.
                    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
                    updateDate = sdf.parse(updateDateStr);
                }
                updateBean.setUpdateDate(updateDate);
            } else if (subNode.getNodeName().equalsIgnoreCase("UpdateClass")) {
                updateBean.setUpdateClass(xmlUtils.getValueFromNode(subNode));
            } else if (subNode.getNodeName().equalsIgnoreCase("Description")) {
                updateBean.setDescription(xmlUtils.getValueFromNode(subNode));
            }
        }
        // The bean is appended even when some fields were never set.
        updateBeans.addElement(updateBean);
    }
}
