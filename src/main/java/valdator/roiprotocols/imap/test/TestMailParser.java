/*
 * Builds IMAP FETCH-style response text from a MIME mail file read with JavaMail. parseMail loads
 * the file into a MimeMessage, hands a hand-built section request to testFetchBody and prints what
 * it appends to a StringBuffer. testFetchBody handles header, field-list, MIME, TEXT and
 * whole-part sections, and walks dotted part numbers by calling itself once for the addressed
 * part. It shares the partial-range fields with that nested call. buildHeader formats header lines
 * for those sections, while parse2 and processFetchEnvelope write a parenthesized structure
 * description of parts and embedded mails, and dumpPart prints the part tree by depth.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.ExceptionUtils;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;

public class TestMailParser {

  /**
   * Runs one sample fetch against the mail file and prints the response to stdout, while any
   * exception goes to stderr. If the FileInputStream constructor throws, fis stays null, and the
   * close in finally then throws into its empty catch.
   */
  public void parseMail(String file) {
    FileInputStream fis = null;

    try {
      fis = new FileInputStream(file);

      MimeMessage mail = new MimeMessage(null, fis);

      StringBuffer result = new StringBuffer();

      String cmd = "BODY";
      // The request has the form testFetchBody expects: subCommand holds one section vector whose
      // first element is the section name ("2.header.fields") and whose later elements are that
      // section's arguments ("subject").
      Vector subCommand = new Vector();
      Vector subSubCommand = new Vector();
      subSubCommand.addElement("2.header.fields");
      subSubCommand.addElement("subject");
      subCommand.addElement(subSubCommand);
      testFetchBody(result, cmd, subCommand, mail, "", true);

      System.out.println(result.toString());

    } catch (Exception e) {
      e.printStackTrace(System.err);
    } finally {
      try {
        fis.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Start offset of a "<start.size>" range taken from the second element of a multi-part fetch
   * command; -1 means no range was given.
   */
  private int partialStart = -1;

  /**
   * Length from the same "<start.size>" token; -1 when absent. Both fields are instance state
   * shared between testFetchBody and its nested call.
   */
  private int partialSize = -1;

  /**
   * Es muss eine Liste von einteiligen Kommandos übergeben werden (BODY.PEEK
   * RFC822.SIZE usw.). Wenn mehr enthalten ist, muss dies an vorgelagerter
   * Stelle abgefangen sein.
   */
  private void testFetchBody(StringBuffer result, String cmd, Vector subCommand,
      Object message, String firstBlank, boolean recursive) throws Exception {
    // Reset on every call because the fields outlive a call: a nested call must see only the range
    // token it was handed, not one left over from the caller.
    partialStart = -1;
    partialSize = -1;

    boolean setSeen = false;
    if (cmd.equals("BODY")) {
      // Lesen mit BODY setzt Flag \Seen
      setSeen = true;
    }

    Object subCmd = null;
    // Element 0 is the section spec. It is only treated as a section when it is a Vector; null or
    // a String falls through to the final else branch.
    if (subCommand != null && subCommand.size() > 0) {
      subCmd = subCommand.elementAt(0);
    }

    /* Spezielles Verhalten bei mehrteiligen FETCH-Kommandos */
    Object partial = null;
    if (subCommand != null && subCommand.size() > 1) {
      try {
        // Kommandos mit partialBereich gibt es immer und ausschließlich, wenn
        // es mehrteilig ist !
        partial = subCommand.elementAt(1);
        if (partial instanceof String) {
          String partialStr = ((String) partial).trim();
          // A range token is accepted only when it starts with '<', ends with '>' and contains a
          // dot. For example, "<0.1024>" gives partialStart 0 and partialSize 1024. Any other
          // String at index 1 stays in subCommand untouched.
          if (partialStr.indexOf('<') == 0
              && partialStr.indexOf('>') == partialStr.length() - 1
              && partialStr.indexOf('.') != -1) {
            // partialBereich ermitteln
            partialStr = partialStr.substring(1, partialStr.length() - 1);
            StringTokenizer st = new StringTokenizer(partialStr, ".");
            partialStart = new Integer(st.nextToken()).intValue();
            partialSize = new Integer(st.nextToken()).intValue();

            // The consumed range token is removed here. The part-number branch below puts the same
            // object back at index 1 before recursing, so the nested call parses it again.
            subCommand.removeElementAt(1);
          }
        }
      } catch (Exception e) {
        // Any parse failure becomes "BAD", for example "<a.1>" (not a number) or "<5.>" (the
        // second nextToken finds no token).
        e.printStackTrace(System.err);
        throw new Exception("BAD");
      }
    }

    if (subCmd != null && subCmd instanceof Vector) {
      // recursive is true only on the outer call. Only that call writes the leading command word
      // ("RFC822..." as given, otherwise "BODY"), because the nested call continues the same
      // response text.
      if (recursive) {
        result.append(firstBlank);
        if (cmd.startsWith("RFC822")) {
          result.append(cmd);
        } else {
          result.append("BODY");
        }
      }

      // Teil-Kommando abschneiden
      subCommand.removeElementAt(0);

      Vector subCmdCopy = (Vector) subCmd;
      // The copy is consumed element by element below: first the name, then its argument.
      // Vector.clone is shallow, so a nested field-list vector is still the same object.
      subCmdCopy = (Vector) subCmdCopy.clone();

      String bodyCmd = null;
      String returnBodyCmd = "";
      if (subCmdCopy.size() > 0) {
        bodyCmd = (String) subCmdCopy.elementAt(0);
        bodyCmd = bodyCmd.toUpperCase();
        returnBodyCmd = bodyCmd;

        // Only the nested call strips leading part numbers, because the outer call already used
        // them to select the part. Example: "1.2.HEADER" becomes "2.HEADER" and then "HEADER", and
        // the loop stops at the first prefix that is not all digits.
        if (!recursive) {
          // ggf. vorhandene Zahlen abschneiden, damit nur das letzte Kommando,
          // z.B.
          // bei BODY.1.2.HEADER nur HEADER gefiltert wird
          int cmdIndex = bodyCmd.indexOf('.');
          while (cmdIndex != -1 && bodyCmd.substring(0, cmdIndex).matches("[0-9]+")) {
            bodyCmd = bodyCmd.substring(cmdIndex + 1);
            cmdIndex = bodyCmd.indexOf('.');
          }
          // Ist das letzte Element eine Nummer, wird bei 0 HEADER verwendet,
          // sonst kein Kommando
          Integer bodyCmdInt = null;
          try {
            bodyCmdInt = new Integer(bodyCmd);
          } catch (Exception e) {
          }
          // A section that ends in a number is handled here. "1.0" strips to "0", which means
          // HEADER. "1.3" strips to "3" and gives null, so the whole part is returned by the else
          // branch further down, while returnBodyCmd still echoes "1.3".
          if (bodyCmdInt != null) {
            if (bodyCmdInt.intValue() == 0) {
              bodyCmd = "HEADER";
            } else {
              bodyCmd = null;
            }
          }
        }
      }

      // Falls in MimeBodyPart ein MimeMessage eingebunden ist, dann als
      // MimeMessage behandeln
      if (!recursive && message instanceof MimeBodyPart) {
        // A body part that wraps a message/rfc822 mail is swapped for that mail so HEADER, TEXT
        // and field requests apply to the inner mail. MIME is excluded because it asks for the
        // wrapping part's own content headers.
        Object content = ((MimeBodyPart) message).getContent();
        if (content instanceof MimeMessage && !"MIME".equals(bodyCmd)) {
          message = (MimeMessage) content;
        }
      }

      // Konnte letztes Kommando-Element eindeutig erkannt werden ?
      if (bodyCmd != null) {
        // Drops the section name, so element 0 of the copy is now the section's argument, if any.
        subCmdCopy.removeElementAt(0);

        // HEADER
        if (bodyCmd.equals("HEADER.FIELDS")) {
          result.append("[" + returnBodyCmd + " ");
          // HEADER.FIELDS expects its argument to be a Vector of header names. Each name must be a
          // String, or the cast in the loop below throws.
          Vector headerFields = (Vector) subCmdCopy.elementAt(0);
          subCmdCopy.removeElementAt(0);

          if (message instanceof Part) {
            StringBuffer sBufFields = new StringBuffer();
            String truncResult = "";
            if (headerFields != null && headerFields.size() > 0) {
              boolean requestDate = false;

              int len = headerFields.size();
              String[] headerStr = new String[len];
              for (int i = 0; i < len; i++) {
                headerStr[i] = (String) headerFields.get(i);
                if (headerStr[i].equalsIgnoreCase("DATE")) {
                  requestDate = true;
                }
              }

              // Only the requested headers are returned. The name list is then echoed in request
              // order inside parentheses after the section name.
              Enumeration headers = ((Part) message)
                  .getMatchingHeaders(headerStr);
              // z.B. : (FROM DATE SUBJECT)

              result.append("(");
              String blank = "";
              for (int i = 0; i < len; i++) {
                result.append(blank + headerStr[i]);
                blank = " ";
              }
              result.append(")");

              boolean responseDate = false;
              while (headers.hasMoreElements()) {
                Header header = (Header) headers.nextElement();
                sBufFields.append(header.getName());
                sBufFields.append(": ");
                sBufFields.append(header.getValue());
                sBufFields.append("\r\n");

                if (header.getName().equalsIgnoreCase("DATE")) {
                  responseDate = true;
                }
              }

              truncResult = sBufFields.toString();

            }

            result.append("]");
            result.append(" {");
            // The literal length counts the trailing CRLF appended after the fields. For example,
            // "Subject: Hi\r\n" is 13 characters, so the response shows {15}.
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());
            result.append("\r\n");
          } else {
            // Vector.toString prints names as "[FROM, TO]", so a non-Part target yields "([FROM,
            // TO]) NIL".
            result.append("(" + headerFields + ") NIL");
          }
        } else if (bodyCmd.equals("HEADER.FIELDS.NOT")) {
          result.append("[" + returnBodyCmd + " ");
          Vector headerFields = (Vector) subCmdCopy.elementAt(0);
          subCmdCopy.removeElementAt(0);

          if (message instanceof Part) {
            StringBuffer sBufFields = new StringBuffer();
            String truncResult = "";
            if (headerFields != null && headerFields.size() > 0) {
              int len = headerFields.size();
              String[] headerStr = new String[len];
              for (int i = 0; i < len; i++) {
                headerStr[i] = (String) headerFields.get(i);
              }
              // excludeFields true selects every header except the listed ones.
              buildHeader(message, sBufFields, headerStr, true);

              // z.B. : (From Date Subject)
              result.append("(");
              String blank = "";
              for (int i = 0; i < len; i++) {
                result.append(blank + headerStr[i]);
                blank = " ";
              }
              result.append(")");

            }

            result.append("]");

            result.append(truncResult);
            result.append(" {");
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());
            result.append("\r\n");
          } else {
            result.append("(" + headerFields + ") NIL");
          }
        } else if (bodyCmd.equals("HEADER")) {
          // Full headers are only produced for a MimeMessage, which includes a body part replaced
          // by its embedded mail above. Any other target answers NIL.
          if (message instanceof MimeMessage) {
            StringBuffer sBufFields = new StringBuffer();

            buildHeader(message, sBufFields);

            // The bracketed section name is only echoed for BODY-style commands, so an
            // RFC822-style command gets just the literal.
            if (cmd.startsWith("BODY")) {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }
            result.append(" {");
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());
            result.append("\r\n");
          } else {
            if (cmd.startsWith("BODY")) {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }
            result.append(" NIL");
          }
        } else if (bodyCmd.equals("MIME")) {
          // MIME needs a Part to read headers from, so any other target is rejected as BAD.
          if (!(message instanceof Part)) {
            throw new Exception("BAD");
          }

          StringBuffer sBufFields = new StringBuffer();

          // excludeFields false selects only these five content headers, which form the part's
          // MIME header block.
          buildHeader(message, sBufFields, new String[] { "Content-Type",
                  "Content-Transfer-Encoding", "Content-Disposition",
                  "Content-Id", "Content-Description" }, false);

          result.append("[");
          result.append(returnBodyCmd);
          result.append("] {");
          result.append(sBufFields.length() + 2);
          result.append("}\r\n");
          result.append(sBufFields.toString());
          result.append("\r\n");
        } else if (bodyCmd.equals("TEXT")) {
          // Gesamten Body laden (d.h. ohne Header des Mails - ohne "BODY.PEEK"
          // "BODY" oder "RFC822" um sich)
          if (message instanceof MimeMessage) {
            // getRawInputStream gives the content without the headers and without undoing any
            // Content-Transfer-Encoding. Nothing is appended after the text, so the length has no
            // +2.
            StringBuffer wholeMsg = new StringBuffer();
            StringUtils su = new StringUtils();

            // Header-Felder anhaengen ???

            // dies funktioniert vielleicht immer ?
            if (message instanceof MimeMessage) {
              MimeMessage p = (MimeMessage) message;
              wholeMsg.append(su.streamToString(p.getRawInputStream()));
            } else {
              MimeBodyPart p = (MimeBodyPart) message;
              wholeMsg.append(su.streamToString(p.getRawInputStream()));
            }

            if (cmd.startsWith("BODY")) {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }
            result.append(" {");
            result.append(wholeMsg.length());
            result.append("}\r\n");
            result.append(wholeMsg);
          } else {
            if (cmd.startsWith("BODY")) {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }
            result.append(" NIL");
          }
        } else {
          // An unrecognised name ends in BAD inside a nested call. On the outer call it is read as
          // a dotted part path such as "2.HEADER.FIELDS".
          if (!recursive) {
            throw new Exception("BAD");
          } else {
            // parts Ermitteln
            try {
              String bodyCmdTmp = null;

              // BODY-PART : evtl. eingebettetes MIME-Objekt ???
              Object content = null;

              // Walks the dotted path one number at a time, moving message down one level per
              // number. "2.HEADER.FIELDS" selects part 2 and stops at "HEADER".
              StringTokenizer st = new StringTokenizer(bodyCmd, ".");
              while (st.hasMoreTokens()) {
                // hier wird ggf. erkannt, dass es sich nicht um
                // BODY-PART handelt
                // wenn vieleicht ein anderes Kommando mit einen
                // Punkt dahinter (, z.B. BODY oder RFC822), identifiziert wird
                // dann muss dies auch noch abgefangen werden

                bodyCmdTmp = st.nextToken();

                int bodyPartNr = -1;
                try {
                  bodyPartNr = new Integer(bodyCmdTmp).intValue();
                } catch (Exception e) {
                }

                // A zero, negative or non-numeric token ends the walk, so the rest of the name is
                // left for the nested call.
                if (bodyPartNr <= 0) {
                  break;
                }

                content = ((Part) message).getContent();
                // wenn ein "MimeMessage" Objekt das message-rfc822-Mail
                // beinhaltet, dann MimeMessage-Objekt zurueckgeben, da zuvor
                // auch parse2 so arbeitet, d.h. in ein MimeMessage Multipart
                // geliefert bekommt
                if (content instanceof MimeMessage) {
                  // An embedded mail is looked through to its own content, so the number indexes
                  // that mail's parts rather than the mail itself.
                  content = ((MimeMessage) content).getContent();
                }

                if (content instanceof Multipart) {
                  Multipart multipart = (Multipart) content;
                  // Numbers are 1-based and are converted to the 0-based index of getBodyPart. For
                  // a content with 3 parts, 5 is rejected here.
                  if (bodyPartNr > multipart.getCount() + 1) {
                    throw new Exception("BAD");
                  }

                  message = multipart.getBodyPart(bodyPartNr - 1);
                } else if (content instanceof MimeMessage) {
                  message = (Part) content;
                } else if (message instanceof MimePart) {
                } else {
                  // A number is allowed on a single-part MimePart and keeps the same part.
                  // Anything else that is not multipart or a message is BAD.
                  throw new Exception("BAD");
                }

                bodyCmdTmp = null;
              }

              // The section is rebuilt around the full dotted name; the nested call drops the
              // leading part numbers, so "2.HEADER" becomes "HEADER" there.
              Vector subSubCommand = new Vector();
              subSubCommand.addElement(bodyCmd);
              subSubCommand.addAll(subCmdCopy);
              subCommand.insertElementAt(subSubCommand, 0);
              // The range token removed earlier is only put back when a start was parsed and its
              // size is not zero.
              if (partialStart >= 0 && partialSize != 0) {
                subCommand.insertElementAt(partial, 1);
              }
              // recursive false makes the nested call strip the part numbers from bodyCmd and skip
              // writing the command word again.
              testFetchBody(result, cmd, subCommand, message, firstBlank, false);
              return;
            } catch (Exception e) {
              // A failure anywhere in the walk or in the nested call is printed and reported as
              // BAD.
              e.printStackTrace(System.err);
              throw new Exception("BAD");
            }
          }
        }
      } else {
        // Gesamtes Mail aufbereiten (also mit Header), allerdings ohne (zuvor
        // ermittelte) PartialBereiche

        StringBuffer wholeMsg = new StringBuffer();
        StringUtils su = new StringUtils();

        // Header-Felder anhaengen ???

        // dies funktioniert vielleicht immer ?
        if (message instanceof MimeMessage) {
          // A mail gets its headers, a blank CRLF line and then its raw body. A body part gets
          // only its raw content, and a String is used as is.
          MimeMessage p = (MimeMessage) message;
          buildHeader(p, wholeMsg);
          wholeMsg.append("\r\n");
          wholeMsg.append(su.streamToString(p.getRawInputStream()));
        } else {
          if (message instanceof MimeBodyPart) {
            MimeBodyPart p = (MimeBodyPart) message;
            wholeMsg.append(su.streamToString(p.getRawInputStream()));
          } else {
            if (message instanceof String) {
              wholeMsg.append((String) message);
            }
          }
        }

        // ANHAENGEN // -----------------------------------------------------

        if (cmd.startsWith("BODY")) {
          result.append("[");
          result.append(returnBodyCmd);
          result.append("]");
        }
        result.append(" {");
        // The literal size is the character count of the assembled text, with nothing appended
        // after it.
        result.append(wholeMsg.length());
        result.append("}\r\n");
        result.append(wholeMsg.toString());
      }
    } else {
      // Without a section vector, only a BODY-style command is accepted. It answers with an empty
      // "BODY ()".
      if (!cmd.startsWith("BODY")) {
        throw new Exception("BAD");
      } else {
        result.append(firstBlank + "BODY (");
        result.append(")");
      }
    }
  }

  /**
   * Prints one line per part, prefixed with its nesting depth, and recurses into multipart
   * children and embedded mails. Any Throwable is printed and then passed to
   * ExceptionUtils.handleException.
   */
  private void dumpPart(Part p, int depth) throws Exception {
    try {
      Object o = null;

      try {
        o = p.getContent();
      } catch (Throwable e) {
      }
      ;

      // When getContent fails or yields an Image, the raw input stream is used instead, so such
      // parts print as "Body".
      if (o == null || o instanceof java.awt.Image) {
        o = p.getInputStream();
      }

      if (o instanceof String) {
        System.out.println(depth + " String");

      } else if (o instanceof MimeMultipart) {
        MimeMultipart mp = (MimeMultipart) o;

        int count = 0;
        try {
          count = mp.getCount();
        } catch (Exception e) {
        }

        System.out.println(depth + " Multipart count=" + count);

        for (int i = 0; i < count; i++) {
          // Children are only descended into while depth is at most 20, which bounds the recursion
          // on deeply nested parts.
          if (depth <= 20) {
            dumpPart(mp.getBodyPart(i), depth + 1);
          }
        }

      } else if (o instanceof javax.mail.Message) {
        System.out.println(depth + " Mail");

        // An embedded mail is dumped at the next depth as a Part of its own, which then prints its
        // own content.
        dumpPart((MimeMessage) o, depth + 1);

      } else if (o instanceof InputStream) {
        InputStream is = (InputStream) o;

        System.out.println(depth + " Body");

      } else if (o instanceof java.awt.Image) {
        System.out.println(depth + " java.awt.Image");

      } else {
        System.out.println(depth + " Unbekanntes Object "
            + o.getClass().getName());
      }
    } catch (Throwable e) {
      e.printStackTrace(System.err);
      ExceptionUtils.handleException(e);
    }
  }

  /**
   * Haengt die Struktur-Beschreibung des Parts (rekursiv fuer Multiparts und
   * eingebettete Mails) an das Ergebnis an.
   */
  private void parse2(StringBuffer result, Part part) throws Exception {

    // A failing getContent is swallowed and leaves message null. The MimeBodyPart branch then
    // still describes the part from its headers.
    Object message = null;
    try {
      message = part.getContent();
    } catch (Throwable e) {
    }
    ;

    if (message instanceof MimeMultipart) {
      MimeMultipart mp = (MimeMultipart) message;

      // Header der einzelnen Part bearbeiten
      int len = mp.getCount();
      // Each child's description is written before the multipart's subtype and parameters, which
      // is the multipart ordering this output follows.
      for (int i = 0; i < len; i++) {
        Part p = mp.getBodyPart(i);
        parse2(result, p);
      }

      // Header-Felder
      ContentType contentType = new ContentType(mp.getContentType());

      result.append(" \"");
      result.append(contentType.getSubType());
      result.append("\"");

      // - PARAMETER (Optional) -
      result.append(" (");
      // LiestList (KV)
      ParameterList parameters = contentType.getParameterList();
      if (parameters != null && parameters.size() > 0) {
        Enumeration<?> parameterNames = parameters.getNames();
        String blank = "";
        while (parameterNames.hasMoreElements()) {
          String name = (String) parameterNames.nextElement();

          result.append(blank);
          result.append("\"");
          result.append(name.toUpperCase());
          result.append("\" \"");
          // Parameter names are upper-cased, and values go through MimeUtility.encodeText, which
          // RFC 2047-encodes non-ASCII text and leaves plain ASCII unchanged.
          result.append(MimeUtility.encodeText(parameters.get(name)));
          result.append("\"");
          blank = " ";
        }
      }
      result.append(") ");

    } else if (message instanceof MimeMessage) {
      // A part whose content is an embedded mail is described through that mail's own headers.
      MimeMessage mm = (MimeMessage) message;

      // Header-Felder
      ContentType contentType = new ContentType(mm.getContentType());

      // - MIME-TYPE (oder Rueckgabe in Multipart-Liste mit dem Subtype, z.B.
      // MIXED, DIGEST) -
      String contentPrimaryType = contentType.getPrimaryType().toUpperCase();
      result.append("(");
      result.append("\"");
      result.append(contentPrimaryType);
      result.append("\" ");
      // - SUBTYPE (Pflicht) -
      result.append("\"");
      result.append(contentType.getSubType());
      result.append("\" ");

      // - PARAMETER (Optional) -
      result.append("(");
      // LiestList (KV)
      ParameterList parameters = contentType.getParameterList();
      if (parameters != null && parameters.size() > 0) {
        Enumeration<?> parameterNames = parameters.getNames();
        String blank = "";
        while (parameterNames.hasMoreElements()) {
          String name = (String) parameterNames.nextElement();

          result.append(blank);
          result.append("\"");
          result.append(name.toUpperCase());
          result.append("\" \"");
          result.append(MimeUtility.encodeText(parameters.get(name)));
          result.append("\"");
          blank = " ";
        }
      }
      result.append(") ");

      // - ID (Optional) -
      String contentId = mm.getContentID();
      if (contentId != null && contentId.length() > 0) {
        result.append("\"");
        result.append(MimeUtility.encodeText(contentId));
        result.append("\" ");
      } else {
        result.append("NIL ");
      }

      // - DESCRIPTION (Optional) -
      String contentDescr = mm.getDescription();
      if (contentDescr != null && contentDescr.length() > 0) {
        result.append("\"");
        result.append(MimeUtility.encodeText(contentDescr));
        result.append("\" ");
      } else {
        result.append("NIL ");
      }

      // - ENCODING (Pflicht) -
      String contentTransEnc = mm.getEncoding();
      if (contentTransEnc != null && contentTransEnc.length() > 0) {
        result.append("\"");
        result.append(contentTransEnc);
        result.append("\" ");
      } else {
        result.append("NIL ");
      }

      // *** Ende der vierteiligen Basis-Strutkur ***

      // - SIZE (Pflicht inkl. evtl. Leerefeld !!!) -
      result.append(mm.getSize());
      // After the size come the envelope of the embedded mail and then the structure of its
      // content (parse2 on mm reads mm.getContent()), followed by the closing parenthesis.
      result.append(" ");
      processFetchEnvelope(result, mm);
      parse2(result, mm);
      result.append(")");

    } else if (part instanceof MimeBodyPart) {
      // Reached for a single body part, or for a body part whose content could not be read. The
      // fields are type, subtype, parameters, id, description, encoding and size, then the
      // extension fields.
      MimeBodyPart p = (MimeBodyPart) part;

      // Header-Felder
      ContentType contentType = new ContentType(p.getContentType());

      // - MIME-TYPE (oder Rueckgabe in Multipart-Liste mit dem Subtype, z.B.
      // MIXED, DIGEST) -
      String contentPrimaryType = contentType.getPrimaryType().toUpperCase();
      result.append("(");
      result.append("\"");
      result.append(contentPrimaryType);
      result.append("\" ");
      // - SUBTYPE (Pflicht) -
      result.append("\"");
      result.append(contentType.getSubType());
      result.append("\" ");

      // - PARAMETER (Optional) -
      result.append("(");
      // LiestList (KV)
      ParameterList parameters = contentType.getParameterList();
      if (parameters != null && parameters.size() > 0) {
        Enumeration<?> parameterNames = parameters.getNames();
        String blank = "";
        while (parameterNames.hasMoreElements()) {
          String name = (String) parameterNames.nextElement();

          result.append(blank);
          result.append("\"");
          result.append(name.toUpperCase());
          result.append("\" \"");
          result.append(MimeUtility.encodeText(parameters.get(name)));
          result.append("\"");
          blank = " ";
        }
      }
      result.append(") ");

      // - ID (Optional) -
      String contentId = p.getContentID();
      if (contentId != null && contentId.length() > 0) {
        result.append("\"");
        result.append(MimeUtility.encodeText(contentId));
        result.append("\" ");
      } else {
        result.append("NIL ");
      }

      // - DESCRIPTION (Optional) -
      String contentDescr = p.getDescription();
      if (contentDescr != null && contentDescr.length() > 0) {
        result.append("\"");
        result.append(MimeUtility.encodeText(contentDescr));
        result.append("\" ");
      } else {
        result.append("NIL ");
      }

      // - ENCODING (Pflicht) -
      String contentTransEnc = p.getEncoding();
      if (contentTransEnc != null && contentTransEnc.length() > 0) {
        result.append("\"");
        result.append(contentTransEnc);
        result.append("\" ");
      } else {
        result.append("NIL ");
      }

      // *** Ende der vierteiligen Basis-Strutkur ***

      // - SIZE (Pflicht inkl. evtl. Leerefeld !!!) -
      result.append(p.getSize());

      // A line count is written only for TEXT parts and MESSAGE/RFC822 parts.
      if ((contentType.getPrimaryType().equalsIgnoreCase("MESSAGE") && contentType
          .getSubType().equalsIgnoreCase("RFC822"))
          || (contentType.getPrimaryType().equalsIgnoreCase("TEXT"))) {
        // - LINES (Pflicht inkl. evtl. Leerefeld !!!) -
        int lineCount = p.getLineCount();
        // getLineCount returns -1 when the count is unknown, so it is written as 0.
        if (lineCount < 0) {
          lineCount = 0;
        }
        result.append(" ");
        result.append(lineCount);
      }

      // optional ab hier
      // optionale MIME-MD5
      String contentMD5 = p.getContentMD5();
      // The MD5 value, when present, is written quoted but not passed through encodeText.
      if (contentMD5 != null && contentMD5.length() > 0) {
        result.append(" \"");
        result.append(contentMD5);
        result.append("\" ");
      } else {
        result.append(" NIL ");
      }
      // optionale MIME-DISPOSITION
      String[] contentDispStr = p.getHeader("Content-Disposition");
      ContentDisposition contentDisp = null;
      // Only the first Content-Disposition header is parsed. A missing or empty value yields NIL.
      if (contentDispStr != null && contentDispStr.length > 0
          && contentDispStr[0] != null && contentDispStr[0].length() > 0) {
        contentDisp = new ContentDisposition(contentDispStr[0]);
      }
      if (contentDisp != null && contentDisp.getDisposition() != null) {
        result.append("(\"");
        result.append(contentDisp.getDisposition());
        result.append("\" (");
        // LiestList (KV)
        parameters = contentDisp.getParameterList();
        // Unlike the content-type parameters above, disposition parameter names keep their
        // original case.
        if (parameters != null && parameters.size() > 0) {
          Enumeration<?> parameterNames = parameters.getNames();
          String blank = "";
          while (parameterNames.hasMoreElements()) {
            String name = (String) parameterNames.nextElement();

            result.append(blank);
            result.append("\"");
            result.append(name);
            result.append("\" \"");
            result.append(MimeUtility.encodeText(parameters.get(name)));
            result.append("\"");
            blank = " ";
          }
        }
        result.append(")) ");
      } else {
        result.append("NIL ");
      }
      // optionale MIME-LANGUAGE
      String[] languages = p.getContentLanguage();
      if (languages != null && languages.length > 0) {
        // mehr als 1 sollte eigentlich nicht auftreten ???
        if (languages.length > 1) {
          // Several languages are written as a parenthesized list of quoted values, a single one
          // as a quoted value, and none or an empty one as NIL.
          result.append("(");
          String blank = "";
          int len = languages.length;
          for (int i = 0; i < len; i++) {
            result.append(blank);
            result.append("\"");
            result.append(languages[i]);
            result.append("\"");
            blank = " ";
          }
          result.append(") ");
        } else {
          if (languages[0] != null && languages[0].length() > 0) {
            result.append("\"");
            result.append(languages[0]);
            result.append("\" ");
          } else {
            result.append("NIL ");
          }
        }
      } else {
        result.append("NIL ");
      }
      // optionale MIME-LOCATION
      result.append("NIL");
      // The location field is always written as NIL before the part's closing parenthesis.
      result.append(")");
    }
    }

    /**
     * Passing null fields makes the three-argument form return every header, and excludeFields
     * then has no effect.
     */
    private void buildHeader(Object message, StringBuffer result)
        throws Exception {

      buildHeader(message, result, null, true);

    }

    /**
     * Appends each selected header as "Name: value\r\n". A null or empty fields array selects all
     * headers. Otherwise excludeFields chooses between dropping the listed names and keeping only
     * them. A non-Part message throws ClassCastException.
     */
    private void buildHeader(Object message, StringBuffer result, String[] fields,
        boolean excludeFields) throws Exception {

      Enumeration headers = null;
      if (fields != null && fields.length > 0) {
        if (excludeFields) {
          headers = ((Part) message).getNonMatchingHeaders(fields);
        } else {
          headers = ((Part) message).getMatchingHeaders(fields);
        }
      } else {
        headers = ((Part) message).getAllHeaders();
      }
      if (headers == null) {
        // nichts
      } else {
        while (headers.hasMoreElements()) {
          Header header = (Header) headers.nextElement();
          result.append(header.getName());
          result.append(": ");
          result.append(header.getValue());
          result.append("\r\n");
        }
      }
    }

    /**
     * Writes a parenthesized envelope that contains only the date, the subject and the message id,
     * with each value quoted or written as NIL when absent.
     */
    private void processFetchEnvelope(StringBuffer result, MimeMessage message)
        throws Exception {

      // body = "(" env-date SP env-subject SP env-from SP
      // env-sender SP env-reply-to SP env-to SP env-cc SP
      // env-bcc SP env-in-reply-to SP env-message-id ")"

      result.append("(");

      // Date (mandatory)
      String dateString = "NIL";
      String[] dateStringHdr = message.getHeader("Date");
      if (dateStringHdr != null && dateStringHdr.length > 0
          && dateStringHdr[0] != null) {
        // Only the first Date header is used, and it is quoted as it stands, without escaping.
        dateString = "\"" + dateStringHdr[0] + "\"";
      }
      result.append(dateString + " ");

      // Subject
      String subject = "NIL";
      String[] subjectHdr = message.getHeader("Subject");
      if (subjectHdr != null && subjectHdr.length > 0 && subjectHdr[0] != null) {
        subject = "\"" + subjectHdr[0] + "\" ";
      }
      result.append(subject + " ");

      // messageId
      String messageId = message.getMessageID();
      // The id from getMessageID is written quoted, and the closing parenthesis of the envelope is
      // part of both branches.
      if (messageId != null && messageId.length() > 0) {
        result.append("\"");
        result.append(messageId);
        result.append("\")");
      } else {
        result.append("NIL)");
      }
      // fertig
    }

    /**
     * Runs parseMail on one fixed mail file path.
     */
    public static void main(String[] args) {
      TestMailParser tmp = new TestMailParser();
      tmp.parseMail("c:/temp/mails/imap/Test_3_mail_in_mail1.eml");
    }
  }
