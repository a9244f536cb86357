/*
 * Renders a mail object as a PDF file. It takes the mail's best body part and escapes plain text
 * into HTML. It then prepends a header table of sender, recipients, sent date and subject, cleans
 * the result into XHTML with Tidy, parses it with Xerces and lays it out with ITextRenderer into a
 * temporary file. callObjectService makes at most two attempts, and the second one first flattens
 * the body with html2text. createHeaderHtml supplies the opening markup that callObjectService
 * closes with "</html>", and the static main repeats the Tidy, parse and render steps on fixed
 * local files.
 */
package valdator.documentservice.server.impl;

import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.tidy.Tidy;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xml.sax.InputSource;

public class MailConverter extends BaseObjectConverter {

    public MailConverter() {
    }


    /**
     * Returns null for any object that is not a MailObjectClientBean, and also null when the best
     * body part is null, because both loop passes then skip all work.
     */
    @Override
    public File callObjectService(final DocumentServiceStatisticHolder systemStatistic,
            final SessionController sessionController,
            final GlobalObjectClientBean object, final Map<String, String> parameters)
            throws Exception {

        if (object instanceof MailObjectClientBean) {
            MailObjectClientBean mail = (MailObjectClientBean) object;
            File tempFile = null;

            // This cast sits outside the retry's try block, so a body part of any other type
            // throws ClassCastException straight out of the method.
            MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) mail.getBestBodyPart();
            // second attempt converts the body to plain text first
            for (int trying = 0; trying < 2; trying++) {
                if (mailBody != null) {
                    try {
                        //create template
                        String content = mailBody.getContentString();

                        // Only a text/html body is kept as markup; anything else is escaped so
                        // that Tidy treats it as text. & is replaced first so the later &lt; and
                        // &gt; are not escaped twice, CR is dropped and LF becomes <br>, so
                        // "a<b\r\nc" turns into "a&lt;b<br>c".
                        if (!mailBody.getFormat().getMimeType()
                            .equalsIgnoreCase("text/html")) {
                            content = content.replaceAll("&", "&amp;");
                            content = content.replaceAll("<", "&lt;");
                            content = content.replaceAll(">", "&gt;");
                            content = content.replaceAll("\r", "");
                            content = content.replaceAll("\n", "<br>");
                        }

                        // On the second pass, Swing's HTML reader strips all markup and turns
                        // entities back into characters, and the line breaks are then re-encoded
                        // as <br>. The renderer therefore gets plain lines instead of the original
                        // markup.
                        if (trying == 1) {
                            content = html2text(content);
                            content = content.replaceAll("\n", "<br>");
                        }

                        // The header supplies <html>, <head> and the table but no <body>; Tidy is
                        // relied on to build a well-formed XHTML document around the content.
                        content = createHeaderHtml(mail) + content + "</html>";


                        // Tidy emits XHTML without messages and keeps its output even when the
                        // input has errors (setForceOutput). setWord2000, setMakeBare and
                        // setMakeClean strip Word-specific and presentational markup, so the XML
                        // parser below gets well-formed input.
                        Tidy tidy = new Tidy();
                        tidy.setXHTML(true);
                        tidy.setDropEmptyParas(false);
                        tidy.setDropFontTags(false);
                        tidy.setShowErrors(0);
                        tidy.setForceOutput(true);
                        tidy.setQuiet(true);
                        tidy.setShowWarnings(false);
                        tidy.setSmartIndent(false);
                        tidy.setTidyMark(false);
                        tidy.setIndentAttributes(false);
                        tidy.setFixBackslash(false);
                        tidy.setMakeBare(true);
                        tidy.setMakeClean(true);
                        tidy.setWord2000(true);

                        StringWriter sw = new StringWriter();
                        tidy.parse(new StringReader(content), sw);

                        String tidyXml = sw.toString();



                        // Any line containing "{page:WordSection" is replaced whole by "{}", so a
                        // line such as "div.WordSection1 {page:WordSection1;}" becomes just "{}"
                        // and the named page reference never reaches the renderer.
                        sw = new StringWriter();
                        BufferedReader reader = new BufferedReader(new StringReader(tidyXml));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            if (line.indexOf("{page:WordSection") != -1) {
                                line = "{}";
                            }
                            sw.write(line);
                            sw.write("\n");
                        }
                        reader.close();

                        tidyXml = sw.toString();



                        ITextRenderer rend = new ITextRenderer();


                        Document xRet = null;
                        // External DTD loading, validation and namespace processing are switched
                        // off, so the doctype that Tidy writes is not fetched and elements are
                        // read as plain names.
                        DOMParser theParser = new DOMParser();
                        theParser.setFeature(
                            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                            false);
                        theParser.setFeature("http://xml.org/sax/features/validation",
                            false);
                        theParser.setFeature("http://xml.org/sax/features/namespaces",
                            false);
                        theParser.setFeature(
                            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                            false);
                        theParser.parse(new InputSource(new StringReader(tidyXml)));
                        xRet = theParser.getDocument();


                        rend.setDocument(xRet, null);

                        // layout must run before createPDF, because the PDF is written from the
                        // computed layout.
                        rend.layout();

                        // The temp file is created only after parsing and layout have succeeded,
                        // so failures in the earlier steps leave no file behind.
                        tempFile = TempFile.createTempFile(3600000l);
                        FileOutputStream fosPdf = new FileOutputStream(tempFile);
                        rend.createPDF(fosPdf);
                        fosPdf.close();
                        return tempFile;

                    } catch (Exception e) {
                        // Any exception in the steps above is logged as a warning with the
                        // object's ID, and the loop moves on to the plain-text pass.
                        tempFile = null;
                        systemStatistic.create
                        .warn("Could not convert mail to pdf", object.getID(), e);
                    }
                }
            }
            // After two failures this is null.
            return tempFile;

        }
        return null;
    }


    /**
     * Joins the entries with ";" and no trailing separator, so {"a","b","c"} gives "a;b;c"; an
     * empty array or null gives "".
     */
    private String convertArray2String(final String[] array) {
        if (array != null) {

            StringBuilder result = new StringBuilder("");
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    result.append(array[i]);
                } else {
                    result.append(";").append(array[i]);
                }
            }
            return result.toString();
        }
        return "";
    }


    /**
     * Builds the markup placed before the body. It holds an <html> element with a 12px base font,
     * a style block that zeroes body margins and sets 20px page margins, and a four-row table
     * followed by <hr>. <html> is left open for callObjectService to close.
     */
    private String createHeaderHtml(final MailObjectClientBean mail) throws Exception {
        String fromAddresses = convertArray2String(mail.getFromAddress());
        // Addresses only have < and > escaped, so "Name <x>" shows its angle brackets as text
        // instead of being read as a tag.
        fromAddresses = fromAddresses.replaceAll("<", "&lt;");
        fromAddresses = fromAddresses.replaceAll(">", "&gt;");
        String toAddresses = convertArray2String(mail.getToAddress());
        toAddresses = toAddresses.replaceAll("<", "&lt;");
        toAddresses = toAddresses.replaceAll(">", "&gt;");

        // The date is written as day.month.year with 24-hour time in the JVM's default time zone.
        // A null sent date makes format throw, and callObjectService counts that as a failed
        // attempt.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        final String date = sdf.format(mail.getSentDate());


        final String rawSubject = mail.getSubject();
        // & must be replaced first. Otherwise the "&lt;" produced afterwards would turn into
        // "&amp;lt;".
        final String subject = rawSubject == null ? null : rawSubject.replaceAll("&", "&amp;")
            .replaceAll("<", "&lt;").replaceAll(">", "&gt;");

        final StringBuffer html = new StringBuffer();
        html.append("<html style=\"font-size:12px;\">\n");
        html.append("<head><style type=\"text/css\">body { margin: 0; padding: 0; }\n");
        html.append("@page {  margin: 20px; }\n");
        html.append("</style></head>\n");

        html.append("<table width=\"100%\">\n");
        html.append("<tr>\n");
        html.append("<td valign=\"top\"><nobr><b>From:</b>&nbsp;&nbsp;</nobr></td>\n");
        html.append("<td valign=\"top\" width=\"100%\">" + fromAddresses + "</td>\n");
        html.append("</tr>\n");

        html.append("<tr>\n");
        html.append("<td valign=\"top\"><nobr><b>To:</b>&nbsp;&nbsp;</nobr></td>\n");
        html.append("<td valign=\"top\" width=\"100%\">" + toAddresses + "</td>\n");
        html.append("</tr>\n");

        html.append("<tr>\n");
        html.append("<td valign=\"top\"><nobr><b>Date:</b>&nbsp;&nbsp;</nobr></td>\n");
        html.append("<td valign=\"top\" width=\"100%\">" + date + "</td>\n");
        html.append("</tr>\n");

        html.append("<tr>\n");
        html.append("<td valign=\"top\"><nobr><b>Subject:</b>&nbsp;&nbsp;</nobr></td>\n");
        html.append("<td valign=\"top\" width=\"100%\">" + subject + "</td>\n");
        html.append("</tr>\n");

        html.append("</table>\n");

        html.append("<hr>\n");
        return html.toString();
    }

    /**
     * Reads the HTML into a Swing HTML document and returns all of its text; any read or parse
     * error yields an empty string instead of an exception.
     */
    public String html2text(String html) {
        EditorKit kit = new HTMLEditorKit();
        javax.swing.text.Document doc = kit.createDefaultDocument();

        // ignore charset declarations inside the HTML
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);

        try {
            Reader reader = new StringReader(html);
            kit.read(reader, doc, 0);
            return doc.getText(0, doc.getLength());
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Runs the tidy, parse and render steps on fixed local files, using UTF-8 for Tidy's input and
     * output and for reading the XHTML back. Unlike callObjectService it adds no header, makes no
     * retry and prints any exception.
     */
    public static void main(final String[] args) {
        try {

            Tidy tidy = new Tidy();
            tidy.setXHTML(true);
            tidy.setDropEmptyParas(false);
            tidy.setDropFontTags(false);
            tidy.setShowErrors(0);
            tidy.setForceOutput(true);
            tidy.setQuiet(true);
            tidy.setShowWarnings(false);
            tidy.setSmartIndent(false);
            tidy.setTidyMark(false);
            tidy.setIndentAttributes(false);
            tidy.setFixBackslash(false);
            tidy.setMakeBare(true);
            tidy.setMakeClean(true);
            tidy.setWord2000(true);
            tidy.setOutputEncoding("UTF-8");
            tidy.setInputEncoding("UTF-8");
            tidy.parse(new FileInputStream(new File("c:\\testmail2.html")),
                new FileOutputStream(new File("c:\\testmail.xhtml")));



            ITextRenderer rend = new ITextRenderer();


            Document xRet = null;
            DOMParser theParser = new DOMParser();
            theParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
            theParser.setFeature("http://xml.org/sax/features/validation", false);
            theParser.setFeature("http://xml.org/sax/features/namespaces", false);
            theParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
            theParser.parse(new InputSource(new InputStreamReader(
                new FileInputStream(new File("c:\\testmail.xhtml")), "UTF-8")));
            xRet = theParser.getDocument();

            rend.setDocument(xRet, null);

            rend.layout();




            rend.createPDF(new FileOutputStream("c:\\testmail.pdf"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
