/*
 * Converts a .msg compound file, read through Apache POI, into a JavaMail MIME message, and
 * returns it either as a string or as a temporary file. parse and parseAsTmpFile open the POIFS
 * container and hand its root to parseMsgRecursive. That method walks the stream entries by
 * property code, gathers subject, sender, recipients and bodies, and calls parseAttachmentFolder
 * for attachment folders, recursing into embedded messages. Attachment bytes are spooled to
 * temporary files listed in tmpFilePool; these must outlive writeTo and are deleted afterwards.
 * RTF bodies are unpacked by parseRTF and turned into HTML by decodeRtfHtml or the Swing RTF kit.
 */
package valdator.roi.parser.mail;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.roi.parser.mail.internet.MsgMimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.RecipientChunks;
import org.apache.poi.hsmf.datatypes.StringChunk;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.EntryUtils;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.StringUtil;

/**
 * Raw Vector, Hashtable and ArrayList are used throughout, so unchecked warnings are suppressed
 * for the whole class. Each instance keeps per-parse state in tmpFilePool, so a parser object is
 * meant to serve one parse call at a time.
 */
@SuppressWarnings("unchecked")
public class MsgParser {

    /**
     * Temporary attachment files created by parseAttachmentFolder during one parse. The finally
     * blocks of parse and parseAsTmpFile delete the files but never remove the entries, so reusing
     * an instance makes it try again on files that are already gone.
     */
    private Vector tmpFilePool = new Vector();

    /**
     * Shared across all instances and advanced only through the synchronized getCounter, so that
     * temp file names built from the same millisecond still differ.
     */
    public static long globalCounter = 0L;

    /**
     * Switched on only by main; every debug call site checks it first, so message text is printed
     * only in that mode.
     */
    private static boolean debug = false;
    /**
     * Seeds the start of the decompression output in parseRTF, so back-references in compressed
     * RTF can point into this prefix before any real data exists; its length is also the offset
     * stripped off after decoding.
     */
    private static String COMPRESSED_RTF_HEADER = "{\\rtf1\\ansi\\mac\\deff0\\deftab720{\\fonttbl;}{\\f0\\fnil \\froman \\fswiss \\fmodern \\fscript \\fdecor MS Sans SerifSymbolArialTimes New RomanCourier{\\colortbl\\red0\\green0\\blue0\n\r\\par \\pard\\plain\\f0\\fs20\\b\\i\\u\\tab\\tx";

    /**
     * Filled once by the static initializer at the end of the class; this field initializer runs
     * first because it appears earlier in the source.
     */
    private static int[] CRC32_TABLE = new int[256];

    /**
     * Batch entry point: converts every file ending in .msg (case-insensitive) in a fixed
     * directory and writes name.msg.eml next to it, with a new parser for each file so tmpFilePool
     * starts empty.
     */
    public static void main(String[] args) {
        debug = true;
        try {
            File dir = new File("c:\\temp\\mails\\msg3");
            File outDir = new File("c:\\temp\\mails\\msg3");
            File[] mails = dir.listFiles();
            for (File mail : mails) {
                if (mail.getName().toLowerCase().endsWith(".msg")) {
                    System.out.println("Parsing: " + mail.getAbsolutePath());
                    MsgParser msgParser = new MsgParser();
                    try (FileInputStream fis = new FileInputStream(mail);) {
                        String mimeMessage = msgParser.parse(fis);
                        try (FileOutputStream fos = new FileOutputStream(
                                outDir.getAbsolutePath() + "/" + mail.getName() + ".eml");) {
                            // getBytes uses the platform default charset, matching the
                            // default-charset String that parse builds, so the bytes round-trip on
                            // the same machine.
                            fos.write(mimeMessage.getBytes());
                        }
                    }
                }
            }
            System.out.println("Finished parsing");
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Returns the whole MIME message as a string, or null if any step throws; the exception is
     * only printed. The input stream is always closed here, so callers must not reuse it.
     */
    public String parse(InputStream is) {
        MsgMimeMessage mimeMessage = null;
        String mimeString = null;
        ByteArrayOutputStream contentOutput = null;

        try {
            Properties props = System.getProperties();
            // The session only serves to construct the MimeMessage and its parts; no authenticator
            // is given and nothing is sent through it.
            Session session = Session.getInstance(props, null);
            session.setDebug(false);

            // Reads the whole compound file into memory; parseMsgRecursive then works from the
            // root directory of this file system.
            POIFSFileSystem fs = new POIFSFileSystem(is);
            mimeMessage = parseMsgRecursive(fs, fs.getRoot(), session);
            // saveChanges refreshes the MIME headers from the assembled content before writeTo
            // serializes it.
            mimeMessage.saveChanges();
            contentOutput = new ByteArrayOutputStream();
            mimeMessage.writeTo(contentOutput);
            contentOutput.close();
            // Decodes with the platform default charset; the non-ASCII parts are transfer-encoded
            // by JavaMail, so the header and body text are mostly ASCII.
            mimeString = new String(contentOutput.toByteArray());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            // Deletion has to wait until writeTo has finished, because attachment parts read their
            // bytes from these files through FileDataSource only while the message is being
            // written.
            int len = tmpFilePool.size();
            for (int i = 0; i < len; i++) {
                try {
                    File f = (File) tmpFilePool.elementAt(i);
                    f.delete();
                } catch (Exception e) {
                }
            }
            try {
                is.close();
            } catch (Exception exxClose) {
            }
        }

        return mimeString;
    }


    /**
     * Like parse, but streams the message straight into a new file in the working directory and
     * returns it. The caller owns that file and must delete it. The file may be missing or partly
     * written when an exception was printed, because the File is returned even then.
     */
    public File parseAsTmpFile(InputStream is) {
        MsgMimeMessage mimeMessage = null;
        File tmpFile = null;
        FileOutputStream fos = null;

        try {
            Properties props = System.getProperties();
            Session session = Session.getInstance(props, null);
            session.setDebug(false);

            POIFSFileSystem fs = new POIFSFileSystem(is);

            mimeMessage = parseMsgRecursive(fs, fs.getRoot(), session);
            mimeMessage.saveChanges();
            // Timestamp plus the shared counter keeps names apart when several messages are
            // written within the same millisecond.
            tmpFile = new File("tmpmail_" + System.currentTimeMillis() + "_" + getCounter());
            fos = new FileOutputStream(tmpFile);
            mimeMessage.writeTo(fos);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        } finally {
            int len = tmpFilePool.size();
            for (int i = 0; i < len; i++) {
                try {
                    File f = (File) tmpFilePool.elementAt(i);
                    f.delete();
                } catch (Exception e) {
                }
            }
            try {
                // If the stream was never opened, fos is null; the NullPointerException is
                // swallowed by the empty catch.
                fos.close();
            } catch (Exception exxClose) {
            }
            try {
                is.close();
            } catch (Exception exxClose) {
            }
        }
        return tmpFile;
    }


    /**
     * Builds one MsgMimeMessage from the entries directly inside dir: scalar properties go into
     * locals, recipient folders go into addressContainer, and attachment folders become body
     * parts. Afterwards the headers, addresses and body parts are put together in a fixed order.
     * MAPIMessage reads from fs, whose root holds the same entries as dir in both call paths.
     */
    private MsgMimeMessage parseMsgRecursive(POIFSFileSystem fs, DirectoryEntry dir, Session session)
            throws Exception {
        String subject = null;
        String header = null;
        String messageId = null;
        String fromAddress = null;
        String toAddress = null;
        String ccAddress = null;
        String bccAddress = null;
        String inReplyTo = null;
        Hashtable addressContainer = new Hashtable();
        MimeMultipart multipart = null;
        // With null returned on a missing chunk, getters such as getMessageDate and getDisplayFrom
        // give null instead of throwing when the message lacks them.
        MAPIMessage mapiMsg = new MAPIMessage(fs);
        mapiMsg.setReturnNullOnMissingChunk(true);
        Date date = null;
        if (mapiMsg.getMessageDate() != null) {
            date = mapiMsg.getMessageDate().getTime();
        }
        // Bodies are collected per kind instead of being added to the multipart right away, so the
        // final order and the choice between RTF and HTML can be made once all entries have been
        // seen.
        List<MimeBodyPart> bodyPartsHtml = new ArrayList<MimeBodyPart>();
        List<MimeBodyPart> bodyPartsText = new ArrayList<MimeBodyPart>();
        List<MimeBodyPart> bodyPartsRTF = new ArrayList<MimeBodyPart>();


        /* Iterate over entries and get recursive all information. */
        Iterator iter = dir.getEntries();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();

            if (entry.isDirectoryEntry()) {
                // Recipient folders fill addressContainer; the To, Cc and Bcc lists are later
                // rebuilt from MAPIMessage data instead.
                if (entry.getName().startsWith("__recip_version1.0_")) {
                    parseRecipients((DirectoryEntry) entry, addressContainer);
                } else if (entry.getName().startsWith("__attach_version1.0_")) {
                    // Attachment parts go into the multipart as they are found, so they come
                    // before any body parts added at the end.
                    MimeBodyPart attaBodyPart = parseAttachmentFolder((DirectoryEntry) entry, session);
                    if (attaBodyPart != null) {
                        if (multipart == null) {
                            multipart = new MimeMultipart();
                        }
                        multipart.addBodyPart(attaBodyPart);
                    }
                }

            } else if (entry.isDocumentEntry()) {
                DocumentEntry docEntry = (DocumentEntry) entry;
                // The last eight characters of the entry name carry the property code and the
                // value type; for a name ending in 0037001F, docProperty is 0037 and docEncoding
                // is 001F.
                String info = (docEntry.getName()).substring(docEntry.getName().length() - 8).toUpperCase();
                String docProperty = info.substring(0, 4);
                String docEncoding = info.substring(4);
                // The subject is taken from MAPIMessage rather than from this entry; the entry
                // only signals that a subject exists.
                if (docProperty.equals("0037")) {
                    subject = mapiMsg.getSubject();
                    subject = subject.trim();
                    if (debug) {
                        debug("subject: " + subject);
                    }
                } else if (docProperty.equals("0042")) {
                    // Used only when no sender address was set earlier, so a 0C1F entry met before
                    // this one keeps priority.
                    if (fromAddress == null) {
                        fromAddress = (String) parseValue(docEntry, docEncoding);
                        fromAddress = fromAddress.trim();
                    }
                    if (debug) {
                        debug("fromAddress: " + fromAddress);
                    }
                } else if (docProperty.equals("1042")) {
                    try {
                        inReplyTo = (String) parseValue(docEntry, docEncoding);
                    } catch (Exception e) {
                        // Inreplyto is nice to have, so we do not worry if
                        // there is no, or an empty header entry
                    }
                } else if (docProperty.equals("007D")) {
                    header = (String) parseValue(docEntry, docEncoding);
                } else if (docProperty.equals("0C1F")) {
                    // Overwrites whatever 0042 stored; together with the guard above, 0C1F wins in
                    // either entry order.
                    fromAddress = (String) parseValue(docEntry, docEncoding);
                    fromAddress = fromAddress.trim();
                    if (debug) {
                        debug("fromAddress: " + fromAddress);
                    }
                } else if (docProperty.equals("0E02")) {
                    bccAddress = (String) parseValue(docEntry, docEncoding);
                    bccAddress = bccAddress.trim();
                } else if (docProperty.equals("0E03")) {
                    ccAddress = (String) parseValue(docEntry, docEncoding);
                    ccAddress = ccAddress.trim();
                } else if (docProperty.equals("0E04")) {
                    toAddress = (String) parseValue(docEntry, docEncoding);
                    toAddress = toAddress.trim();
                    if (debug) {
                        debug("toAddress: " + toAddress);
                    }
                } else if (docProperty.equals("1000")) {
                    // An empty plain-text body adds nothing, but a non-empty one makes sure a
                    // multipart exists so the later assembly runs.
                    String body = (String) parseValue(docEntry, docEncoding);
                    if (body != null && body.length() > 0) {
                        if (debug) {
                            debug("PART: body text");
                        }
                        if (multipart == null) {
                            multipart = new MimeMultipart();
                        }
                        MimeBodyPart bodyPart = new MimeBodyPart();
                        bodyPart.setContent(body, "text/plain");
                        bodyPartsText.add(bodyPart);
                        if (debug) {
                            debug("body: " + body);
                        }
                    }
                } else if (docProperty.equals("1009")) {
                    if (debug) {
                        debug("PART: body rtf");
                    }
                    // parseRTF returns null for a malformed or unsupported RTF stream, and the
                    // size check below then drops the part.
                    byte[] rtf = (byte[]) parseValue(docEntry, docEncoding);
                    String body = parseRTF(rtf);
                    if (body != null && body.length() > 0) {
                        if (multipart == null) {
                            multipart = new MimeMultipart();
                        }
                        MimeBodyPart bodyPart = new MimeBodyPart();
                        bodyPart.setContent(body, "text/html");
                        bodyPartsRTF.add(bodyPart);
                        if (debug) {
                            debug("body[" + docEncoding + "]: " + body);
                        }
                    }
                } else if (docProperty.equals("1013")) {
                    if (debug) {
                        debug("PART: body html");
                    }
                    Object o = parseValue(docEntry, docEncoding);
                    String body = null;
                    // The label stays Cp1252 unless a UTF-8 charset declaration is found in the
                    // HTML itself.
                    String bodyEncoding = "Cp1252";
                    if (o instanceof String) {
                        if (debug) {
                            debug("Body is string");
                        }

                        body = (String) o;
                        // Removing the soft line breaks "=\r\n" lets a declaration split across
                        // lines still match the lower-case search.
                        String lcBody = body.toLowerCase().replaceAll("=\r\n", "");
                        if (body != null && lcBody.indexOf("charset=utf-8") != -1) {
                            bodyEncoding = "UTF-8";
                            // The text was decoded as cp1252 by parseValue; going back to those
                            // bytes and decoding them as UTF-8 restores characters that were
                            // stored as UTF-8.
                            body = new String(body.getBytes("Cp1252"), "UTF-8");
                        }
                        lcBody = null;
                    } else if (o instanceof byte[]) {
                        if (debug) {
                            debug("Body is byteArray");
                        }

                        try {
                            // The first decode uses the platform default charset just to look for
                            // the charset declaration; if one says UTF-8, the same bytes are
                            // decoded again as UTF-8.
                            body = new String((byte[]) o);
                            if (body != null) {
                                String lcBody = body.toLowerCase().replaceAll("=\r\n", "");
                                if (body != null && lcBody.indexOf("charset=utf-8") != -1) {
                                    body = new String((byte[]) o, "UTF-8");
                                    bodyEncoding = "UTF-8";
                                }
                                lcBody = null;
                            }
                        } catch (Exception e) {
                            body = new String((byte[]) o);
                        }
                    }

                    if (debug) {
                        debug("body(html)[" + docEncoding + "]: " + body);
                    }
                    if (body != null && body.length() > 0) {
                        if (multipart == null) {
                            multipart = new MimeMultipart();
                        }
                        MimeBodyPart bodyPart = new MimeBodyPart();
                        if (debug) {
                            debug("bodyEncoding: " + bodyEncoding);
                        }
                        // The charset parameter records which decoding was chosen above, so
                        // JavaMail encodes the body to match.
                        bodyPart.setContent(body, //
                                "text/html; charset=\"" + bodyEncoding + "\"");
                        bodyPartsHtml.add(bodyPart);
                    }
                } else if (docProperty.equals("1035")) {
                    messageId = (String) parseValue(docEntry, docEncoding);
                    messageId = messageId.trim();
                } else {
                    if (debug) {
                        debug("unsupported: " + docProperty + "/" + docEncoding);
                    }
                }
            }
        }

        /* Creating a new MimeMessage with all information. */
        MsgMimeMessage message = new MsgMimeMessage(session);
        // Transport headers from the original message are copied line by line, except the address
        // headers, which are rebuilt from MAPI recipient data below; the trailing CRLF ends the
        // last header for InternetHeaders.
        if (header != null) {
            InternetHeaders ih = new InternetHeaders(StringConverterUtils.toStream(header + "\r\n"));
            Enumeration headerEnum = ih.getAllHeaderLines();
            while (headerEnum.hasMoreElements()) {
                String headerLine = (String) headerEnum.nextElement();
                String hl = headerLine.toLowerCase();
                // The prefixes include the space after the colon, so a line such as "To:x" with no
                // space is copied unchanged.
                if (!hl.startsWith("to: ") && //
                        !hl.startsWith("cc: ") && //
                        !hl.startsWith("bcc: ") && //
                        !hl.startsWith("from: ")) {
                    message.addHeaderLine(headerLine);
                }
            }
        }

        if (messageId != null) {
            message.setMessageID(messageId);
        }
        // A Subject line from the copied transport headers takes precedence; the MAPI subject only
        // fills the gap when there is none.
        if (message.getSubject() == null || message.getSubject().length() == 0) {
            if (subject != null) {
                message.setSubject(subject);
            }
        }

        if (inReplyTo != null) {
            message.setHeader("In-Reply-To", inReplyTo);
        }

        InternetAddress addr = null;
        // An address must contain "@" to be used; otherwise the sender is given an empty address
        // with only the MAPI display name.
        if (fromAddress != null && fromAddress.indexOf("@") != -1) {
            addr = new javax.mail.internet.InternetAddress(fromAddress, mapiMsg.getDisplayFrom());
        } else {
            String dFrom = mapiMsg.getDisplayFrom();
            if (debug) {
                debug("Fromaddress (mapi): " + dFrom);
            }
            addr = new javax.mail.internet.InternetAddress("", dFrom);
        }
        if (debug) {
            debug("Fromaddress: " + fromAddress + " -> " + addr + ", " + addr.getPersonal());
        }
        message.setFrom(addr);

        // Either list may stay null if MAPIMessage throws; getToAddresses then falls back to
        // display-name-only addresses.
        String[] repList = null;
        try {
            repList = mapiMsg.getRecipientEmailAddressList();
        } catch (Exception exxRepList) {
            // ignore
        }

        String[] nameList = null;
        try {
            nameList = mapiMsg.getRecipientNamesList();
        } catch (Exception exxRepList) {
            // ignore
        }

        // The display strings for To, Cc and Bcc are semicolon-separated names, and getToAddresses
        // matches them against nameList.
        String toName = mapiMsg.getDisplayTo();

        // Workaround for getting the mail addresses of exchange entries:
        // map the "/cn=" names of the recipient chunks to their mail addresses
        Map<String, String> mailAdrMapping = new HashMap<String, String>();
        RecipientChunks[] recps = mapiMsg.getRecipientDetailsChunks();
        for (RecipientChunks chunks : recps) {
            Chunk[] allChunks = chunks.getAll();
            String mailAddress = null;
            String cnName = null;
            for (Chunk chunk : allChunks) {
                if (chunk instanceof StringChunk) {
                    StringChunk stringChunk = (StringChunk) chunk;
                    // Both kinds of value are lowercased, so mapping keys and values are
                    // lower-case, and the lookup in getToAddresses lowercases its probe to match.
                    String ls = stringChunk.getValue().toLowerCase();
                    if (ls.indexOf("/cn=") != -1) {
                        cnName = ls;
                    } else if (ls.indexOf("@") != -1) {
                        mailAddress = ls;
                    }
                }
            }
            // A recipient contributes a mapping only when it has both an X.500-style "/cn=" string
            // and an "@" address; if several of either kind occur, the last one seen is used.
            if (cnName != null && mailAddress != null) {
                mailAdrMapping.put(cnName, mailAddress);
                if (debug) {
                    debug("adr mapping: " + cnName + " = " + mailAddress);
                }
            }
        }

        // Each call returns null when the display string is empty, so no header of that type is
        // added.
        ArrayList<InternetAddress> correctToAddresses = getToAddresses(mailAdrMapping, repList, nameList,
                toName);
        // Copies the list into an array because addRecipients takes an array of Address.
        if (correctToAddresses != null) {
            InternetAddress[] addrs;
            int len = correctToAddresses.size();
            addrs = new InternetAddress[len];
            for (int i = 0; i < len; i++) {
                addrs[i] = correctToAddresses.get(i);
            }
            message.addRecipients(Message.RecipientType.TO, addrs);
        }

        ArrayList<InternetAddress> correctCcAddresses = getToAddresses(mailAdrMapping, repList, nameList,
                mapiMsg.getDisplayCC());
        if (correctCcAddresses != null) {
            InternetAddress[] addrs;
            int len = correctCcAddresses.size();
            addrs = new InternetAddress[len];
            for (int i = 0; i < len; i++) {
                addrs[i] = correctCcAddresses.get(i);
            }
            message.addRecipients(Message.RecipientType.CC, addrs);
        }

        ArrayList<InternetAddress> correctBccAddresses = getToAddresses(mailAdrMapping, repList, nameList,
                mapiMsg.getDisplayBCC());
        if (correctBccAddresses != null) {
            InternetAddress[] addrs;
            int len = correctBccAddresses.size();
            addrs = new InternetAddress[len];
            for (int i = 0; i < len; i++) {
                addrs[i] = correctBccAddresses.get(i);
            }
            message.addRecipients(Message.RecipientType.BCC, addrs);
        }

        if (date != null) {
            message.setSentDate(date);
        }

        // Body parts are appended after any attachments: the converted RTF only when no HTML body
        // exists, then HTML, then plain text.
        if (multipart != null) {

            // An HTML body and an RTF body usually carry the same text, so RTF is used only as a
            // fallback.
            if (bodyPartsHtml.size() == 0) {
                for (MimeBodyPart bodyPart : bodyPartsRTF) {
                    multipart.addBodyPart(bodyPart);
                }
            }
            for (MimeBodyPart bodyPart : bodyPartsHtml) {
                multipart.addBodyPart(bodyPart);
            }
            for (MimeBodyPart bodyPart : bodyPartsText) {
                multipart.addBodyPart(bodyPart);
            }

            // A message without body or attachments gets no content set here.
            message.setContent(multipart);
        }

        return message;
    }

    /**
     * Strips one pair of enclosing single or double quotes, so 'Doe, John' becomes Doe, John;
     * other names come back unchanged.
     */
    private String replaceColons(String name) {
        if ((name.startsWith("'") && name.endsWith("'")) || (name.startsWith("\"") && name.endsWith("\""))) {
            name = name.substring(1);
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * For each display name in names, returns an InternetAddress with the matching recipient
     * address when nameList and repList line up by index, otherwise one with an empty address and
     * the name alone. Returns null for a null or empty names string.
     */
    protected ArrayList<InternetAddress> getToAddresses(Map<String, String> adrMapping, String[] repList,
            String[] nameList, String names)
            throws Exception {

        /*
         * A simple split on ';' is used instead of a bracket-aware splitter, so every part is handed to the
         * constructor of InternetAddress as it is.
         */

        if (names == null || names.length() == 0) {
            return null;
        }

        ArrayList<InternetAddress> ret = new ArrayList<InternetAddress>();

        String[] nameArr;
        // Splits on a semicolon and any following whitespace, so "A; B;C" gives A, B and C.
        nameArr = names.split(";\\s*");

        for (int i = 0; i < nameArr.length; i++) {
            String before = nameArr[i];
            nameArr[i] = replaceColons(nameArr[i]);
            if (debug) {
                debug("adr-name: " + before + " -> " + nameArr[i]);
            }
        }

        // Quote stripping writes into the caller's nameList array, so later calls for Cc and Bcc
        // see names that are already stripped.
        if (nameList != null) {
            for (int i = 0; i < nameList.length; i++) {
                String before = nameList[i];
                nameList[i] = replaceColons(nameList[i]);
                if (debug) {
                    debug("adr-list: " + before + " -> " + nameList[i]);
                }
            }
        }

        for (String name : nameArr) {
            boolean found = false;
            // Pairing by index relies on both lists having the same length; if they differ, every
            // name falls through to the display-only branch.
            if (nameList != null && repList != null && nameList.length == repList.length) {
                for (int i = 0; i < nameList.length; i++) {
                    String nameCmp = nameList[i];
                    String adr = repList[i];
                    // An entry without "@" is treated as an Exchange-style identifier, and the
                    // first mapping key that contains it as a substring supplies the real mail
                    // address.
                    if (adr != null && adr.indexOf("@") == -1 && adrMapping != null) {
                        adr = adr.toLowerCase();
                        for (Map.Entry<String, String> addEntry : adrMapping.entrySet()) {
                            if (addEntry.getKey().indexOf(adr) != -1) {
                                adr = addEntry.getValue();
                                break;
                            }
                        }
                    }

                    // Only the first recipient with an equal name is used, so when two recipients
                    // share a display name both entries get the first one's address.
                    if (nameCmp.equals(name)) {
                        found = true;

                        // Buggy Outlook msg: the display name may contain the address itself
                        if (nameCmp.indexOf("@") != -1) {
                            nameCmp = "";
                        }

                        ret.add(new javax.mail.internet.InternetAddress(adr, nameCmp));
                        break;
                    }
                }
            }
            // The name is unquoted a second time here, so a name that was wrapped in two layers of
            // quotes loses both.
            if (!found) {
                // Not found in repList, so only the display name is used
                ret.add(new javax.mail.internet.InternetAddress("", replaceColons(name)));
            }
        }
        return ret;
    }

    /**
     * Appends a header-style line to s, such as "To: Ann <e1>; Bob" followed by a newline, pairing
     * each display name with the next value from emails. An address is added only when it differs
     * from the name. Nothing is written for an empty displayText.
     */
    protected void handleEmails(StringBuffer s, String type, String displayText, StringUtil.StringsIterator emails) {
        if (displayText == null || displayText.length() ==  0) {
            return;
        }
        String[] names = displayText.split(";\\s*");
        boolean first = true;
        s.append(type + ": ");
        for (String name : names) {
            if (first) {
                first = false;
            } else {
                s.append("; ");
            }
            s.append(name);

            // Names and addresses are paired purely by position; once emails runs out, the
            // remaining names are written alone.
            if (emails.hasNext()) {
                String email = emails.next();
                if (!email.equals(name)) {
                    s.append(" <" + email + ">");
                }
            }
        }
        s.append("\n");
    }

    /**
     * Collects the required information about the recipients.
     *
     * @param dir             The entry to parse.
     * @param addressContainer The table that maps recipient names to addresses.
     * @throws Exception If an error occurs.
     */
    private void parseRecipients(DirectoryEntry dir, Hashtable addressContainer) throws Exception {
        // Reads one recipient folder; each entry name ends in a four-character property code and a
        // four-character type, as in the main loop.
        String name = null;
        String address = null;

        Iterator iter = dir.getEntries();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();
            String info = (entry.getName()).substring(entry.getName().length() - 8).toUpperCase();
            String docProperty = info.substring(0, 4);
            String docEncoding = info.substring(4);
            if (docProperty.equals("3001")) {
                name = (String) parseValue((DocumentEntry) entry, docEncoding);
                // A display name that already looks like an address serves as the address until a
                // 3003 or 403E entry replaces it.
                if (name.indexOf("@") != -1 && address == null) {
                    address = name;
                }
                name = name.trim();
            } else if (docProperty.equals("3002")) {
                // Address type of the recipient.  Unimportant for now.
            } else if (docProperty.equals("403D")) {
                // Friendly name of the recipient.  Unimportant for now.
            } else if (docProperty.equals("3003") || docProperty.equals("403E")) {
                // Email address of the recipient.
                address = (String) parseValue((DocumentEntry) entry, docEncoding);
                // Whichever of 3003 and 403E comes last decides the address.
                address = address.trim();
            }
        }

        // name can only be null when no 3001 entry was present; with no address either, the put
        // below is skipped, so Hashtable never sees a null key.
        if (name == null)
            name = address;

        // Entry read.  Add it to the table
        if (address != null)
            addressContainer.put(name, address);
    }


    /**
     * Collects the required information from an attachment.
     *
     * @param dir     The entry to parse.
     * @param session Mail session
     * @return The Object which represents the attachment.
     * @throws Exception If an error occurs.
     */
    private MimeBodyPart parseAttachmentFolder(DirectoryEntry dir, Session session)
            throws Exception {
        // Builds one attachment part from the entries of an attachment folder. It returns a
        // message/rfc822 part for an embedded message, a file-backed part for binary content, or
        // null when no file name or content was found.
        MimeBodyPart attaBodyPart = null;
        String fileName = null;
        String extension = null;
        String contentType = null;
        String contentId = null;
        InputStream contentStream = null;

        Iterator iter = dir.getEntries();
        while (iter.hasNext()) {
            Entry entry = (Entry) iter.next();

            // Entries are matched by property code in whatever order the folder lists them, so the
            // long-name and short-name precedence below has to work in either order.
            String info = (entry.getName()).substring(entry.getName().length() - 8).toUpperCase();
            String docProperty = info.substring(0, 4);
            String docEncoding = info.substring(4);

            if (docProperty.equals("3703")) { // extension
                extension = (String) parseValue((DocumentEntry) entry, docEncoding);
                extension = extension.trim();

            } else if (docProperty.equals("3704")) { // short file name
                // A short name is kept only if no name is set yet; the long name below overwrites
                // it, so the long name wins in either order.
                if (fileName == null) {
                    fileName = (String) parseValue((DocumentEntry) entry, docEncoding);
                    fileName = fileName.trim();
                }
            } else if (docProperty.equals("3707")) { // longName
                fileName = (String) parseValue((DocumentEntry) entry, docEncoding);
                fileName = fileName.trim();
            } else if (docProperty.equals("370E")) { // contentType
                contentType = (String) parseValue((DocumentEntry) entry, docEncoding);
                contentType = contentType.trim();
            } else if (docProperty.equals("3712")) { // contentId
                contentId = (String) parseValue((DocumentEntry) entry, docEncoding);
                contentId = contentId.trim();
            } else if (docProperty.equals("3701")) { // filecontents

                // A directory under the content property holds a whole message, which is converted
                // recursively into a nested MIME message.
                if (entry instanceof DirectoryEntry) {
                    // embedded message
                    POIFSFileSystem newDoc = new POIFSFileSystem();
                    // The copy gives the nested message its own file system, so the MAPIMessage in
                    // the recursive call reads the nested properties from its root.
                    EntryUtils.copyNodes((DirectoryEntry) entry, newDoc.getRoot());
                    MsgMimeMessage mailMessage = parseMsgRecursive(newDoc, (DirectoryEntry) entry, session);
                    attaBodyPart = new MimeBodyPart();
                    mailMessage.saveChanges();
                    attaBodyPart.setContent(mailMessage, "message/rfc822");
                    // Stops scanning the folder, so properties listed after this entry are
                    // ignored; they are not needed because the file-based branch below is skipped
                    // once attaBodyPart is set.
                    break;
                } else {
                    contentStream = new DocumentInputStream((DocumentEntry) entry);
                }
            }
        }
        // A signed part without a file name still gets one, because the temp-file branch requires
        // a name.
        if (fileName == null && contentType != null
                && contentType.toLowerCase().indexOf("signed") != -1) {
            // observed Signatures do not contain filenames
            fileName = "unknown_signed";
        }
        // Both a name and a content stream are required; otherwise the attachment is dropped and
        // null is returned.
        if (attaBodyPart == null && fileName != null && contentStream != null) {

            if (debug) {
                debug("attachment: " + fileName + ", " + contentType);
            }

            FileOutputStream fos = null;
            File tmpAtta = null;
            try {
                // The file is created in the working directory, and it stays there until the
                // enclosing parse call deletes it through tmpFilePool.
                tmpAtta = new File("tmp_mail_atta_" + System.currentTimeMillis() + "_" + getCounter());
                fos = new FileOutputStream(tmpAtta);
                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1 KB chunks until read returns -1 at the end of the document stream.
                while ((read = contentStream.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                }
            } finally {
                fos.close();
            }

            if (tmpAtta != null) {
                attaBodyPart = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(tmpAtta.getAbsolutePath());
                attaBodyPart.setDataHandler(new DataHandler(fds));
                // Encodes non-ASCII file names as an RFC 2047 word in UTF-8; an ASCII name is left
                // as it is.
                attaBodyPart.setFileName(MimeUtility.encodeWord(fileName, "UTF-8", null));
                attaBodyPart.setHeader("Content-Type", contentType);
                attaBodyPart.setContentID(contentId);

                // The part reads this file lazily, so it is registered for deletion only after the
                // whole message has been written.
                tmpFilePool.addElement(tmpAtta);
            }
        }
        return attaBodyPart;
    }

    /**
     * Turns a semicolon-separated list into InternetAddress objects. Each token is looked up in
     * addressContainer, falling back to the token itself. The result then loses any address
     * already present in the message's recipients of recipientType, or in its From header when
     * recipientType is null.
     */
    private ArrayList buildInternetAddresses(String addressList, Hashtable addressContainer,
            MsgMimeMessage message, Message.RecipientType recipientType)
            throws Exception {
        ArrayList aRet = null;
        // Convert the saved email- and displayNames into email-addresses
        if (addressList != null) {
            // StringTokenizer skips empty tokens, so ";;a" yields only a.
            StringTokenizer st = new StringTokenizer(addressList, ";");
            while (st.hasMoreElements()) {
                String oneAddress = (String) st.nextElement();
                oneAddress = oneAddress.trim();
                String address = (String) addressContainer.get(oneAddress);
                if (address == null) {
                    address = oneAddress;
                }
                // Addresses containing a space are left out, since such a display name cannot
                // serve as a mail address.
                if (address != null && oneAddress != null && address.length() > 0 &&
                        oneAddress.length() > 0 && address.indexOf(" ") == -1) {
                    // InternetAddress constructor gets parameters in the order: address, name
                    InternetAddress iAdr = new InternetAddress(address, oneAddress);
                    if (aRet == null) {
                        aRet = new ArrayList();
                    }
                    aRet.add(iAdr);
                }
            }
        }

        // Filter the to/cc/bcc to remove dublicate email-adresses
        if (aRet != null) {
            // Load the to/cc/bcc-informations to removes the same adresses
            // but save it in a hastable with key as email-adress for a fast search
            Hashtable hdrAddrsHash = new Hashtable();
            Address[] hdrAddrs = null;

            // Existing addresses are loaded into a Hashtable keyed by address, so each candidate
            // needs only one lookup.
            if (recipientType != null) {
                hdrAddrs = message.getRecipients(recipientType);
            } else {
                hdrAddrs = message.getFrom();
            }

            if (hdrAddrs != null) {
                int hdrAddrLen = hdrAddrs.length;
                for (int i = 0; i < hdrAddrLen; i++) {
                    // Address in a RFC 822-Format
                    InternetAddress singleHdrAddr = (InternetAddress) hdrAddrs[i];
                    if (singleHdrAddr.getAddress() != null) {
                        hdrAddrsHash.put(singleHdrAddr.getAddress(), "");
                    }
                }
            }

            // Filter the addresses
            int len = aRet.size();
            // After a removal the index and the length are both pulled back, so the element that
            // slid into position i is checked too. A list that was non-null can come back empty.
            for (int i = 0; i < len; i++) {
                InternetAddress singleAdr = (InternetAddress) aRet.get(i);
                if (hdrAddrsHash.containsKey(singleAdr.getAddress())) {
                    aRet.remove(i);
                    i--;
                    len--;
                }
            }
        }

        return aRet;
    }

    /**
     * Parse a RTF code stream, compressed or uncompressed, and convert it to HTML.
     *
     * @param in The RTF data to decode.
     * @return The output object. Can be a string with RTF code.
     * @throws Exception If an error occurs.
     */
    private String parseRTF(byte[] in) throws Exception {
        // Reads the 16-byte header of four little-endian ints: compressed size, raw size, a magic
        // value and a CRC. The size field counts the bytes after itself, so it must equal the
        // array length minus 4. Unknown magic values and failed checks return null.
        if (debug) {
            debug("parseRTF");
        }
        String out = null;
        byte[] outBytes = null;
        int posIn = 0;
        int posOut = 0;
        // Check size
        if (in != null && in.length > 15) {
            // size of the data, compressed size
            int size = (int) convertByteArrayToInt32(in, posIn);
            posIn += 4;
            // Uncompressed size
            int rawSize = (int) convertByteArrayToInt32(in, posIn);
            // The magic dword
            posIn += 4;
            int magic = (int) convertByteArrayToInt32(in, posIn);
            // CRC
            posIn += 4;
            int crc = (int) convertByteArrayToInt32(in, posIn);
            posIn += 4;
            if (size != in.length - 4) {
                return null;
            }
            // The CRC is checked only for the compressed form; it covers every byte after the
            // 16-byte header.
            if (magic == 0x75465a4c && crc != calculateCRC32(in, 16, in.length - 16)) {
                return null;
            }
            if (magic == 0x414c454d) {
                // Uncompressed
                if (rawSize < 0 || rawSize > in.length - posIn) {
                    return null;
                }
                // The uncompressed form is copied straight from just after the header.
                outBytes = new byte[rawSize];
                System.arraycopy(in, posIn, outBytes, posOut, rawSize);
            } else if (magic == 0x75465a4c) {
                // Compressed
                // A 2-byte reference yields at most 17 bytes, so the output
                // can never exceed 9 times the compressed input
                if (rawSize < 0 || (long) rawSize > (long) (in.length - posIn) * 9L) {
                    return null;
                }
                // Build the initial dictionary
                outBytes = new byte[COMPRESSED_RTF_HEADER.length() + rawSize];
                // The prefix is copied into the start of the output so that back-references during
                // decoding can hit it; the real data begins right after it.
                System.arraycopy(COMPRESSED_RTF_HEADER.getBytes("US-ASCII"), 0, outBytes, 0,
                        COMPRESSED_RTF_HEADER.length());
                posOut = COMPRESSED_RTF_HEADER.length(); // skip the header
                int flagCount = 0;
                int flags = 0;
                while (posOut < outBytes.length && posIn < in.length) {
                    // A fresh flag byte is read before every eight tokens; each token then shifts
                    // the next bit down, lowest bit first, with 1 meaning a back-reference and 0 a
                    // literal byte.
                    flags = (flagCount++ % 8 == 0) ? convertByteArrayToInt8(in, posIn++)
                            : flags >> 1;

                    if ((flags & 1) == 1) {
                        if (posIn + 1 >= in.length) {
                            break;
                        }
                        // Read the next two bytes, a 12-bit offset
                        // and 4-bit length
                        int offset = convertByteArrayToInt8(in, posIn++);
                        int length = convertByteArrayToInt8(in, posIn++);
                        // 12 bits.
                        offset = (offset << 4) | (length >>> 4);
                        // 4 bits.
                        length = (length & 0xf) + 2;
                        // Look up the matching string from the dictionary
                        offset = posOut / 4096 * 4096 + offset;
                        // The 12-bit position is placed in the current 4096-byte window of the
                        // output, or in the previous window if that would lie at or beyond the
                        // write position. With posOut 5000, position 100 gives 4196, while
                        // position 1000 gives 5096, which becomes 1000.
                        if (offset >= posOut) {
                            offset -= 4096;
                        }
                        // A reference into the previous window before the start of the output
                        // cannot be resolved, so the stream is rejected.
                        if (offset < 0) {
                            return null;
                        }
                        int end = offset + length;
                        // Copying byte by byte lets a reference overlap the bytes it is writing,
                        // which repeats a short pattern; the copy also stops at the end of the
                        // buffer.
                        while (offset < end && posOut < outBytes.length) {
                            outBytes[posOut++] = outBytes[offset++];
                        }
                    } else {
                        if (posIn >= in.length) {
                            break;
                        }
                        // Uncompressed raw byte.
                        outBytes[posOut++] = in[posIn++];
                    }
                }
                in = outBytes;
                // Drops the dictionary prefix. If the input ran out early, the tail stays
                // zero-filled and rawSize bytes are still returned.
                outBytes = new byte[rawSize];
                System.arraycopy(in, COMPRESSED_RTF_HEADER.length(), outBytes, 0, rawSize);
            }

            // From here on, the compressed and uncompressed forms are handled alike; the bytes are
            // read in the platform default charset.
            if (outBytes != null && outBytes.length > 0) {
                out = new String(outBytes);
                // RTF that carries embedded HTML is unwrapped by decodeRtfHtml; any other RTF is
                // rendered to HTML through Swing's editor kits.
                if (isRtfHtml(out)) {
                    if (debug) {
                        debug("isRTFHTML, raw: " + out);
                    }
                    out = decodeRtfHtml(outBytes);
                } else {
                    if (debug) {
                        debug("isRAWHTML");
                    }

                    // found some old and archaic mails with plain MS-Rich-Text inside
                    try {
                        // If the Swing conversion throws, out keeps the raw RTF text decoded
                        // above.
                        DefaultStyledDocument doc = new DefaultStyledDocument();
                        RTFEditorKit rtfKit = new RTFEditorKit();
                        rtfKit.read(new ByteArrayInputStream(outBytes), doc, 0);
                        StringWriter writer = new StringWriter();
                        HTMLEditorKit htmlKit = new HTMLEditorKit();
                        htmlKit.write(writer, doc, 0, doc.getLength());
                        out = writer.toString();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (debug) {
            debug("parseRTF - out: " + out);
        }
        return out;
    }

    /**
     * Parse the specific data and decode it with the given encoding.
     *
     * @param docEntry The DocumentEntry with the information to decode.
     * @param encoding The encoding coded as HEX Digits.
     * @return The decode object.
     * @throws Exception If an error occurs.
     */
    private Object parseValue(DocumentEntry docEntry, String encoding) throws Exception {
        // Opens a stream on the entry and decodes it by the value type taken from the entry name:
        // 001E as cp1252 text, 001F as UTF-16LE text, 0102 as raw bytes. Any other type, or an
        // encoding code that is not four characters long, gives null.
        Object value = null;
        if (encoding != null && encoding.length() == 4) {
            DocumentInputStream docIs = null;
            try {
                docIs = new DocumentInputStream(docEntry);
                StringUtils su = new StringUtils();
                if (encoding.equals("001E")) {
                    value = su.streamToString(docIs, "cp1252");
                } else if (encoding.equals("001F")) {
                    value = su.streamToString(docIs, "UTF-16LE");
                } else if (encoding.equals("0102")) {
                    value = su.streamToByteArray(docIs);
                }
            } finally {
                try {
                    // If opening the stream failed, docIs is null; the NullPointerException is
                    // swallowed so the original exception propagates.
                    docIs.close();
                } catch (Exception exxClose) {
                    // ignore
                }
            }
        }
        return
                value;
    }

    /**
     * Converts a byte array into an int.
     *
     * @param bytes The array with bytes.
     * @param pos   The start position in the field.
     * @return The converted int.
     */
    private int convertByteArrayToInt8(byte[] bytes, int pos) {
        // Masks the sign, giving the byte as an unsigned value from 0 to 255.
        return (bytes[pos] & 0xff);
    }

    /**
     * Converts a byte array into a long.
     *
     * @param bytes The array with bytes.
     * @param pos   The start position in the field.
     * @return The converted long.
     */
    private long convertByteArrayToInt32(byte[] bytes, int pos) {
        // Assembles four bytes in little-endian order; the bytes 01 00 00 80 give 0x80000001.
        long answer = ((0xFF & bytes[pos]) | ((0xFF & bytes[pos + 1]) << 8) |
                ((0xFF & bytes[pos + 2]) << 16) | ((0xFF & bytes[pos + 3]) << 24));
        // The shift by 24 can make the int negative; masking after widening keeps the unsigned
        // value, for example 2147483649 for the bytes above.
        answer = answer & 0xffffffffL;
        return answer;
    }

    /**
     * Loads the RTF into a JEditorPane document and writes that document back out with the pane's
     * HTML kit. The reader decodes with the platform default charset. A BadLocationException gives
     * null, while an IOException reaches the caller.
     */
    public String decodeRtfHtmlNew(byte[] buffer) throws IOException {
        JEditorPane pane = new JEditorPane();
        pane.setContentType("text/rtf");
        RTFEditorKit kitRtf = (RTFEditorKit) pane.getEditorKitForContentType("text/rtf");
        try {
            // The editor-kit result depends only on the document, so the kit reference is cleared
            // once the read is done.
            try (InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(buffer))) {
                kitRtf.read(isr, pane.getDocument(), 0);
                kitRtf = null;
                HTMLEditorKit kitHtml = (HTMLEditorKit) pane.getEditorKitForContentType("text/html");
                Writer writer = new StringWriter();
                kitHtml.write(writer, pane.getDocument(), 0, pane.getDocument().getLength());
                return writer.toString();
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decodeRtfHtml(byte[] buffer) {
        StringBuffer html = new StringBuffer();
        int c = 0;
        int len = buffer.length;
        // Holds the number of the last \mhtmltag, so that an \htmltag with the same number
        // directly after it can be skipped.
        int ignore_tag = -1;

        /* Skip to the first html tag; without one the result is empty */
        while (c < len && !compareBufferToString(buffer, c, "{\\*\\htmltag".length(), "{\\*\\htmltag")) {
            c++;
        }
        // Tests run in a fixed order because some tokens are prefixes of others: \pard is tried
        // before \par, and {\htmlrtf before \htmlrtf.
        while (c < len) {
            // Skips the marker, its decimal number and one space. The tag's own text is normally
            // left for the following steps to copy.
            if (compareBufferToString(buffer, c, "\\*\\htmltag".length(), "\\*\\htmltag")) {
                c += 10;
                int tag = 0;
                while (buffer[c] >= '0' && buffer[c] <= '9') {
                    tag = tag * 10 + buffer[c] - '0';
                    c++;
                }
                if (buffer[c] == ' ') {
                    c++;
                }
                // The matching \mhtmltag came just before, so this tag's text up to the closing
                // brace is dropped, and only the \mhtmltag's version remains in the output.
                if (tag == ignore_tag) {
                    while (c < len && buffer[c] != '}') {
                        c++;
                    }
                    if (buffer[c] == '}') {
                        c++;
                    }
                }
                ignore_tag = -1;
            } else if (compareBufferToString(buffer, c, "\\*\\mhtmltag".length(), "\\*\\mhtmltag")) {
                // Only records the number; its text stays in the stream and gets copied, and an
                // \htmltag with this number right after it is then dropped.
                c += 11;
                int tag = 0;
                while (buffer[c] >= '0' && buffer[c] <= '9') {
                    tag = tag * 10 + buffer[c] - '0';
                    c++;
                }
                if (buffer[c] == ' ') {
                    c++;
                }
                ignore_tag = tag;
            } else if (compareBufferToString(buffer, c, "\\htmlbase ".length(), "\\htmlbase ")) {
                // Writes the cid: scheme in place of the base marker, so the reference that
                // follows reads as a content-id link.
                html.append("cid:");
                c += 16;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\pard".length(), "\\pard")) {
                html.append("\r\n");
                c += 5;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\par".length(), "\\par")) {
                // \pard has already been tried, so only a bare \par reaches this branch; both
                // become a CRLF in the output.
                html.append("\r\n");
                c += 4;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\cbpat2".length(), "\\cbpat2")) {
                c += 7;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\plain".length(), "\\plain")) {
                c += 6;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\intbl".length(), "\\intbl")) {
                c += 6;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\sb280".length(), "\\sb280")) {
                c += 6;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\tab".length(), "\\tab")) {
                html.append("   ");
                c += 4;
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\li".length(), "\\li")) {
                // Indent and first-line indent control words are dropped together with their
                // numeric argument.
                c += 3;
                while (buffer[c] >= '0' && buffer[c] <= '9') {
                    c++;
                }
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\fi-".length(), "\\fi-")) {
                c += 4;
                while (buffer[c] >= '0' && buffer[c] <= '9') {
                    c++;
                }
                if (buffer[c] == ' ') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\'".length(), "\\'")) {
                // hex-escaped character
                int hi = buffer[c + 2];
                // The two characters after \' are read as hex digits, case-insensitive.
                int lo = buffer[c + 3];
                if (hi >= '0' && hi <= '9') {
                    hi -= '0';
                } else if (hi >= 'A' && hi <= 'Z') {
                    hi = 10 + hi - 'A';
                } else if (hi >= 'a' && hi <= 'z') {
                    hi = 10 + hi - 'a';
                }
                if (lo >= '0' && lo <= '9') {
                    lo -= '0';
                } else if (lo >= 'A' && lo <= 'Z') {
                    lo = 10 + lo - 'A';
                } else if (lo >= 'a' && lo <= 'z') {
                    lo = 10 + lo - 'a';
                }
                // For \'e9 this gives 14 times 16 plus 9, which is 233, appended as a single char.
                html.append((char) (hi * 16 + lo));
                c += 4;
            } else if (compareBufferToString(buffer, c, "\\pntext".length(), "\\pntext")) {
                // Skips list-number text up to its closing brace; the brace itself is dropped by
                // the brace branch on the next pass.
                c += 7;
                while (c < len && buffer[c] != '}') {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "{\\htmlrtf".length(), "{\\htmlrtf")) {
                // An RTF-only group is dropped completely, including its closing brace.
                c++;
                while (c < len && !compareBufferToString(buffer, c, "}".length(), "}")) {
                    c++;
                }
                if (c < len) {
                    c++;
                }
            } else if (compareBufferToString(buffer, c, "\\htmlrtf".length(), "\\htmlrtf")) {
                // An RTF-only span is skipped up to \htmlrtf0, and that marker and one following
                // space are skipped too.
                c++;
                while (c < len && !compareBufferToString(buffer, c, "\\htmlrtf0".length(), "\\htmlrtf0")) {
                    c++;
                }
                if (c < len) {
                    c += 9;
                }
                if (c < len && buffer[c] == ' ') {
                    c++;
                }
            } else if (buffer[c] == '{' || buffer[c] == '}') {
                // Braces that are not escaped only structure the RTF and are dropped; escaped
                // braces are handled two branches below.
                c++;
            } else if (buffer[c] == 13 || buffer[c] == 10) {
                // Ignore new lines
                c++;
            } else if (compareBufferToString(buffer, c, "\\{".length(), "\\{")) {
                html.append("{");
                c += 2;
            } else if (compareBufferToString(buffer, c, "\\}".length(), "\\}")) {
                html.append("}");
                c += 2;
            } else {
                // Any other byte is appended as a char directly, with no charset decoding.
                html.append((char) buffer[c]);
                c++;
            }
        }
        String s = html.toString();
        StringUtils su = new StringUtils();
        String s1 = null;
        int pos = 0;
        do {
            s1 = su.getStringFrommTrenner(s, "\\u", " ?", pos);
            if (s1 != null) {
                try {
                    int i = Integer.parseInt(s1);
                    String newS = String.valueOf((char) i);
                    s = su.strReplace(s, "\\u" + s1 + " ?", newS);
                } catch (Exception e) {
                    // A non-numeric match advances pos, so the next search starts further on
                    // rather than finding the same text again.
                    pos++;
                }
            }

        } while (s1 != null);
        return s;
    }

    /**
     * The \fromhtml control word marks RTF that wraps an HTML body.
     */
    private boolean isRtfHtml(String body) {
        if (body.indexOf("\\fromhtml") != -1) {
            return true;
        }
        return false;
    }

    private boolean compareBufferToString(byte[] buffer, int offset, int len, String cmpString) {
        boolean ret = true;
        byte[] cmpBuffer = cmpString.getBytes();
        int bufferLen = buffer.length;
        // The match needs offset plus len to be strictly less than the buffer length, so a token
        // ending exactly on the last byte does not match. In a 10-byte buffer, \par at offset 6 is
        // rejected.
        if (offset + len < bufferLen) {
            for (int i = 0; i < len; i++) {
                if (buffer[offset + i] != cmpBuffer[i]) {
                    ret = false;
                    break;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * A table-driven CRC that starts at 0 and applies no final inversion, processing one byte per
     * table lookup; parseRTF compares it with the CRC field in the header.
     */
    private static int calculateCRC32(byte[] buffer, int offset, int len) {
        int crc = 0;
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            crc = CRC32_TABLE[(crc ^ buffer[i]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }

    static {
        // Initialize the CRC table
        for (int i = 0; i < 256; i++) {
            // Each table entry is its index run through eight shift-and-xor rounds with the
            // constant polynomial, so calculateCRC32 can handle a whole byte with one lookup.
            int c = i;
            for (int j = 0; j < 8; j++) {
                c = (c & 0x1) == 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC32_TABLE[i] = c;
        }
    }

    /**
     * Gets unique long values.
     *
     * @return Unique long.
     */
    private static synchronized long getCounter() {
        // Synchronized, so parsers on concurrent threads never receive the same value.
        globalCounter++;
        return globalCounter;
    }


    public static void debug(String msg) {
        // Writes to standard output with a leading blank line, so each debug entry stands apart
        // from the lines around it.
        System.out.println("\n" + msg);
    }
}
