/*
 * Turns a mail object into a plain-text temp file. All best body parts are concatenated as HTML,
 * with non-HTML parts escaped first, and html2text then flattens the whole string to text. The
 * text is written in the charset from SystemProperties. callObjectService returns that file, or
 * null for non-mail objects and on a failure before the file exists.
 */
package valdator.documentservice.server.impl;

import valdator.commons.system.SystemProperties;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class MailTXTConverter extends BaseObjectConverter {

    public MailTXTConverter() {
    }


    @Override
    public File callObjectService(final DocumentServiceStatisticHolder systemStatistic,
            final SessionController sessionController,
            final GlobalObjectClientBean object, final Map<String, String> parameters)
            throws Exception {

        if (object instanceof MailObjectClientBean) {
            MailObjectClientBean mail = (MailObjectClientBean) object;
            File tempFile = null;

            // Each part must be a MailDocumentObjectClientBean; otherwise the cast throws, and the
            // catch below logs it as a failed conversion.
            List<GlobalObjectClientBean> mailBodies = mail.getBestBodyParts();
            try {
                String content = "";
                for (GlobalObjectClientBean body : mailBodies) {
                    MailDocumentObjectClientBean mailBody = (MailDocumentObjectClientBean) body;

                    String cont = mailBody.getContentString();

                    // Plain text is escaped and its line breaks are turned into <br>, so html2text
                    // restores both. "a<b\r\nc" becomes "a&lt;b<br>c" and comes back as text with
                    // a real < and a line break. Without this step, < in plain text would be read
                    // as a tag and newlines would collapse.
                    if (!mailBody.getFormat().getMimeType()
                        .equalsIgnoreCase("text/html")) {
                        cont = cont.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                        cont = cont.replaceAll("\r", "");
                        cont = cont.replaceAll("\n", "<br>");
                    }

                    content = content + cont;
                }
                content = html2text(content);

                tempFile = TempFile.createTempFile(3600000l);
                try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tempFile),
                        SystemProperties.getCharset())) {
                    writer.write(content);
                }
                return tempFile;

            } catch (Exception e) {
                systemStatistic.create.warn("Could not convert mail to txt", object.getID(), e);
            }
            return tempFile;

        }
        return null;

    }



    /**
     * Returns all text of the parsed Swing HTML document, or an empty string if reading fails,
     * which then gives an empty output file.
     */
    public String html2text(String html) {
        EditorKit kit = new HTMLEditorKit();
        Document doc = kit.createDefaultDocument();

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


}
