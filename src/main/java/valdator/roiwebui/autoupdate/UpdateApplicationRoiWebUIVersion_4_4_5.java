/*
 * Brings the Tomcat web.xml under the deploy path up to date. The JspServlet gets compilerSourceVM
 * and compilerTargetVM init-params where they lack a value, and a DefaultServlet listings value of
 * true becomes false. updateWebXml parses the file as a DOM and uses isEmpty and getValue with
 * XPath only to decide which edits are needed, returning early if none are. Otherwise it moves the
 * file to web.xml.bak and rewrites the original from it line by line, which keeps the text layout.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Ergaenzt in der web.xml die Parameter compilerSourceVM und compilerTargetVM fuer den JspServlet
 * und schaltet die listings des DefaultServlet ab.
 * 
 */
public class UpdateApplicationRoiWebUIVersion_4_4_5 implements UpdateApplicationModuleInterface {

    public UpdateApplicationRoiWebUIVersion_4_4_5() {
    }

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        // The location is fixed below deployPath, so /srv/deploy gives
        // /srv/deploy/jbossweb-tomcat50.sar/conf/web.xml; if that file does not exist, parsing
        // throws and nothing is changed.
        updateWebXml(deployPath + "/jbossweb-tomcat50.sar/conf/web.xml");
    }

    private void updateWebXml(String path) throws Exception {
        File webXml = new File(path);

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // The parse is non-validating, with external DTD loading and external entities turned off,
        // so the DTD named in the web.xml DOCTYPE is not loaded.
        domFactory.setNamespaceAware(false);
        domFactory.setValidating(false);
        domFactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        Document doc = builder.parse(webXml);
        XPath xpath = XPathFactory.newInstance().newXPath();

        boolean addSource = isEmpty(doc, xpath, "//servlet[servlet-class/text()=\"org.apache.jasper.servlet.JspServlet\"]/init-param[param-name/text()=\"compilerSourceVM\"]/param-value/text()");
        boolean addTarget = isEmpty(doc, xpath, "//servlet[servlet-class/text()=\"org.apache.jasper.servlet.JspServlet\"]/init-param[param-name/text()=\"compilerTargetVM\"]/param-value/text()");
        // The DefaultServlet is matched after normalize-space, so a class name wrapped in
        // whitespace or line breaks still matches, while the JspServlet checks above compare the
        // text exactly.
        String listingsValue = getValue(doc, xpath, "//servlet[normalize-space(servlet-class/text())=\"org.apache.catalina.servlets.DefaultServlet\"]/init-param[param-name/text()=\"listings\"]/param-value/text()");
        // A missing listings param yields an empty string, so only a value such as true or TRUE
        // triggers the change.
        boolean removeListings = (listingsValue != null && listingsValue.equalsIgnoreCase("true"));
        if (!(addSource || addTarget || removeListings)) {
            return;
        }

        // Input und Output File muessen verschieden sein!
        File webXmlBak = new File(path + ".bak");
        // A leftover backup is removed first because renameTo is not guaranteed to replace an
        // existing target; if either step fails, it throws before the original is rewritten.
        if (webXmlBak.exists() && !webXmlBak.delete()) {
            throw new IOException("Could not delete " + webXmlBak.getPath());
        }
        if (!webXml.renameTo(webXmlBak)) {
            throw new IOException("Could not rename " + webXml.getPath() + " to " + webXmlBak.getPath());
        }
        // duerfte jetzt noch immer die gleiche "webXml" sein ')

        BufferedReader br = new BufferedReader(new FileReader(webXmlBak));
        PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(webXml)));
        String line = br.readLine();
        while (line != null) {
            pw.println(line);
            // The init-params are inserted right after the line naming the JspServlet class, which
            // puts them inside that servlet element; a second line containing the class name would
            // get its own copies.
            if (line.indexOf("org.apache.jasper.servlet.JspServlet") >= 0) {
                if (addSource) {
                    pw.println("        <init-param>");
                    pw.println("          <param-name>compilerSourceVM</param-name>");
                    pw.println("          <param-value>1.7</param-value>");
                    pw.println("        </init-param>");
                }
                if (addTarget) {
                    pw.println("        <init-param>");
                    pw.println("          <param-name>compilerTargetVM</param-name>");
                    pw.println("          <param-value>1.7</param-value>");
                    pw.println("        </init-param>");
                }
            }
            // The name line is already written; the next line, expected to hold the value, is
            // consumed here with every true replaced, so <param-value>true</param-value> becomes
            // <param-value>false</param-value>.
            if (line.indexOf("<param-name>listings</param-name>") >= 0 && removeListings) {
                line = br.readLine();
                if (line != null) {
                    line = line.replaceAll("true", "false");
                    pw.println(line);
                }
            }
            line = br.readLine();
        }
        br.close();
        pw.close();
    }

    /**
     * liefert das Ergebnis des XPath-Ausdrucks als getrimmten String
     */
    private String getValue(Document doc, XPath xpath, String expression) throws XPathExpressionException {
        XPathExpression expr = xpath.compile(expression);
        // The string conversion gives the text of the first matching node in document order, or an
        // empty string when nothing matches.
        return ((String) expr.evaluate(doc, XPathConstants.STRING)).trim();
    }

    /**
     * prueft, ob der XPath-Ausdruck einen leeren Wert liefert
     */
    private boolean isEmpty(Document doc, XPath xpath, String expression) throws XPathExpressionException {
        XPathExpression expr = xpath.compile(expression);
        // Whitespace-only text counts as empty, so a param-value of blanks is treated as missing
        // and a new init-param is added.
        String result = ((String) expr.evaluate(doc, XPathConstants.STRING)).trim();
        if (result != null && result.length() > 0) {
            return false;
        }
        return true;
    }
}
