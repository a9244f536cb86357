/*
 * Answers an IMAP FETCH request. For each message the selected mailbox returns for the sequence
 * set, it writes one untagged "* n FETCH (...)" response, and at the end it sends a status update.
 * handleFetchCommand drives the loop over messages, processCommand walks the fetch items and
 * dispatches to the processFetch methods, and processFetchBody resolves section specifiers,
 * calling itself once to reach nested MIME parts. Per-message state lives in instance fields: the
 * message bean, a lazily parsed MimeMessage, the growing response buffer and the list of pieces to
 * send. An instance therefore serves one request at a time, and these fields are reset before each
 * message, while header and body data is written to temp files that are queued as literals between
 * text pieces.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageFlagsBean;
import valdator.roiprotocols.imap.server.common.ImapMessageHelper;
import valdator.roiprotocols.imap.server.common.ImapUtils;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;

import org.apache.log4j.Logger;

/**
 * Command implementation for Fetch.
 */
public class ImapFetchCommand {

  /**
   * Connection whose state, selected mailbox, session and communication helper every step reads;
   * it stays fixed for the lifetime of the instance.
   */
  private ImapConnectionBean    connectionBean = null;

  /**
   * Message currently being answered, set per iteration in handleFetchCommand; processFetchBody
   * reads this field when marking the message seen, even inside the recursive call where its bean
   * parameter is null.
   */
  private ImapMessageBean       messageBean    = null;

  /**
   * Parsed form of the current message, built on first need from the bean's content stream and
   * reused by later items of the same FETCH; reset to null before each message so it never carries
   * over to the next one.
   */
  private MimeMessage           mimeMessage    = null;

  /**
   * Folder object of the selected mailbox, looked up once per request and handed to
   * ImapMessageHelper.setFlags when a fetch sets the seen flag.
   */
  private FolderObjectClientBean mailboxObject = null;

  /**
   * Pieces sent for one message in wire order: StringBuffers of response text alternating with
   * temp Files holding literal data, each File following the buffer that ends with its {size}
   * marker.
   */
  private ArrayList             responseList   = null;

  /**
   * Text of the current FETCH response not yet queued; each literal emission queues it and
   * replaces it with a fresh buffer, so later appends continue after the literal.
   */
  private StringBuffer          response       = null;

  /**
   * Records whether a UID item was written for the current message, so processCommand appends UID
   * only when the client did not ask for it.
   */
  private boolean               isUIDProcessed = false;
  private static Logger logger = Logger.getLogger(ImapFetchCommand.class);
    

  /**
   * Result of writing literal data: the temp file to send and the byte offset actually reached by
   * skipping, or -1 when no partial range applied, in which case no <origin> is echoed after the
   * section.
   */
  private class LiteralBean{
    private File literalFile = null;
    private long newPartialStart = -1;
    public File getLiteralFile() {
      return this.literalFile;
    }
    public void setLiteralFile(File literalFile) {
      this.literalFile = literalFile;
    }
    public long getNewPartialStart() {
      return this.newPartialStart;
    }
    public void setNewPartialStart(long newPartialStart) {
      this.newPartialStart = newPartialStart;
    }
  
  }
  
  /**
   * Creates the command for a connection
   */
  public ImapFetchCommand(ImapConnectionBean connectionBean) {
    // Only the connection is kept here; all per-message fields stay unset until handleFetchCommand
    // runs.
    this.connectionBean = connectionBean;
  }

  /**
   * Handles fetch command
   */
  public ImapCommandResponseBean handleFetchCommand(ImapCommandRequestBean imapCommand) throws Exception {

    // The returned bean only carries the UID flag; all FETCH data is sent directly through the
    // communication helper before this method returns.
    ImapCommandResponseBean resp = new ImapCommandResponseBean(
        imapCommand.getIsUidCommand());

    // Connection states below 3 are rejected before any argument is read.
    if(connectionBean.getImapState() < 3)
      throw new ImapBadException("State");

    // First argument to command is sequence set
    if (imapCommand.getParameters().size() < 2)
      throw new ImapBadException("Invalid arguments!");

    // Sequence set text such as "1:5" or "7,9"; it is removed from the parameter list below so
    // that index 0 then holds the first fetch item for processCommand. A null entry skips all
    // message processing, but the status response is still sent.
    String idList = (String) imapCommand.getParameters().get(0);

    if (idList!=null){

      imapCommand.getParameters().remove(0);
      // Resolves the set to message beans, reading it as UIDs when the command was UID FETCH.
      ArrayList messageBeans = connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList,imapCommand.getIsUidCommand(),false);

      // folder object of the mailbox, needed when setting flags
      mailboxObject = connectionBean.getSelectedMailboxBean().getMailboxBean().getMailboxObject(connectionBean.getImapSession().getSessionController());

      // Process messages
      if(messageBeans != null && messageBeans.size() > 0) {

        // Each message gets fresh per-message state, its own FETCH line and its own send, so one
        // message's literals are on the wire before the next message is built.
        int len = messageBeans.size();
        for(int i=0;i<len;i++) {

          messageBean = (ImapMessageBean) messageBeans.get(i);
          mimeMessage = null;
          isUIDProcessed = false;
          responseList = new ArrayList();
          response = new StringBuffer();
          // The response carries the message's sequence number, derived from the unique id, not
          // the id itself.
          int index = connectionBean.getSelectedMailboxBean().getIndexFromUniqueId(messageBean.getUniqueId());
          response.append("* ").append(index).append(" FETCH ");
          // processCommand appends the item list and the closing parenthesis, possibly queuing
          // literal pieces into responseList along the way; the final buffer is queued last. An
          // exception here stops the request, but messages before it have already been sent.
          processCommand(messageBean,imapCommand);
          responseList.add(response);
          connectionBean.getCommunicationHelper().send(responseList);
        }
      }
    }

    // Build status response
    connectionBean.getCommunicationHelper().send(connectionBean.getSelectedMailboxBean().getStatusWOExpungedResponse(false));

    return resp;
  }

  /**
   * Processes a command
   */
  private void processCommand(ImapMessageBean messageBean,ImapCommandRequestBean imapCommand) throws Exception {

    // cmd holds the upper-cased current item; firstBlank is empty for the first item written and a
    // single space afterwards, so items are separated by one space inside the parentheses.
    String cmd = null;
    String firstBlank = "";
    Object nextCommand = null;

    ArrayList fetchParameters = null;

    // With the sequence set removed, index 0 is either a parenthesized item list (an ArrayList) or
    // a bare item. The list is cloned because items are consumed from it and the same request is
    // reused for every message.
    if (imapCommand.getParameters().get(0) instanceof ArrayList) {

      fetchParameters = (ArrayList) ((ArrayList) imapCommand.getParameters().get(0)).clone();
    }
    else if (imapCommand.getParameters().get(0) instanceof String) {
      // Here we are converting to an ArrayList so that it
      // is same as the above case

      fetchParameters = new ArrayList();

      // With bare items every remaining parameter is copied, so a section list following BODY
      // stays the next element for processFetchBody to consume.
      int len = imapCommand.getParameters().size();
      for(int i=0;i<len;i++) {
          fetchParameters.add(imapCommand.getParameters().get(i));
      }
    }

    // Build response
    response.append("(");

    // Items are consumed from the front; processFetchBody may remove further elements (the section
    // list and the partial range), so this loop sees only items that are still unconsumed.
    while(fetchParameters.size() > 0) {

      nextCommand = fetchParameters.get(0);
      fetchParameters.remove(0);

      // Nested lists may appear only as arguments of BODY items; meeting one here means it was not
      // consumed, and the command is malformed.
      if (!(nextCommand instanceof String)) {
        throw new ImapBadException("Error in Fetch command");
      }

      cmd = ((String) nextCommand).toUpperCase();
      // Macros expand into their component items; firstBlank switches to a space after the first
      // component so each later one is separated from it.
      if (cmd.equals("ALL")) {

          // Flags, Internal Date, RFC822.SIZE, Envelope
          processFetchFlags(cmd,messageBean,firstBlank);
          firstBlank = " ";
          processFetchInternalDate(cmd,messageBean,firstBlank);
          processFetchRFC822Size(cmd,messageBean,firstBlank);
          processFetchEnvelope(messageBean,firstBlank);
      }
      else if (cmd.equals("FAST")) {

          // Flags, Internal Date, RFC822.SIZE
          processFetchFlags(cmd,messageBean,firstBlank);
          firstBlank = " ";
          processFetchInternalDate(cmd,messageBean,firstBlank);
          processFetchRFC822Size(cmd,messageBean,firstBlank);
      }
      else if (cmd.equals("FULL")) {

          // Flags, Internal Date, RFC822.SIZE, Envelope, Body
          processFetchFlags(cmd,messageBean,firstBlank);
          firstBlank = " ";
          processFetchInternalDate(cmd,messageBean,firstBlank);
          processFetchRFC822Size(cmd,messageBean,firstBlank);
          processFetchEnvelope(messageBean,firstBlank);
          // FULL passes the remaining items, so if the next item is a list it is taken as a BODY
          // section; otherwise the BODY branch writes the non-extensible structure.
          processFetchBody(cmd,fetchParameters,null,messageBean,firstBlank,false);
      }
      else if (cmd.equals("FLAGS")) {
          processFetchFlags(cmd,messageBean,firstBlank);
      }
      else if (cmd.equals("UID")) {
          processFetchUID(cmd,messageBean,firstBlank);
      }
      else if (cmd.equals("INTERNALDATE")) {
          processFetchInternalDate(cmd,messageBean,firstBlank);
      }
      else if (cmd.equals("RFC822.SIZE")) {
          processFetchRFC822Size(cmd,messageBean,firstBlank);
      }
      else if (cmd.equals("BODYSTRUCTURE")) {

          // Parsed lazily so that all items needing MIME structure share a single parse per
          // message.
          if (mimeMessage == null) {
            mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
          }

          response.append(firstBlank + "BODYSTRUCTURE ");
          // true requests extension data, which is what separates BODYSTRUCTURE from plain BODY,
          // where false is passed.
          processFetchBodyStructure(mimeMessage,messageBean,true);
      }
      else if (cmd.equals("ENVELOPE")) {
          processFetchEnvelope(messageBean,firstBlank);
      }
      else if (cmd.equals("BODY") || cmd.equals("BODY.PEEK")) {

          processFetchBody(cmd,fetchParameters,null,messageBean,firstBlank,false);
      }
      else if (cmd.equals("RFC822")) {

          // RFC822 is mapped onto BODY with an empty section: the empty inner list leaves bodyCmd
          // null, so the whole message is written under the RFC822 label without any [] suffix,
          // and the message is marked seen.
          ArrayList subCmd = new ArrayList();
          ArrayList subSubCmd = new ArrayList();
          subCmd.add(subSubCmd);

          processFetchBody(cmd,subCmd,null,messageBean,firstBlank,false);
      }
      else if (cmd.equals("RFC822.HEADER")) {

          // RFC822.HEADER maps to section HEADER; because the name starts with RFC822, no [HEADER]
          // suffix is echoed, and the seen flag is left untouched.
          ArrayList subCmd = new ArrayList();
          ArrayList subSubCmd = new ArrayList();
          subSubCmd.add("HEADER");
          subCmd.add(subSubCmd);

          processFetchBody(cmd,subCmd,null,messageBean,firstBlank,false);
      }
      else if (cmd.equals("RFC822.TEXT")) {

          // RFC822.TEXT maps to section TEXT and, unlike RFC822.HEADER, marks the message seen.
          ArrayList subCmd = new ArrayList();
          ArrayList subSubCmd = new ArrayList();
          subSubCmd.add("TEXT");
          subCmd.add(subSubCmd);

          processFetchBody(cmd,subCmd,null,messageBean,firstBlank,false);
      }
      else {
          // An unknown item aborts this message with BAD; text already built for it is never
          // queued.
          throw new ImapBadException("Fetch command not supported: " + cmd);
      }

      firstBlank = " ";
    }

    // A FETCH response that completes always carries the UID, appended at the end when the client
    // did not request it.
    if(!isUIDProcessed) {
      processFetchUID("UID",messageBean,firstBlank);
    }

    // Send fetch response
    response.append(")\r\n");
  }

  /**
   * Writes one BODY or RFC822 item. subCommand holds the remaining fetch items, with the section
   * list first and an optional <start.size> second; both are consumed. In the outer call message
   * is null and messageBean is set. A numbered section makes it walk to the addressed part and
   * call itself once, with comesFromRecursion true, the located Part as message and messageBean
   * null, so only the MIME-based builders apply there. Without a section list it writes the BODY
   * structure instead.
   */
  private void processFetchBody(String cmd,ArrayList subCommand,Object message,ImapMessageBean messageBean,String firstBlank, boolean comesFromRecursion) throws Exception {
    int partialStart  = -1;
    int partialSize   = -1;
    // Only BODY, RFC822 and RFC822.TEXT set \Seen; BODY.PEEK, RFC822.HEADER and FULL leave flags
    // untouched.
    boolean setSeen = false;
    if(cmd.equals("BODY") || cmd.equals("RFC822") || cmd.equals("RFC822.TEXT"))
      setSeen = true;


    Object subCmd = null;
    if (subCommand != null && subCommand.size() > 0) {
      subCmd = subCommand.get(0);
    }

    Object partial = null;
    if (subCommand != null && subCommand.size() > 1) {
      try {
        partial = subCommand.get(1);

        if (partial instanceof String) {
          String partialStr = ((String) partial).trim();

          // A partial spec must start with '<', have its first '>' as the last character and
          // contain a dot. For "<100.50>" this gives partialStart 100 and partialSize 50. Anything
          // else stays in the list and is later treated as the next fetch item, and a non-numeric
          // value surfaces as a generic BAD exception.
          if (partialStr.indexOf('<') == 0
              && partialStr.indexOf('>') == partialStr.length() - 1
              && partialStr.indexOf('.') != -1)
          {
            partialStr = partialStr.substring(1, partialStr.length() - 1);
            StringTokenizer st = new StringTokenizer(partialStr, ".");

            partialStart = new Integer(st.nextToken());
            partialSize = new Integer(st.nextToken());

            // Remove this from the array list since we don't want
            // to process it further
            subCommand.remove(1);
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace(System.err);
        throw new Exception("BAD");
      }
    }

    // A section list is present: BODY[...], BODY.PEEK[...] or one of the synthetic RFC822 forms.
    if (subCmd != null && subCmd instanceof ArrayList) {
      // The item name is written only in the outer call, and the recursive call continues the same
      // text; BODY.PEEK is echoed as BODY.
      if(comesFromRecursion == false) {
        response.append(firstBlank);

        if (cmd.startsWith("RFC822"))
          response.append(cmd);

        else
          response.append("BODY");
      }
      // The section list is consumed here; the numbered-section path puts a copy back before
      // recursing.
      subCommand.remove(0);

      ArrayList v = (ArrayList) subCmd;
      // Copied so that removing the section name and field list below leaves subCmd intact for
      // re-insertion before the recursive call.
      v = (ArrayList) v.clone();

      String bodyCmd = null;

      String returnBodyCmd = "";
      if (v.size() > 0) {
        bodyCmd = ((String) v.get(0)).toUpperCase();
        // returnBodyCmd keeps the section as the client wrote it, for example "2.1.HEADER", for
        // the echoed brackets, while bodyCmd may be reduced below.
        returnBodyCmd = bodyCmd;

        // In the recursive call the part numbers are already resolved, so numeric tokens are
        // dropped and the remaining names rejoined. "2.1.HEADER" becomes "HEADER" and "2.1.MIME"
        // becomes "MIME". A purely numeric "2.1" becomes "TEXT" because its last number is not 0;
        // only a last number of 0 gives "HEADER".
        if(comesFromRecursion) {

          // strip the part numbers; a bare number means HEADER for 0, TEXT otherwise
          String[] splits = bodyCmd.split("\\.");
          String dot = "";
          bodyCmd = "";
          int numberOfStrings = 0;
          long lastNumber = -1;
          for(int s=0;s<splits.length;s++) {

            String one = splits[s];
            long num = -1;
            try{
              num = new Long(one);
              lastNumber = num;
            } catch (Exception e) {
              bodyCmd += dot + one;
              dot = ".";
              numberOfStrings++;
            }
          }
          if(numberOfStrings == 0) {
            if(lastNumber == 0)
              bodyCmd = "HEADER";
            else
              bodyCmd = "TEXT";
          }
        }
      }

      // A part that wraps an encapsulated message is replaced by that message, so HEADER or TEXT
      // on such a part address the inner message. MIME keeps the wrapping part because it asks for
      // that part's own content headers.
      if(comesFromRecursion) {
        if(message instanceof MimeBodyPart) {
          Object content = ((MimeBodyPart) message).getContent();
          if(content instanceof MimeMessage) {
            if(bodyCmd == null || bodyCmd.equals("MIME") == false)//all cases not MIME
              message = (MimeMessage) content;
          }
        }
      }

      // A section name exists; an empty section ([]) goes to the whole-message branch at the end.
      if (bodyCmd != null) {

          v.remove(0);

          // The echoed form is [HEADER.FIELDS (A B)], followed by the literal or by NIL.
          if (bodyCmd.equals("HEADER.FIELDS")) {

            response.append("[").append(returnBodyCmd).append(" ");

            // v now starts with the field-name list. Fields are read only from the bean in the
            // outer call or from a MimeMessage in the recursive call; with no source or no field
            // names, the answer is the raw field list followed by NIL.
            ArrayList headerFields = (ArrayList) v.get(0);
            v.remove(0);

            // Return NIL if there are no header fields
            if(!((messageBean == null && !(message instanceof MimeMessage)) || headerFields == null || headerFields.size() <= 0)) {

              int len = headerFields.size();
              String[] headerStr = new String[len];

              for(int i=0;i<len;i++) {
                headerStr[i] = (String) headerFields.get(i);
              }

              // Build field list
              response.append("(");
              String blank = "";

              for(int i=0;i<len;i++) {
                response.append(blank).append(headerStr[i]);
                blank = " ";
              }

              response.append(")");

              // Header fields
              LiteralBean literalBean = null;
              // The bean path reads stored header lines and the MIME path reads the parsed part;
              // false means keep only the listed fields.
              if(messageBean!=null)
                literalBean = buildHeaderFromBean(messageBean,headerStr,false,partialStart,partialSize);
              else
                literalBean = buildHeaderFromMime(message,headerStr,false,partialStart,partialSize);

              // Queues the text ending in {length}\r\n, then the file, then starts a fresh buffer
              // so that following items come after the literal.
              response.append("]");
              if(literalBean.getNewPartialStart() != -1)
                response.append("<").append(literalBean.getNewPartialStart()).append(">");
              response.append(" {").append(literalBean.getLiteralFile().length()).append("}\r\n");
              responseList.add(response);
              response = new StringBuffer();
              responseList.add(literalBean.getLiteralFile());

            }
            else {
              // Build field list
              response.append("(").append(headerFields).append(") NIL");
            }
          }
          else if (bodyCmd.equals("HEADER.FIELDS.NOT")) {

            // Same layout as HEADER.FIELDS, but true tells the builders to exclude the listed
            // fields instead of keeping them.
            response.append("[").append(returnBodyCmd).append(" ");

            // Get Header fields
            ArrayList headerFields = (ArrayList)v.get(0);
            v.remove(0);

            // Return NIL if there are no header fields
            if(!((messageBean == null && !(message instanceof MimeMessage)) || headerFields == null || headerFields.size() <= 0)) {

              int len = headerFields.size();
              String[] headerStr = new String[len];

              for(int i=0;i<len;i++) {
                headerStr[i] = (String)headerFields.get(i);
              }

              // Build field list
              response.append("(");
              String blank = "";

              for(int i=0;i<len;i++) {
                response.append(blank).append(headerStr[i]);
                blank = " ";
              }

              response.append(")");

              // Header fields not
              LiteralBean literalBean = null;
              if(messageBean!=null)
                literalBean = buildHeaderFromBean(messageBean,headerStr,true,partialStart,partialSize);
              else
                literalBean = buildHeaderFromMime(message,headerStr,true,partialStart,partialSize);

              response.append("]");
              if(literalBean.getNewPartialStart() != -1)
                response.append("<").append(literalBean.getNewPartialStart()).append(">");
              response.append(" {").append(literalBean.getLiteralFile().length()).append("}\r\n");
              responseList.add(response);
              response = new StringBuffer();
              responseList.add(literalBean.getLiteralFile());
            }
            else {
              response.append("(").append(headerFields).append(") NIL");
            }
          }
          else if (bodyCmd.equals("HEADER")) {

            // In the recursive call a part that is not a message has no header source here, so the
            // answer is NIL; RFC822 forms omit the [HEADER] label.
            if((messageBean == null && !(message instanceof MimeMessage))) {
              if(cmd.startsWith("BODY"))
                response.append("[").append(returnBodyCmd).append("]");
              response.append(" NIL");
            }
            else{

              LiteralBean literalBean = null;
              // The shorter overloads pass no field list, so every header line is written.
              if(messageBean!=null)
                literalBean = buildHeaderFromBean(messageBean,partialStart,partialSize);
              else
                literalBean = buildHeaderFromMime(message,partialStart,partialSize);

              if(cmd.startsWith("BODY"))
                response.append("[").append(returnBodyCmd).append("]");
              if(literalBean.getNewPartialStart() != -1)
                response.append("<").append(literalBean.getNewPartialStart()).append(">");
              response.append(" {").append(literalBean.getLiteralFile().length()).append("}\r\n");
              responseList.add(response);
              response = new StringBuffer();
              responseList.add(literalBean.getLiteralFile());
            }
          }
          else if (bodyCmd.equals("MIME")) {

            // In the outer call MIME refers to the top-level message's content headers; in the
            // recursive call message is the located part, kept unwrapped for this section.
            if(comesFromRecursion == false) {
              if (mimeMessage == null) {
                mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
              }
              message = mimeMessage;
            }
            // Only these five content headers are written, selected by getMatchingHeaders.
            LiteralBean literalBean = buildHeaderFromMime(message,new String[]{"Content-Type","Content-Transfer-Encoding","Content-Disposition","Content-Id","Content-Description"},false,partialStart,partialSize);

            response.append("[").append(returnBodyCmd).append("]");
            if(literalBean.getNewPartialStart() != -1)
              response.append("<").append(literalBean.getNewPartialStart()).append(">");
            response.append(" {").append(literalBean.getLiteralFile().length()).append("}\r\n");
            responseList.add(response);
            response = new StringBuffer();
            responseList.add(literalBean.getLiteralFile());
          }
          else if (bodyCmd.equals("TEXT")) {

            // The outer call reads the text of the parsed top-level message.
            if(comesFromRecursion == false) {
              if (mimeMessage == null) {
                mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
              }
              message = mimeMessage;
            }
            if((message instanceof MimeMessage) || (message instanceof MimeBodyPart) || (message instanceof String)) {

              LiteralBean literalBean = null;
              // getRawInputStream yields the content without headers and still in its transfer
              // encoding, so TEXT is returned as stored.
              if(message instanceof MimeMessage) {
                MimeMessage p = (MimeMessage) message;
                literalBean = streamToLiteral(p.getRawInputStream(),partialStart,partialSize);
              } else if(message instanceof MimeBodyPart){
                MimeBodyPart p = (MimeBodyPart) message;
                literalBean = streamToLiteral(p.getRawInputStream(),partialStart,partialSize);
              } else if(message instanceof String){
                literalBean = streamToLiteral(StringConverterUtils.toStream((String) message),partialStart,partialSize);
              }

              if(cmd.startsWith("BODY"))
                response.append("[").append(returnBodyCmd).append("]");
              if(literalBean.getNewPartialStart() != -1)
                response.append("<").append(literalBean.getNewPartialStart()).append(">");
              response.append(" {").append(literalBean.getLiteralFile().length()).append("}\r\n");
              responseList.add(response);
              response = new StringBuffer();
              responseList.add(literalBean.getLiteralFile());
            }
            else {

              // No usable body source for this section, so the answer is NIL.
              if(cmd.startsWith("BODY"))
                response.append("[").append(returnBodyCmd).append("]");

              response.append(" NIL");
            }
          }
          else {

            // Numbers were stripped in the recursive call, so any name left at this point is an
            // unknown section.
            if(comesFromRecursion)
              throw new ImapBadException("Unknown body command: " + returnBodyCmd);

            if(comesFromRecursion == false) {
              if (mimeMessage == null) {
                mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
              }
              message = mimeMessage;
            }
            // Walks the numeric tokens left to right from the top-level message: "2.1.TEXT" takes
            // part 2, then its part 1, and stops at TEXT. A token that is not a positive number
            // ends the walk, leaving message at the last located part.
            String bodyCmdTmp = null;
            StringTokenizer st = new StringTokenizer(bodyCmd,".");
            while(st.hasMoreTokens()) {

              bodyCmdTmp = st.nextToken();

              int bodyPartNr = -1;
              try{
                bodyPartNr = new Integer(bodyCmdTmp);
              } catch (Exception e) {}

              if(bodyPartNr > 0) {

                // An encapsulated message is looked through, so numbering continues inside it.
                Object content = ((Part)message).getContent();
                if(content instanceof MimeMessage)
                  content = ((MimeMessage)content).getContent();

                if(content instanceof Multipart) {

                  Multipart multipart = (Multipart) content;

                  // Part numbers are 1-based; a number beyond the part count ends the walk with a
                  // null message, which answers NIL.
                  if(bodyPartNr> multipart.getCount()) {
                    message = null;
                    break;
                  }

                  // Without a multipart, only number 1 is accepted and addresses the content
                  // message or the part itself; any higher number gives NIL.
                  message = (Part) multipart.getBodyPart(bodyPartNr-1);
                } else if((content instanceof MimeMessage) && bodyPartNr <= 1) {

                  message = (Part) content;
                } else if((message instanceof MimePart) && bodyPartNr <= 1) {

                  // keep the message
                } else {

                  message = null;
                  break;
                }
              }
              else{
                break;
              }

              bodyCmdTmp = null;
            }

            // The section list, and the partial spec when both start and size were valid, go back
            // to the front of subCommand so the recursive call parses them again.
            if(message!=null){

              // put the section back for the recursive call
              subCommand.add(0,((ArrayList)subCmd).clone());

              if (partialStart >= 0 && partialSize > 0) {
                subCommand.add(1, partial);
              }

              // Passing a null bean routes header requests to the MIME builders, and the recursive
              // call works on the located part.
              processFetchBody(cmd,subCommand,message,null,firstBlank,true);
            }
            else {

              response.append("[").append(returnBodyCmd).append("] NIL");
            }
          }
        }
        else {

          // Empty section: the whole top-level message with headers and body, or the whole raw
          // part in the recursive call.
          if(comesFromRecursion == false) {
            if (mimeMessage == null) {
              mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
            }
            message = mimeMessage;
          }
          LiteralBean literalBean = null;
            if(message instanceof MimeMessage) {
              MimeMessage p = (MimeMessage) message;
              // writeTo serializes headers and body, giving the full message text.
              literalBean = messageToLiteral(p,partialStart,partialSize);
            } else if(message instanceof MimeBodyPart){

              MimeBodyPart p = (MimeBodyPart) message;
              literalBean = streamToLiteral(p.getRawInputStream(),partialStart,partialSize);
            } else if(message instanceof String){

              StringUtils su = new StringUtils();
              literalBean = streamToLiteral(su.stringToStream((String)message),partialStart,partialSize);
            }

          if(cmd.startsWith("BODY"))
            response.append("[").append(returnBodyCmd).append("]");
          if(literalBean.getNewPartialStart() != -1)
            response.append("<").append(literalBean.getNewPartialStart()).append(">");
          response.append(" {").append(literalBean.getLiteralFile().length()).append("}\r\n");
          responseList.add(response);
          response = new StringBuffer();
          responseList.add(literalBean.getLiteralFile());
        }
    }
    else{

      // No section list: plain BODY or FULL without brackets asks for the non-extensible
      // structure. Other items without a list are malformed, and so is a missing list in the
      // recursive call.
      if(comesFromRecursion)
        throw new ImapBadException("Unknown paramenter: " + subCmd);

      // check command
      if(!(cmd.startsWith("BODY") || cmd.equalsIgnoreCase("FULL")))
        throw new ImapBadException("Unknown paramenter: " + subCmd);

      if (mimeMessage == null) {
        mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
      }

      response.append(firstBlank).append("BODY ");
      processFetchBodyStructure(mimeMessage,messageBean,false);
      // Only the structure was written, so the seen flag is not set.
      setSeen = false;
    }

    // Reads the messageBean field, which stays set even when the parameter is null in the
    // recursive call. The flag is written through ImapMessageHelper, then the session is told
    // about the changed message together with this connection's id.
    if(setSeen) {
      if(!this.messageBean.getIsSeen()) {
        ImapMessageFlagsBean flags = new ImapMessageFlagsBean("\\Seen");
        SessionController sessionController =  connectionBean.getImapSession().getSessionController();
        ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);
        messageHelper.setFlags(flags, true, false, this.messageBean, mailboxObject);
        // update Mailbox
        ArrayList messages = new ArrayList();
        messages.add(this.messageBean);
        connectionBean.getImapSession().updateMailboxMessages(connectionBean.getSelectedMailboxBean().getMailboxBean().getId(),messages,false,false,connectionBean.getConnectionId(),false);
      }
    }
  }

  /**
   * Appends the BODY or BODYSTRUCTURE form of a part, recursing into children. Content that cannot
   * be read is treated as null, so such a part is described from its headers as a single part.
   * Multipart content gives the children's structures back to back, then the subtype. Message
   * content gives basic fields, envelope, inner structure and line count. Other parts give basic
   * fields, plus lines for text types. extensionData adds extension fields at each level.
   */
  private void processFetchBodyStructure(Part part,ImapMessageBean messageBean,boolean extensionData) throws Exception {

    Object message = null;
    try{
      message = part.getContent();
    } catch (Throwable t) {}

    if(message instanceof MimeMultipart) {

      MimeMultipart mp = (MimeMultipart)message;

      response.append("(");

      int i,len=0;
      // If the child count cannot be read, the list is closed at once with nothing inside.
      try {
        len = mp.getCount();
      } catch (Exception e) {
        response.append(")");
        return;
      }
      for(i=0;i<len;i++) {

        Part p = mp.getBodyPart(i);
        processFetchBodyStructure(p,messageBean,extensionData);
      }

      ContentType contentType = new ContentType(mp.getContentType());

      // Multipart extension data is the parameter list, then NIL for disposition, language and
      // location.
      response.append(" \"").append(contentType.getSubType()).append("\"");
      if(extensionData) {

        ParameterList parameters = contentType.getParameterList();
        if(parameters != null && parameters.size() > 0) {

          response.append(" (");

          Enumeration parameterNames = parameters.getNames();
          String parameterName,blank="";

          while(parameterNames.hasMoreElements()) {
            parameterName = (String)parameterNames.nextElement();
            // Parameter names are upper-cased, and values pass through MimeUtility.encodeText, so
            // non-ASCII values become encoded words.
            response.append(blank).append("\"").append(parameterName.toUpperCase()).append("\" \"").append(MimeUtility.encodeText(parameters.get(parameterName))).append("\"");
            blank = " ";
          }
          response.append(") ");
        }
        else {

          response.append("NIL ");
        }
        response.append("NIL ").append("NIL ").append("NIL");
      }
      response.append(")");
    }
    else if(message instanceof MimeMessage) {

          // Here the part's content is itself a message, so the part is described as an
          // encapsulating message body.
          MimeMessage mm = (MimeMessage)message;
          MimePart p = (MimePart)part;

          response.append("(");

          ContentType contentType = new ContentType(p.getContentType());
          buildBodyStructureBasic(p,contentType);

          response.append(" ");

          // envelope structure of the encapsulated message
          buildEnvelope(mm,messageBean);

          response.append(" ");

          // body structure of the encapsulated message
          processFetchBodyStructure(mm,messageBean,extensionData);

          response.append(" ");

          // size in text lines of the encapsulated message
          int lineCount = p.getLineCount();
          if(lineCount < 0) // unknown line count
            lineCount = 0;
          response.append(lineCount);

          if(extensionData)
            buildBodyStructureExtension(p);

          response.append(")");
    }
    else if((part instanceof MimePart)) {

        MimePart p = (MimePart) part;

        response.append("(");

        ContentType contentType = new ContentType(p.getContentType());
        buildBodyStructureBasic(p,contentType);

        // Only text parts carry a line count after the size.
        if(contentType.getPrimaryType().equalsIgnoreCase("TEXT")) {

          // size in text lines of the message
          int lineCount = p.getLineCount();
          if(lineCount < 0) // unknown line count
            lineCount = 0;
          response.append(" ").append(lineCount);
        }

        if(extensionData)
          buildBodyStructureExtension(p);

        response.append(")");
    }
  }

  private void processFetchEnvelope(ImapMessageBean messageBean,String blank) throws Exception {

    if (mimeMessage == null) {
        mimeMessage = new MimeMessage(null,messageBean.getContentStream(connectionBean.getImapSession().getSessionController()));
    }

    response.append(blank).append("ENVELOPE ");
    buildEnvelope(mimeMessage,messageBean);
  }

  private void processFetchFlags(String cmd,ImapMessageBean messageBean,String blank) throws Exception {

    // The bean's flag string is placed inside the parentheses as returned.
    response.append(blank).append("FLAGS (").append(messageBean.getFlags(connectionBean)).append(")");
  }

  private void processFetchInternalDate(String cmd,ImapMessageBean messageBean,String blank) throws Exception {

    // With a one-digit day the formatted value is 25 characters long: day 1, dash, month 3, dash,
    // year 4, space, time 8, space, zone 5. The leading space pads it to the 26-character width of
    // a two-digit day.
    SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss ZZZZ",Locale.US);
    Date internalDate = new Date(messageBean.getInternalDate());
    String internalDateStr = sdf.format(internalDate);

    if(internalDateStr.length() == 25)
        internalDateStr = " " + internalDateStr;

    response.append(blank).append("INTERNALDATE \"").append(internalDateStr).append("\"");
  }

  private void processFetchRFC822Size(String cmd,ImapMessageBean messageBean,String blank) throws Exception {

    // The size comes from the bean through the session controller, so the message body is not
    // parsed for it.
    response.append(blank).append("RFC822.SIZE ").append(messageBean.getRFC822Size(connectionBean.getImapSession().getSessionController()));
  }

  private void processFetchUID(String cmd,ImapMessageBean messageBean,String blank) throws Exception {

    // Writes the stored unique id and marks UID as handled for this message.
    response.append(blank).append("UID ").append(messageBean.getUniqueId().longValue());
    isUIDProcessed = true;
  }

  private void buildBodyStructureBasic(MimePart part,ContentType contentType) throws Exception {

    // Writes the fields in order: type, subtype, parameters, id, description, encoding and size;
    // each missing text field becomes NIL.
    response.append("\"").append(contentType.getPrimaryType()).append("\" ");
    response.append("\"").append(contentType.getSubType()).append("\" ");

    ParameterList parameters = contentType.getParameterList();
    if(parameters != null && parameters.size() > 0) {
      response.append("(");
      Enumeration parameterNames = parameters.getNames();
      String parameterName,blank="";
      while(parameterNames.hasMoreElements()) {
        parameterName = (String)parameterNames.nextElement();
        response.append(blank).append("\"").append(parameterName.toUpperCase()).append("\" \"").append(MimeUtility.encodeText(parameters.get(parameterName))).append("\"");
        blank = " ";
      }
      response.append(") ");
    }
    else {
      response.append("NIL ");
    }

    // body id
    String contentId = part.getContentID();
    if(contentId != null &&contentId.length() > 0) {
      response.append("\"").append(MimeUtility.encodeText(contentId)).append("\" ");
    } else {
      response.append("NIL ");
    }

    // body description
    String contentDescr = part.getDescription();
    if(contentDescr != null &&contentDescr.length() > 0) {
      response.append("\"").append(MimeUtility.encodeText(contentDescr)).append("\" ");
    } else {
      response.append("NIL ");
    }

    // body encoding
    String contentTransEnc = part.getEncoding();
    if(contentTransEnc != null && contentTransEnc.length() > 0) {
      // The encoding value is quoted as is, without encodeText.
      response.append("\"").append(contentTransEnc).append("\" ");
    } else {
      response.append("NIL ");
    }

    // size in octets
    response.append(part.getSize());
  }

  private void buildBodyStructureExtension(MimePart part) throws Exception {

    // Extension fields of a single part: MD5, disposition with its parameters, language, and NIL
    // for location.
    String contentMD5 = part.getContentMD5();
    if(contentMD5 != null && contentMD5.length() > 0) {
      response.append(" \"").append(contentMD5).append("\" ");
    } else {
      response.append(" NIL ");
    }

    String[] contentDispStr = part.getHeader("Content-Disposition");
    ContentDisposition contentDisp = null;

    // Only the first Content-Disposition header is parsed.
    if(contentDispStr != null && contentDispStr.length > 0 && contentDispStr[0] != null && contentDispStr[0].length() > 0) {
        contentDisp = new ContentDisposition(contentDispStr[0]);
    }

    if(contentDisp != null && contentDisp.getDisposition() != null) {
      response.append("(\"").append(contentDisp.getDisposition()).append("\" ");

      ParameterList parameters = contentDisp.getParameterList();
      // The disposition parameter list is parenthesized even when empty, and parameter names keep
      // their case here, unlike Content-Type parameters.
      response.append("(");
      if(parameters != null && parameters.size() > 0) {
        Enumeration parameterNames = parameters.getNames();
        String parameterName,blank="";
        while(parameterNames.hasMoreElements()) {
          parameterName = (String)parameterNames.nextElement();
          response.append(blank).append("\"").append(parameterName).append("\" \"").append(MimeUtility.encodeText(parameters.get(parameterName))).append("\"");
          blank = " ";
        }
      }
      response.append(")) ");
    } else {
      response.append("NIL ");
    }

    String[] languages = part.getContentLanguage();

    // Several languages become a parenthesized list, a single non-empty one becomes one string,
    // and none becomes NIL.
    if(languages != null && languages.length > 0) {
      if(languages.length > 1) {
        response.append("(");
        String blank = "";
        int len = languages.length;
        for(int i=0;i<len;i++) {
          response.append(blank).append("\"").append(languages[i]).append("\"");
          blank = " ";
        }
        response.append(") ");
      } else if(languages[0] != null && languages[0].length() > 0) {
        response.append("\"").append(languages[0]).append("\" ");
      } else {
        response.append("NIL ");
      }
    } else {
      response.append("NIL ");
    }

    response.append("NIL");
  }

  /**
   * Writes the ten envelope fields in IMAP order: date, subject, from, sender, reply-to, to, cc,
   * bcc, in-reply-to and message-id. Address lookups that throw are treated as absent and give
   * NIL.
   */
  private void buildEnvelope(MimeMessage message,ImapMessageBean messageBean) throws Exception {

    response.append("(");

    // Date
    String[] dateHdr = message.getHeader("Date");
    if(dateHdr != null && dateHdr.length > 0 && dateHdr[0] != null && dateHdr[0].length() > 0) {

        // The Date header is written inside quotes without escaping.
        response.append("\"").append(dateHdr[0]).append("\" ");
    } else {

        // no date header, use RFC822 Date of the bean or InternalDate as fallback
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z (z)",Locale.US);

        String createDateStr = null;
        // Without a Date header, the bean's RFC822 date is used when positive, and otherwise the
        // internal date.
        if(messageBean.getRFC822Date()>0) {
          createDateStr = sdf.format(new Date(messageBean.getRFC822Date()));
        } else {
          createDateStr = sdf.format(new Date(messageBean.getInternalDate()));
        }
        if(createDateStr.length() == 25)
              createDateStr = " " + createDateStr;

        response.append("\"").append(createDateStr).append("\" ");
    }

    // Subject
    String[] subjectHdr = message.getHeader("Subject");
    if(subjectHdr != null && subjectHdr.length > 0 && subjectHdr[0] != null && subjectHdr[0].length() > 0) {

        // Subject and In-Reply-To go through ImapUtils.getQString rather than plain quoting.
        response.append(ImapUtils.getQString(subjectHdr[0])).append(" ");
    } else {

      response.append("NIL ");
    }

    Address[] addresses = null;
    try {
        addresses = message.getFrom();
    }catch (Exception e) {}
    String fromStr = buildAddressString(addresses);
    response.append(fromStr+" ");

    // Sender
    String senderStr = fromStr;
    Address address = null;
    try {
        address = message.getSender();
    }catch (Exception e) {}
    // Sender falls back to the From list when no Sender can be read.
    if(address != null) {
        senderStr = buildAddressString(new Address[]{address});
    }
    response.append(senderStr).append(" ");

    // Reply-To
    String replyToStr = fromStr;
    addresses = null;
    try {
        addresses = message.getReplyTo();
    }catch (Exception e) {}
    // Reply-To also falls back to From when absent or empty.
    if(addresses != null && addresses.length > 0) {

        replyToStr = buildAddressString(addresses);
    }
    response.append(replyToStr).append(" ");

    // TO
    addresses = null;
    try {
        addresses = message.getRecipients(MimeMessage.RecipientType.TO);
    }catch (Exception e) {}
    response.append(buildAddressString(addresses)).append(" ");

    // CC
    addresses = null;
    try {
      addresses = message.getRecipients(MimeMessage.RecipientType.CC);
    }catch (Exception e) {}
    response.append(buildAddressString(addresses)).append(" ");

    // BCC
    addresses = null;
    try {
        addresses = message.getRecipients(MimeMessage.RecipientType.BCC);
    }catch (Exception e) {}
    response.append(buildAddressString(addresses)).append(" ");

    // In-Reply-To
    String[] inReplyToHdr = message.getHeader("In-Reply-To");
    if(inReplyToHdr != null && inReplyToHdr.length > 0 && (inReplyToHdr[0]) != null && inReplyToHdr[0].length() > 0) {
        response.append(ImapUtils.getQString(inReplyToHdr[0])).append(" ");
    } else {
        response.append("NIL ");
    }


    // Message-ID
    String messageId = message.getMessageID();
    if(messageId != null && messageId.length() > 0) {
        // The message id is quoted as is.
        response.append("\"").append(messageId).append("\"");
    } else {
        response.append("NIL");
    }

    response.append(")");
  }

  /**
   * A null array gives NIL; otherwise the result is a parenthesized list of address structures,
   * and an empty array gives "()".
   */
  private String buildAddressString(Address[] address) throws Exception {

    StringBuffer addressBuffer = new StringBuffer();

    if(address != null) {
        addressBuffer.append("(");

        int len = address.length;
        String blank = "";

        for(int i=0;i<len;i++) {

            InternetAddress ia = (InternetAddress)address[i];
            String personal = ia.getPersonal();
            String mailAddress = ia.getAddress();

            // Groups use the IMAP group form: a start marker whose mailbox is the group name (the
            // text before ':') and whose host is missing, then the members from getGroup(false),
            // then an end marker with both missing.
            if(ia.isGroup()) {

                // is a group
                String groupName = mailAddress.substring(0,mailAddress.indexOf(":"));

                addressBuffer.append(blank).append(buildSingleAddressString(null,groupName));

                InternetAddress[] groupAddresses = ia.getGroup(false);

                int groupLen = groupAddresses.length;
                for(int j=0;j<groupLen;j++) {
                
                  InternetAddress groupAddresse = groupAddresses[j];
                  String gPersonal = groupAddresse.getPersonal();
                  String gMailAddress = groupAddresse.getAddress();

                  addressBuffer.append(" ").append(buildSingleAddressString(gPersonal,gMailAddress));
                }
                addressBuffer.append(" ").append(buildSingleAddressString(null,null));
            }
            else {
                addressBuffer.append(blank).append(buildSingleAddressString(personal,mailAddress));
            }

            blank = " ";
        }

        addressBuffer.append(")");
    }
    else {
        addressBuffer.append("NIL");
    }

    return addressBuffer.toString();
  }

  /**
   * Splits at the first '@' into mailbox and host; without '@' the whole string is the mailbox and
   * the host is null. The second field is written as NIL every time.
   */
  private StringBuffer buildSingleAddressString(String personal,String mailAddress) {

      StringBuffer addressBuffer = new StringBuffer();
      String mailboxName = null;
      String domain = null;
      if(mailAddress != null) {

          mailboxName = mailAddress;
          if(mailAddress.indexOf("@") != -1) {

              mailboxName = mailAddress.substring(0,mailAddress.indexOf("@"));
              domain = mailAddress.substring(mailAddress.indexOf("@")+1);
          }
      }

      addressBuffer.append("(").append(ImapUtils.getQString(personal)).append(" NIL ").append(ImapUtils.getQString(mailboxName)).append(" ").append(ImapUtils.getQString(domain)).append(")");
      return addressBuffer;
  }

  /**
   * Whole-header form: with no field list, every header line is written.
   */
  private LiteralBean buildHeaderFromMime(Object message,int partialStart,int partialSize) throws Exception {

    return buildHeaderFromMime(message,null,true,partialStart,partialSize);
  }

  /**
   * Writes headers to a temp file, ending with the empty line that closes a header block. With
   * fields, only matching headers are written, or non-matching ones when excludeFields is set,
   * each as "name: value"; without fields, the original header lines are copied. The file is then
   * cut to the partial range when one was given.
   */
  private LiteralBean buildHeaderFromMime(Object message,String[] fields,boolean excludeFields,int partialStart,int partialSize) throws Exception {

    LiteralBean literalBean = new LiteralBean();
    FileWriter fw = null;
    try{
      File literalFile = TempFile.createTempFile(3600000L);
      if(logger.isDebugEnabled()){
        logger.debug("IMAP #" + this.connectionBean.getConnectionId()  + " New temp file: " + literalFile.getAbsolutePath() );
      }

      fw = new FileWriter(literalFile);
      Enumeration headers = null;

      if(fields != null && fields.length > 0) {

        if(excludeFields)
          headers = ((MimePart)message).getNonMatchingHeaders(fields);
        else
          headers = ((MimePart)message).getMatchingHeaders(fields);

        if(headers != null) {
          while(headers.hasMoreElements()) {
            Header header = (Header) headers.nextElement();
            fw.write(header.getName());
            fw.write(": ");
            fw.write(header.getValue());
            fw.write("\r\n");
          }
        }
      } else {

        headers = ((MimePart)message).getAllHeaderLines();

        if(headers != null) {
          while(headers.hasMoreElements()) {
            fw.write((String)headers.nextElement());
            fw.write("\r\n");
          }
        }
      }

      fw.write("\r\n");
      fw.flush();
      // Closed before truncateLiteralFile reopens the file for reading; the finally block closes
      // it again.
      fw.close();

      literalBean = truncateLiteralFile(literalFile, partialStart, partialSize);

    } finally {
      try {
        fw.close();
      } catch (Exception e) { }
    }
    return literalBean;
  }

  /**
   * Same output as the MIME variant, but the header lines come from what the helper stores for the
   * bean.
   */
  private LiteralBean buildHeaderFromBean(ImapMessageBean messageBean,int partialStart,int partialSize) throws Exception {

    return buildHeaderFromBean(messageBean,null,true,partialStart,partialSize);
  }

  /**
   * Requested names are upper-cased into a set, so matching against the stored header names
   * ignores case.
   */
  private LiteralBean buildHeaderFromBean(ImapMessageBean messageBean,String[] fields,boolean excludeFields,int partialStart,int partialSize) throws Exception {

    LiteralBean literalBean = new LiteralBean();

    // Watch Out: fields are stored in UPPER-case in Hash
    Hashtable fieldsHash = null;

    if(fields != null && fields.length > 0) {

        fieldsHash = new Hashtable();
        int len = fields.length;
        for(int i=0;i<len;i++) {
            fieldsHash.put(fields[i].toUpperCase(),"");
        }
    }

    FileWriter fw = null;
    try{
      File literalFile = TempFile.createTempFile(3600000L);
      if(logger.isDebugEnabled()){
        logger.debug("IMAP #" + this.connectionBean.getConnectionId()  + " New temp file: " + literalFile.getAbsolutePath() );
      }
      fw = new FileWriter(literalFile);

      ImapMessageHelper messageHelper = new ImapMessageHelper(connectionBean.getImapSession().getSessionController());

      Hashtable headers = messageHelper.getHeaders(messageBean);

      if(headers!=null){
          Enumeration headerNames = headers.keys();
          while(headerNames.hasMoreElements()) {

            String headerName = (String) headerNames.nextElement();
            ArrayList headerValues = null;

            if(fieldsHash != null) {
                // A header is written when its presence in the set differs from excludeFields:
                // listed ones when including, unlisted ones when excluding. Output follows the
                // Hashtable's key enumeration, not the message's header order.
                if(fieldsHash.containsKey(headerName) != excludeFields) {
                    headerValues = (ArrayList) headers.get(headerName);
                }
            } else {
                headerValues = (ArrayList) headers.get(headerName);
           }

            if(headerValues!= null) {
                int len = headerValues.size();
                for(int i=0;i<len;i++) {
                    // Each stored value is written as a complete line.
                    fw.write((String)headerValues.get(i));
                    fw.write("\r\n");
                }
            }
          }

          fw.write("\r\n");
          fw.flush();
          fw.close();

          literalBean = truncateLiteralFile(literalFile, partialStart, partialSize);
    }

    } finally {
      try {
        fw.close();
      } catch (Exception e) { }
    }
    return literalBean;
  }

  /**
   * Copies the stream to a temp file, first skipping partialStart bytes and then stopping after
   * partialSize bytes when that is positive; the stream is closed afterwards.
   */
  private LiteralBean streamToLiteral(InputStream is,int partialStart,int partialSize) throws Exception {

    LiteralBean literalBean = new LiteralBean();
    FileOutputStream fos = null;
    try{
      File literalFile = TempFile.createTempFile(3600000L);
      if(logger.isDebugEnabled()){
        logger.debug("IMAP #" + this.connectionBean.getConnectionId()  + " New temp file: " + literalFile.getAbsolutePath() );
      }
      fos = new FileOutputStream(literalFile);

      long newPartialStart = -1;
      if (partialStart >= 0) {
        // skip may move fewer bytes than asked, for example at the end of the data; the count
        // actually skipped is echoed as the origin.
        newPartialStart = is.skip(partialStart);
      }

      // Reads in chunks of at most 1024 bytes, shrinking the last chunk so no more than
      // partialSize bytes are copied. With partialSize 3000, two reads of 1024 leave 952, the
      // third read asks for 952, and readLen then becomes 0, so the next read returns 0 and the
      // loop ends.
      int readLen = 1024;
      if (partialSize > 0 && partialSize < readLen) {
        readLen = partialSize;
      }

      byte[] buffer = new byte[readLen];
      int readTotal = 0;
      int read = 0;

      // A read of 0 or -1 ends the copy.
      while ((read = is.read(buffer, 0, readLen)) > 0) {
        fos.write(buffer, 0, read);
        readTotal += read;
        if (partialSize > 0 && partialSize - readTotal < 1024) {
          readLen = partialSize - readTotal;
        }
      }
      literalBean.setLiteralFile(literalFile);
      literalBean.setNewPartialStart(newPartialStart);
    } finally {
      try {
        fos.close();
      } catch (Exception e) {}
      try {
        is.close();
      } catch (Exception e) {}
    }
    return literalBean;
  }

  /**
   * The whole message, headers and body, is written to a temp file before any partial range is
   * applied.
   */
  private LiteralBean messageToLiteral(MimeMessage mimeMessage,int partialStart, int partialSize) throws Exception {

    LiteralBean literalBean = new LiteralBean();
    FileOutputStream fos = null;
    try{
      File literalFile = TempFile.createTempFile(3600000L);
      if(logger.isDebugEnabled()){
        logger.debug("IMAP #" + this.connectionBean.getConnectionId()  + " New temp file: " + literalFile.getAbsolutePath() );
      }
      fos = new FileOutputStream(literalFile);
      mimeMessage.writeTo(fos);

      literalBean = truncateLiteralFile(literalFile, partialStart, partialSize);

    } finally {
      try {
        fos.close();
      } catch (Exception e) {}
    }
    return literalBean;
  }

  /**
   * With a valid range (start at least 0 and size above 0), the full file is copied through
   * streamToLiteral into a new temp file, and the full file is deleted. Otherwise the file is
   * returned whole with newPartialStart -1, so a range with size 0 is ignored.
   */
  private LiteralBean truncateLiteralFile(File literalFile,int partialStart, int partialSize) throws Exception{

    LiteralBean literalBean = new LiteralBean();
    if (partialStart >= 0 && partialSize > 0) {

      FileInputStream fis = null;
      try{
        fis = new FileInputStream(literalFile);
        literalBean = streamToLiteral(fis,partialStart,partialSize);
      } finally {
        try {
          fis.close();
        } catch (Exception e) {
        }
        try {
          if(logger.isDebugEnabled()){
            logger.debug("IMAP #" + this.connectionBean.getConnectionId()  + " Deleting temp file: " + literalFile.getAbsolutePath() );
          }
          literalFile.delete();
        } catch (Exception e) {
          logger.error("IMAP #" + this.connectionBean.getConnectionId()  + " Error deleting temp file: " + literalFile.getAbsolutePath(),e);
        }
      }
    } else {
      literalBean.setLiteralFile(literalFile);
    }

    return literalBean;
  }
}
