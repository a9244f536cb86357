package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AreaNameControllerConfigurator liest AreaName-Einträge ein und legt sie im XmlController
 * unter dem Namen und unter der FolderId ab. Folgende Einträge werden ausgewertet:
 * <ul>
 * <li>Name (AreaName): Name des Bereichs.</li>
 * <li>ParameterAccessIdentifier: (Optional). Ist er gesetzt, wird der AreaName nur
 * geliefert, wenn der ParameterAccessIdentifierHelper diesen Identifier enthält.</li>
 * <li>StartFolderPath: Pfad, über den der AreaName ermittelt werden kann. Daraus wird
 * auch die StartFolderId bestimmt.</li>
 * <li>FolderPath: Pfad des Bereichs. Daraus wird auch die FolderId bestimmt.</li>
 * <li>TextKey: Resource-Key des Textes, der z.B. im Tabnamen angezeigt wird.</li>
 * <li>LowPriority</li>
 * <li>CheckClipboardPAIAccess: Legt fest, ob der ParameterAccessIdentifier auch für das
 * Clipboard geprüft wird.</li>
 * <li>CopyClipBoardNames, CutClipBoardNames, PasteClipBoardNames,
 * PasteAsLinkClipBoardNames: Kommagetrennte ClipboardNames.</li>
 * <li>WindowWidth, WindowHeight: Breite und Höhe des Fensters.</li>
 * <li>SupportsPreviewThumbnails, SupportsExtendedAttributesInList</li>
 * </ul>
 * In den Pfaden werden ${USERNAME} und ${MyBookmarks} ersetzt.
 */
public class AreaNameControllerConfigurator implements XmlConfiguratorInterface {

    /** Name des angemeldeten Benutzers */
    private String userName = null;

    /** SessionController aus dem WebUI */
    private SessionController sessionController = null;

    /** Utility */
    private StringUtils stringUtils = new StringUtils();

    /** Instanz des XmlControllers */
    private XmlController xmlController = null;

    /** MandatorIdent für den XmlController */
    private String mandatorIdent = null;

    /** WebContext WebUI */
    private WebContext webContext = null;

    /** Der aktuelle MandatorName */
    private String actualMandator = null;

    /** Eigenschaft ob dieser controller statisch in den XmlController geladen wurde */
    private boolean isStatic = false;

    public static Hashtable pathIdHash = new Hashtable();

    /**
     * Parameterloser Konstruktor.
     */
    public AreaNameControllerConfigurator() {
    }

    /**
     * Der Konstruktor, welcher den über den HttpServletRequest ermittelten XmlController
     * verwendet.
     */
    public AreaNameControllerConfigurator(HttpServletRequest request) throws Exception {
        // Lookups made through this constructor use actualMandator, taken from the locale variant;
        // it stays null when the context has no locale.
        this.xmlController = XmlController.getInstance(request);
        this.isStatic = xmlController.getIsStatic(this);
        webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            actualMandator = webContext.getLocale().getVariant();
            actualMandator = (actualMandator == null) ? "" : actualMandator;
        }
    }

    /**
     * Konfiguriert den AreaName. Siehe angeführte Properties in der
     * Klassenbeschreibung.
     * @param xmlDoc Knoten des AreaNames (siehe angeführte Properties in der
     * Klassenbeschreibung)
     * @param xmlController der XmlController, in dem die Konfiguration
     * aufgerufen wurde.
     * @param request HttpServletRequest
     * @param mandatorIdent aktueller MandatorIdent
     * @param isStatic bei statischer Ablage der Konfiguration
     * @throws Exception Generelle Exception
     */
    public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request,
            String mandatorIdent, boolean isStatic) throws Exception {
        // sessionController and userName must be set before parseAreaName, which needs them for
        // placeholder replacement and the ID lookups.
        this.isStatic = isStatic;
        this.webContext = WebContext.getInstance(request);
        this.mandatorIdent = mandatorIdent;
        this.sessionController = (SessionController) WebSessionHelper.getSessionController(request);
        this.userName = sessionController.getLoginUser().getName();
        this.xmlController = xmlController;
        parseAreaName(xmlDoc, request);
    }

    /**
     * Liest den AreaName mit ClipBoardNames, TextKey, StartFolder o.ä. ein und speichert ihn.
     * @param subNode Gesamter AreaName
     * @param request HttpServletRequest
     */
    private void parseAreaName(Node subNode, HttpServletRequest request) {
        // Any exception in here drops the whole entry without a trace; nothing is saved.
        try {
            XMLUtils xu = new XMLUtils();
            AreaNameControlBean areaNameControlBean = new AreaNameControlBean();
            RoiWebUIHelper rwHelper = new RoiWebUIHelper();
            // Computed once per entry and substituted for ${MyBookmarks} in both paths.
            String sBookmarkFolder = rwHelper.getBookmarkFolder(this.sessionController, request);
            String name = null;
            String startFolderPath = null;
            String folderPath = null;
            String textKey = null;
            String folderId = null;
            String parameterAccessIdentifier = null;
            boolean lowPriority = false;
            ArrayList copyClipBoardNames = null;
            ArrayList cutClipBoardNames = null;
            ArrayList pasteClipBoardNames = null;
            ArrayList pasteAsLinkClipBoardNames = null;
            NodeList nodeList = subNode.getChildNodes();
            int len = nodeList.getLength();
            // Child elements are read in document order; a repeated element overwrites the earlier
            // one, and unknown elements are ignored.
            for (int i = 0; i < len; i++) {
                Node xmeSub = nodeList.item(i);
                if (xmeSub.getNodeName().equals("Name")) {
                    name = xu.getValueFromNode(xmeSub);
                } else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier")) {
                    parameterAccessIdentifier = xu.getValueFromNode(xmeSub);
                } else if (xmeSub.getNodeName().equals("StartFolderPath")) {
                    startFolderPath = xu.getValueFromNode(xmeSub);
                    // Setzen des aktuellen Benutzernamens
                    startFolderPath = stringUtils.strReplace(startFolderPath, "${USERNAME}",
                            userName);
                    startFolderPath = stringUtils.strReplace(startFolderPath, "${MyBookmarks}",
                            sBookmarkFolder);
                    areaNameControlBean.setStartFolderPath(startFolderPath);
                    // Placeholders are replaced before the lookup, so the ID belongs to the user's
                    // own path. A path that does not resolve leaves the start folder ID unset
                    // while the path is kept.
                    try {
                        String startFolderId = getIdByPath(sessionController, startFolderPath);
                        areaNameControlBean.setStartFolderId(startFolderId);
                    } catch (Exception e) {
                    }
                } else if (xmeSub.getNodeName().equals("FolderPath")) {
                    folderPath = xu.getValueFromNode(xmeSub);
                    // Setzen des aktuellen Benutzernamens
                    folderPath = stringUtils.strReplace(folderPath, "${USERNAME}", userName);
                    folderPath = stringUtils.strReplace(folderPath, "${MyBookmarks}",
                            sBookmarkFolder);
                    areaNameControlBean.setFolderPath(folderPath);
                    try {
                        // folderId stays null when FolderPath is missing or does not resolve, and
                        // the second saveConfig below then receives null as its key.
                        folderId = getIdByPath(sessionController, folderPath);
                        areaNameControlBean.setFolderId(folderId);
                    } catch (Exception e) {
                    }
                } else if (xmeSub.getNodeName().equals("TextKey")) {
                    textKey = xu.getValueFromNode(xmeSub);
                } else if (xmeSub.getNodeName().equals("LowPriority")) {
                    // new Boolean is true only for "true" in any letter case; anything else,
                    // including a missing value, gives false.
                    lowPriority = new Boolean(xu.getValueFromNode(xmeSub)).booleanValue();
                } else if (xmeSub.getNodeName().equals("CheckClipboardPAIAccess")) {
                    areaNameControlBean.setCheckClipboardPAIAccess(new Boolean(xu.getValueFromNode(xmeSub))
                            .booleanValue());
                } else if (xmeSub.getNodeName().equals("CopyClipBoardNames")) {
                    copyClipBoardNames = getArrayList(xu.getValueFromNode(xmeSub));
                } else if (xmeSub.getNodeName().equals("CutClipBoardNames")) {
                    cutClipBoardNames = getArrayList(xu.getValueFromNode(xmeSub));
                } else if (xmeSub.getNodeName().equals("PasteClipBoardNames")) {
                    pasteClipBoardNames = getArrayList(xu.getValueFromNode(xmeSub));
                } else if (xmeSub.getNodeName().equals("PasteAsLinkClipBoardNames")) {
                    pasteAsLinkClipBoardNames = getArrayList(xu.getValueFromNode(xmeSub));
                } else if (xmeSub.getNodeName().equals("WindowWidth")) {
                    areaNameControlBean.setWindowWidth(xu.getValueFromNode(xmeSub));
                } else if (xmeSub.getNodeName().equals("WindowHeight")) {
                    areaNameControlBean.setWindowHeight(xu.getValueFromNode(xmeSub));
                } else if (xmeSub.getNodeName().equals("SupportsPreviewThumbnails")) {
                    areaNameControlBean.setSupportsPreviewThumbNails(new Boolean(xu.getValueFromNode(xmeSub))
                            .booleanValue());
                } else if (xmeSub.getNodeName().equals("SupportsExtendedAttributesInList")) {
                    areaNameControlBean.setSupportsExtendedAttributesInList(new Boolean(xu.getValueFromNode(xmeSub))
                            .booleanValue());
                }
            }
            // Setzen aller Einträge
            areaNameControlBean.setName(name);
            areaNameControlBean.setTextKey(textKey);
            areaNameControlBean.setParameterAccessIdentifier(parameterAccessIdentifier);
            areaNameControlBean.setLowPriority(lowPriority);
            areaNameControlBean.setCopyClipBoardNames(copyClipBoardNames);
            areaNameControlBean.setCutClipBoardNames(cutClipBoardNames);
            areaNameControlBean.setPasteClipBoardNames(pasteClipBoardNames);
            areaNameControlBean.setPasteAsLinkClipBoardNames(pasteAsLinkClipBoardNames);
            // The same bean is stored twice: by name for the name-based getters and by folder ID
            // for getAreaNameControlBeanById. Both are stored under mandatorIdent, while the
            // lookups use actualMandator.
            xmlController.saveConfig("AreaNameController", mandatorIdent, name, areaNameControlBean, isStatic);
            xmlController.saveConfig("AreaNameControllerId",
                    mandatorIdent,
                    folderId,
                    areaNameControlBean,
                    isStatic);
        } catch (Exception e) {
        }
    }

    /**
     * Durch einen kommaseparierten String eine ArrayList liefern
     * @param s String mit den kommagetrennten Strings
     * @return ArrayList mit Strings gefüllt, oder null wenn keine vorhanden
     */
    private ArrayList getArrayList(String s) {
        ArrayList aList = null;
        if (s != null) {
            // Empty tokens are skipped and spaces are kept: "a,,b" gives [a, b] and "a, b" gives
            // [a, " b"]; an empty string or only commas gives null.
            StringTokenizer st = new StringTokenizer(s, ",");
            int actionsLen = st.countTokens();
            if (actionsLen > 0) {
                aList = new ArrayList();
                for (int j = 0; j < actionsLen; j++) {
                    aList.add(st.nextToken());
                }
            }
        }
        return aList;
    }

    /**
     * Liefert die über den Namen im WebUI-XmlController gespeicherte
     * AreaNameControlBean
     * @param name Name der übergeben wird, um die AreaNameControlBean zu
     * liefern
     * @return AreaNameControlBean des Bereichs
     */
    public AreaNameControlBean getAreaNameControlBean(String name) {
        AreaNameControlBean cbRet = (AreaNameControlBean) xmlController.getConfig("AreaNameController", actualMandator, name, isStatic);
        // Null when there is no entry or the session lacks the configured identifier; entries
        // without an identifier are returned unchecked.
        if ((cbRet != null) && (cbRet.getParameterAccessIdentifier() != null)) {
            //-- Es muss noch der ParameterAccessIdentifier untersucht werden
            ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(webContext.getHttpSession());
            if (!accessIdentHelper.getHasIdentifier(cbRet.getParameterAccessIdentifier())) {
                cbRet = null;
            }
        }
        return cbRet;
    }

    /**
     * Liefert die über den Namen im WebUI-XmlController gespeicherte
     * AreaNameControlBean für das Clipboard. Der ParameterAccessIdentifier wird
     * nur bei gesetztem CheckClipboardPAIAccess geprüft.
     * @param name Name der übergeben wird, um die AreaNameControlBean zu
     * liefern
     * @return AreaNameControlBean des Bereichs
     */
    public AreaNameControlBean getAreaNameControlBeanForClipboard(String name) {
        AreaNameControlBean cbRet = (AreaNameControlBean) xmlController.getConfig("AreaNameController", actualMandator, name, isStatic);
        // Unlike getAreaNameControlBean, the identifier only counts when CheckClipboardPAIAccess
        // is set.
        if ((cbRet != null) &&
                (cbRet.getCheckClipboardPAIAccess()) &&
                (cbRet.getParameterAccessIdentifier() != null)) {
            //-- Es muss noch der ParameterAccessIdentifier untersucht werden
            ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(webContext.getHttpSession());
            if (!accessIdentHelper.getHasIdentifier(cbRet.getParameterAccessIdentifier())) {
                cbRet = null;
            }
        }
        return cbRet;
    }

    /**
     * Ermittelt StartFolderId und FolderId des AreaNames neu und speichert die
     * Konfiguration unter der FolderId.
     * @param name AreaName
     */
    public void reconfigure(SessionController sc, String name) {
        try {
            // A null bean (unknown name or missing identifier) or an unresolvable path throws and
            // is swallowed. The start folder ID is set before the folder lookup, so it can change
            // even when the rest fails.
            AreaNameControlBean areaInfo = getAreaNameControlBean(name);
            areaInfo.setStartFolderId(sc.findGlobalObjectByPath(areaInfo.getStartFolderPath())
                    .getId()
                    .toString());
            String folderId = sc.findGlobalObjectByPath(areaInfo.getFolderPath()).getId().toString();
            areaInfo.setFolderId(folderId);
            // Only the entry under the folder ID is saved here; the entry under the name is not
            // saved again.
            xmlController.saveConfig("AreaNameControllerId",
                    mandatorIdent,
                    folderId,
                    areaInfo,
                    isStatic);
        } catch (Exception e) {
        }
    }

    /**
     * Liefert die über den Objektpfad im WebUI-XmlController gespeicherte
     * AreaNameControlBean, deren StartFolderPath am Anfang des Pfads steht.
     * @param path Pfad, der übergeben wird, um die AreaNameControlBean zu
     * liefern
     * @return AreaNameControlBean des Bereichs
     */
    public AreaNameControlBean getAreaNameControlBeanByPath(String path) {
        AreaNameControlBean cbRet = null;
        // First pass over entries stored under the empty mandator: the first prefix match in
        // enumeration order wins; entries whose identifier the session lacks are skipped.
        Enumeration configEnum = xmlController.getConfig("AreaNameController",
                "",
                isStatic).elements();
        while (configEnum.hasMoreElements()) {
            AreaNameControlBean tempControlBean = (AreaNameControlBean) configEnum.nextElement();
            // Plain string prefix test: start path "/a/b" also matches "/a/bc/d". An entry without
            // a StartFolderPath makes startsWith throw.
            if (path.startsWith(tempControlBean.getStartFolderPath())) {
                if ((tempControlBean.getParameterAccessIdentifier() != null) &&
                        !ParameterAccessIdentifierHelper.getInstance(webContext.getHttpSession())
                                .getHasIdentifier(tempControlBean.getParameterAccessIdentifier())) {
                    continue;
                }
                cbRet = tempControlBean;
                break;
            }
        }
        if (cbRet == null) {
            // Second pass under actualMandator: the longest matching start path wins, e.g. for
            // "/a/b/c" an entry with "/a/b" beats one with "/a".
            configEnum = xmlController.getConfig("AreaNameController", actualMandator, isStatic).elements();
            int pathLen = 0;
            while (configEnum.hasMoreElements()) {
                AreaNameControlBean tempControlBean = (AreaNameControlBean) configEnum.nextElement();
                if ((path.startsWith(tempControlBean.getStartFolderPath())) &&
                        (pathLen < tempControlBean.getStartFolderPath().length())) {
                    // In this pass entries without an identifier and entries whose identifier
                    // the session holds are taken.
                    //-- Es muss noch der ParameterAccessIdentifier untersucht werden
                    if ((tempControlBean.getParameterAccessIdentifier() == null) ||
                            ParameterAccessIdentifierHelper.getInstance(webContext.getHttpSession())
                                    .getHasIdentifier(tempControlBean.getParameterAccessIdentifier())) {
                        cbRet = tempControlBean;
                        pathLen = tempControlBean.getStartFolderPath().length();
                    }
                }
            }
        }
        return cbRet;
    }

    /**
     * Liefert die über die FolderId im WebUI-XmlController gespeicherte
     * AreaNameControlBean.
     * @param folderId ObjektID des Folders, über die die AreaNameControlBean
     * geliefert wird
     * @return AreaNameControlBean des Bereichs
     */
    public AreaNameControlBean getAreaNameControlBeanById(String folderId) {
        AreaNameControlBean cbRet = (AreaNameControlBean) xmlController.getConfig("AreaNameControllerId",
                actualMandator,
                folderId,
                isStatic);
        // Same identifier rule as in getAreaNameControlBean.
        if ((cbRet != null) && (cbRet.getParameterAccessIdentifier() != null)) {
            //-- Es muss noch der ParameterAccessIdentifier untersucht werden
            ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(webContext.getHttpSession());
            if (!accessIdentHelper.getHasIdentifier(cbRet.getParameterAccessIdentifier())) {
                cbRet = null;
            }
        }
        return cbRet;
    }

    /**
     * Liefert die Id des Objekts unter dem übergebenen Pfad.
     * @param sessionController
     * @param path
     * @return Id als String, oder null wenn kein Objekt gefunden wurde
     * @throws Exception
     */
    public synchronized String getIdByPath(SessionController sessionController, String path)
        throws Exception {
        String folderId = null;
        try {
            // Any failure, including a null result, becomes "-1", which is mapped to null below,
            // so a missing object yields null rather than an exception.
            folderId = sessionController.findGlobalObjectByPath(path).getId().toString();
        } catch (Exception e) {
            // Objekt unter dem Pfad nicht gefunden
            folderId = "-1";
        }
        if (folderId.equals("-1") && path.toUpperCase().startsWith("/HOME")) {
        }
        if (folderId.equals("-1")) {
            folderId = null;
        }
        return folderId;
    }

    public void performPostTask() {
    }
}
