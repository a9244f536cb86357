/*
 * Extracts the plain text of an HTML document. parse copies the input reader into a temporary
 * file, replacing NUL characters on the way, and then runs the Swing HTML parser over that file
 * with this object as the callback. Each text node reaches handleText, which appends it to a
 * shared buffer, and getText returns that buffer. parse must run before getText, because the
 * buffer is only created in parse.
 */
package valdator.roi.lucene.common;

import valdator.commons.utils.TempFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Clase que parsea un documento Html y extrae la información referida para lucene
 */
public class RoiHtml2Text extends HTMLEditorKit.ParserCallback {
    /**
     * Collects the extracted text; it is recreated at the start of every parse call, so each parse
     * starts empty.
     */
    private StringBuffer s;

    public void parse(Reader in, String charSetName) throws IOException {
        s = new StringBuffer();

        File file = TempFile.createTempFile(60000L);
        char[] charBuffer = new char[1024];
        char[] byteBuffer = new char[1024];
        OutputStream os = new FileOutputStream(file);
        try {
            Writer writer = new OutputStreamWriter(os, charSetName);
            // Counts consecutive NUL characters across buffer reads, so a run that is split over
            // two reads keeps counting.
            int countZero = 0;

            int read;
            while ((read = in.read(charBuffer, 0, 1024)) > 0) {
                int len = read;

                for (int i = 0; i < len; i++) {
                    // Each NUL becomes a space, and every 101st NUL in an unbroken run becomes a
                    // newline, after which the count restarts; for example, 250 NULs in a row give
                    // 100 spaces, a newline, 100 spaces, a newline and 48 spaces.
                    if (charBuffer[i] == 0) {
                        countZero++;
                        if (countZero > 100) {
                            byteBuffer[i] = 10;
                            countZero = 0;
                        } else {
                            byteBuffer[i] = 32;
                        }
                    } else {
                        byteBuffer[i] = charBuffer[i];
                        countZero = 0;
                    }
                }
                writer.write(byteBuffer, 0, read);
            }
            writer.flush();
        } finally {
            os.close();
            // The caller's reader is closed here, so it cannot be reused after parse.
            in.close();
        }
        in = new InputStreamReader(new FileInputStream(file), charSetName);

        RoiHtml2Text parser = null;
        try {
            ParserDelegator delegator = new ParserDelegator();
            // Because ignoreCharSet is true, a charset declared inside the document does not
            // affect parsing; the text is read back with charSetName.
            delegator.parse(in, this, true);
        } finally {
            in.close();
            // The temporary file is removed whether or not parsing succeeds.
            file.delete();
        }
    }

    public void handleText(char[] text, int pos) {
        s.append(text);
        // A space after every text node keeps words from neighbouring elements apart, so
        // "<b>a</b>b" gives "a b ".
        s.append(new char[] { ' ' });
    }

    public String getText() {
        return s.toString();
    }

    public static void main(String[] args) {
        try {
            if (args.length < 3) {
                System.err.println("\nAufruf : RoiHtml2Text <HtmlFile> <OutputFile> <CharSetName>\n");
            } else {
                String charSetName = args[2];
                // FileReader decodes the input with the platform default charset, parse re-encodes
                // and decodes it with the given charset, and FileWriter writes the result with the
                // default charset again.
                Reader in = new FileReader(args[0]);

                RoiHtml2Text parser = null;

                parser = new RoiHtml2Text();
                parser.parse(in, charSetName);
                System.err.println("Finished");

                FileWriter fw = new FileWriter(args[1]);
                fw.write(parser.getText());
                fw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
