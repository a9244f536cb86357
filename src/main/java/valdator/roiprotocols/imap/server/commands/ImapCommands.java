/*
 * Handles one IMAP command per call of handleCommands. It reads a parsed request from the
 * connection's communication helper, checks the connection timeout, and routes the command name,
 * compared case-insensitively, either to a private handler here or to a separate command class. It
 * then sends the tagged status line unless the handler asked for no response. All handlers share
 * the connection bean, whose IMAP state number gates which commands may run: most need at least 2,
 * and the message commands need 3, which SELECT or EXAMINE sets. Store writes run inside a
 * transaction handler that is begun, ended and then set to null, and a finally block aborts it
 * whenever the null assignment was not reached. Errors travel as ImapBadException or
 * ImapNoException, which handleCommands turns into BAD or NO replies.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiprotocols.imap.server.ImapIdleThread;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMailboxStatusBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageFlagsBean;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;
import valdator.roiprotocols.imap.server.common.ImapMailboxHelper;
import valdator.roiprotocols.imap.server.common.ImapMessageHelper;
import valdator.roiprotocols.imap.server.common.ImapUtils;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;
import valdator.roiprotocols.imap.server.exceptions.ImapException;
import valdator.roiprotocols.imap.server.exceptions.ImapNoException;

import java.io.File;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.log4j.Logger;

public class ImapCommands
{

  /**
   * Cached from the connection bean in the constructor; every read and write of this instance goes
   * through it.
   */
  private ImapCommunicationHelper   commHelper = null;

  /**
   * Shared per-connection state that handlers both read and change: the IMAP session, the state
   * number, the selected mailbox and the idle thread.
   */
  private ImapConnectionBean        connectionBean = null;

  /**
   * Static logger; every entry is prefixed with "IMAP #" and the connection id, so lines from
   * concurrent connections can be told apart.
   */
  private static Logger             logger       = Logger.getLogger(ImapCommands.class);

  /**
   * The helper is fetched once here, so the connection bean must already hold its communication
   * helper when this instance is built.
   */
  public ImapCommands(ImapConnectionBean connectionBean)
  {
    this.connectionBean = connectionBean;
    this.commHelper = connectionBean.getCommunicationHelper();
  }

  /**
   * Reads and handles at most one command and returns true when the caller should close the
   * connection: after LOGOUT, after a timed-out connection, or on a socket failure. The time spent
   * in the handler, in milliseconds, is handed to sendStatusResponse with the final line.
   */
  public boolean handleCommands() throws Exception
  {
    // Stays false unless LOGOUT, a timeout or a SocketException sets it.
    boolean disconnect = false;

    ImapCommandRequestBean command = null;

    try
    {
      // A null result means nothing is handled or sent this round, and the method returns false.
      command = commHelper.readCommand();

      if (command != null)
      {
        long t1 = System.currentTimeMillis();

        ImapCommandResponseBean commandResponse = null;

        // Checked before dispatch, so an expired connection gets a BYE instead of having its
        // command run; the received command is not executed in that case.
        if (!this.connectionBean.checkConnectionTimeout(true))
        {
          commandResponse = this.handleLogoutCommand(command, true);
          disconnect = true;
        }
        else if (command.getCommand() == null)
        {
          // A request that was parsed without a command name gets BAD here, before any of the name
          // comparisons below run.
          commandResponse = new ImapCommandResponseBean();
          commandResponse.setStatus("BAD");
          commandResponse.setMessage("no command");
        }
        else if (command.getCommand().equalsIgnoreCase("CAPABILITY"))
        {
          commandResponse = this.handleCapabilityCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("STARTTLS"))
        {
          commandResponse = this.handleStartTLSCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("AUTHENTICATE"))
        {
          // Login and authentication are delegated to a separate class, which is built fresh for
          // each command on the same connection bean; the same holds for LIST, FETCH and SEARCH
          // below.
          ImapLoginCommand loginCmd = new ImapLoginCommand(this.connectionBean);
          commandResponse = loginCmd.handleAuthenticateCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("LOGIN"))
        {
          ImapLoginCommand loginCmd = new ImapLoginCommand(this.connectionBean);
          commandResponse = loginCmd.handleLoginCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("LOGOUT"))
        {
          commandResponse = this.handleLogoutCommand(command, false);
          disconnect = true;
        }
        else if (command.getCommand().equalsIgnoreCase("LIST"))
        {
          // LIST, XLIST and LSUB share one handler and differ only in the two boolean flags: LSUB
          // passes true as the first flag and XLIST passes true as the second.
          ImapListCommand listCmd = new ImapListCommand(this.connectionBean);
          commandResponse = listCmd.handleListCommand(command, false, false);
        }
        else if (command.getCommand().equalsIgnoreCase("XLIST"))
        {
          ImapListCommand listCmd = new ImapListCommand(this.connectionBean);
          commandResponse = listCmd.handleListCommand(command, false, true);
        }
        else if (command.getCommand().equalsIgnoreCase("LSUB"))
        {
          ImapListCommand listCmd = new ImapListCommand(this.connectionBean);
          commandResponse = listCmd.handleListCommand(command, true, false);
        }
        else if (command.getCommand().equalsIgnoreCase("UNSUBSCRIBE"))
        {
          commandResponse = this.handleUnsubscribe(command);
        }
        else if (command.getCommand().equalsIgnoreCase("SUBSCRIBE"))
        {
          commandResponse = this.handleSubscribe(command);
        }
        else if (command.getCommand().equalsIgnoreCase("DELETE"))
        {
          commandResponse = this.handleDeleteCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("RENAME"))
        {
          commandResponse = this.handleRenameCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("CREATE"))
        {
          commandResponse = this.handleCreateCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("SELECT"))
        {
          // SELECT and EXAMINE share a handler; EXAMINE passes true to open the mailbox read-only.
          commandResponse = this.handleSelectCommand(command, false);
        }
        else if (command.getCommand().equalsIgnoreCase("EXAMINE"))
        {
          commandResponse = this.handleSelectCommand(command, true);
        }
        else if (command.getCommand().equalsIgnoreCase("CLOSE"))
        {
          commandResponse = this.handleCloseCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("UNSELECT"))
        {
          commandResponse = this.handleUnselectCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("FETCH"))
        {
          ImapFetchCommand fetchCmd = new ImapFetchCommand(this.connectionBean);
          commandResponse = fetchCmd.handleFetchCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("COPY"))
        {
          commandResponse = this.handleCopyCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("SEARCH"))
        {
          ImapSearchCommand searchCmd = new ImapSearchCommand(this.connectionBean);
          commandResponse = searchCmd.handleSearchCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("NOOP"))
        {
          commandResponse = this.handleNoopCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("CHECK"))
        {
          commandResponse = this.handleCheckCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("STORE"))
        {
          commandResponse = this.handleStoreCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("IDLE"))
        {
          // IDLE only starts a background thread. DONE comes back through this same dispatch as if
          // it were a command and completes the IDLE.
          commandResponse = this.handleIdleCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("DONE"))
        {
          commandResponse = this.handleDoneCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("APPEND"))
        {
          commandResponse = this.handleAppendCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("EXPUNGE"))
        {
          commandResponse = this.handleExpungeCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("STATUS"))
        {
          commandResponse = this.handleStatusCommand(command);
        }
        else if (command.getCommand().equalsIgnoreCase("NAMESPACE"))
        {
          commandResponse = this.handleNamespaceCommand(command);
        }
        else
        {
          // Unknown names are logged at error level and answered BAD, and the connection stays
          // open.
          logger.error("IMAP #" + this.connectionBean.getConnectionId() + " Command not supported: " + command.getCommand());
          commandResponse = new ImapCommandResponseBean();
          commandResponse.setStatus("BAD");
          commandResponse.setMessage("Invalide command");
        }

        long time = System.currentTimeMillis() - t1;

        // STARTTLS and IDLE set noResponse, so no tagged line is written here for them. After a
        // timeout, the sequence was replaced by "*" in handleLogoutCommand before this line is
        // sent.
        if (!commandResponse.getNoResponse())
        {
          commHelper.sendStatusResponse(command, commandResponse, time);
        }

      }
    }
    catch (SocketException sEx)
    {
      // A socket failure means the peer is gone, so nothing is sent and the connection is flagged
      // for closing.
      logger.error("IMAP #" + this.connectionBean.getConnectionId(), sEx);
      disconnect = true;
    }
    catch (ImapException imapEx)
    {
      logger.error("IMAP #" + this.connectionBean.getConnectionId(), imapEx);
      // Handler errors carry their own BAD or NO response, which is built against the request that
      // was being handled.
      commHelper.send(imapEx.getImapResponse(command));
    }
    catch (Exception ex)
    {
      logger.error("IMAP #" + this.connectionBean.getConnectionId(), ex);
      // Any other failure is answered with a generic tagged BAD line that names the command, and
      // the connection stays open.
      commHelper.send(command.getSequence() + " BAD " + command.getCommand() + " error\r\n");
    }

    return disconnect;
  }

  /**
   * Releases the selected mailbox and then removes this connection from the shared session. On a
   * timeout it returns a BYE status and replaces the tag with "*" so that handleCommands sends it
   * untagged. For a real LOGOUT the untagged BYE is written here, and the empty bean it returns
   * lets handleCommands add the tagged completion.
   */
  private ImapCommandResponseBean handleLogoutCommand(ImapCommandRequestBean imapCommand, boolean isTimeOut) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    // Unselecting is done before removeConnection, while the connection is still registered with
    // the session.
    if (this.connectionBean.getSelectedMailboxBean() != null)
    {
      this.connectionBean.getImapSession().unselectMailbox(this.connectionBean);
    }

    if (this.connectionBean.getImapSession() != null)
    {
      this.connectionBean.getImapSession().removeConnection(this.connectionBean);
    }

    if (isTimeOut)
    {
      imapCommand.setSequence("*");
      resp.setStatus("BYE");
      resp.setMessage("Connection timed out...");
    }
    else
    {
      commHelper.send("* BYE LOGOUT received\r\n");
    }

    return resp;
  }

  private ImapCommandResponseBean handleCapabilityCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();
    // This list is fixed and separate from the dispatch in handleCommands, so the two have to be
    // kept in step by hand. Only the untagged line is written here; the tagged completion comes
    // from handleCommands.
    commHelper.send("* CAPABILITY IMAP4rev1 STARTTLS LITERAL+ IDLE MULTIAPPEND CHILDREN UIDPLUS NAMESPACE UNSELECT XLIST WITHIN AUTH=CRAM-MD5 AUTH=NTLM AUTH=PLAIN AUTH=LOGIN\r\n");

    return resp;
  }

  private ImapCommandResponseBean handleStartTLSCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();
    
    // The tagged OK has to go out over the plain channel before the handshake starts. It is
    // therefore sent here, and noResponse keeps handleCommands from writing a second line once TLS
    // is up.
    commHelper.send(imapCommand.getSequence() + " OK Begin TLS negotiation now\r\n");
    
    commHelper.startTLS();
    
    resp.setNoResponse(true);

    return resp;
  }

  /**
   * Removes a mailbox from the subscriptions. A path that resolves to no mailbox id raises no
   * exception here, unlike SUBSCRIBE, which answers NO.
   */
  private ImapCommandResponseBean handleUnsubscribe(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    // Same state gate as the other mailbox commands: state 2 or higher is required.
    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    // Exactly one parameter, the mailbox path, is accepted; zero or two parameters give BAD.
    if (imapCommand.getParameters().size() != 1)
    {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    // getMailboxId returns null for an unknown path, and that null decides between NO and
    // subscribing.
    Long id = mailboxHelper.getMailboxId(mailboxPath, this.connectionBean.getImapSession().getImapSettings());

    if (id != null)
    {
      this.connectionBean.getImapSession().getImapSettings().unsubscribe(id);
    }

    return resp;
  }

  private ImapCommandResponseBean handleSubscribe(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    if (imapCommand.getParameters().size() != 1)
    {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    Long id = mailboxHelper.getMailboxId(mailboxPath, this.connectionBean.getImapSession().getImapSettings());

    if (id == null)
    {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath);
    }

    this.connectionBean.getImapSession().getImapSettings().subscribe(id);

    return resp;
  }

  /**
   * Creates every missing folder along the path, so CREATE a/b/c also creates a and b when they
   * are absent. Existing intermediate folders are reused, and only an existing final folder is an
   * error. All creations run in one transaction, and the finally block aborts it if any step
   * throws.
   */
  private ImapCommandResponseBean handleCreateCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    if (imapCommand.getParameters().size() != 1)
    {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    // IMAP sends mailbox names in a UTF-7 form, so the path is decoded before it is matched
    // against the namespaces and stored as folder names.
    mailboxPath = ImapUtils.utf7Decode(mailboxPath);

    // The namespace is chosen from the decoded path. Its name prefix is cut off next, and its
    // start folder is the root from which the remaining pieces are walked.
    ImapNamespaceBean namespace = this.connectionBean.getImapSession().getImapSettings().getNamespaceByPath(mailboxPath);

    // namespace-teil abtrennen
    mailboxPath = mailboxPath.substring(namespace.getName().length());

    // Splitting on "/" gives empty pieces for a leading or doubled slash, and those are skipped in
    // the loop. For example, "/a//b" splits into "", "a", "", "b", and only a and b are walked.
    String[] mailboxPathPieces = mailboxPath.split("/");

    FolderObjectClientBean actFolder = namespace.getStartObject();

    TransactionProperties transactionProperties = new TransactionProperties();
    RoiTransactionHandler rth = new RoiTransactionHandler(transactionProperties.getIMAPTransactionTimeout());

    try
    {
      rth.begin();

      SessionController sessionController = connectionBean.getImapSession().getSessionController();

      int ppLen = mailboxPathPieces.length;

      for (int i = 0; i < ppLen; i++)
      {
        if (mailboxPathPieces[i].length() > 0)
        {
          // tmpFolder holds whatever item already carries this name under the current folder,
          // whether it is a folder or not.
          GlobalObjectClientBean tmpFolder = actFolder.getItem(mailboxPathPieces[i]);

          // Missing piece: its name is checked for characters the store rejects, then a folder is
          // created under the current one, and the walk continues from the new folder.
          if (actFolder.getItem(mailboxPathPieces[i]) == null)
          {
            try
            {
              RoiFileSystem rfs = new RoiFileSystem(sessionController);
              rfs.checkNameChars(mailboxPathPieces[i]);
            }
            catch (Exception e)
            {
              // Any exception from the character check is reported as NO with this fixed message,
              // so the underlying cause is not shown to the client.
              throw new ImapNoException("Invalide character in mailbox name");
            }

            FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(sessionController);

            folderSessionFacade.setWithTransaction(true);
            folderSessionFacade.setClassnameFromDestinationFolder(true);
            folderSessionFacade.setDestinationFolder(actFolder);
            folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, mailboxPathPieces[i]);
            // The new folder takes the ACL of its parent. Pieces created in sequence therefore all
            // end up with the ACL of the first existing ancestor.
            folderSessionFacade.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, actFolder.getAcl());

            actFolder = (FolderObjectClientBean) folderSessionFacade.create();
          }
          else
          {
            if (tmpFolder instanceof FolderObjectClientBean)
            {

              // Only the last piece may not already exist. With a and b present, CREATE a/b gives
              // ALREADYEXISTS; with only a present, b is created inside a.
              if (i == ppLen - 1)
              {
                throw new ImapNoException("Mailbox already exists", "ALREADYEXISTS");
              }
              else
              {
                actFolder = (FolderObjectClientBean) tmpFolder;
              }
            }
            else
            {
              // An item with the piece's name that is not a folder blocks the path, whatever
              // position it has in the path.
              throw new ImapNoException("Another object with the name '" + mailboxPathPieces[i] + "' already exists");
            }
            
          }
        }
      }

      // Setting rth to null after end tells the finally block that the transaction finished. Any
      // exit before this line leaves rth non-null and causes an abort.
      rth.end();
      rth = null;
    }
    catch (ImapException e)
    {
      // IMAP exceptions pass through unchanged, so ALREADYEXISTS and the name errors keep their
      // codes; every other failure becomes a plain NO.
      throw e;
    }
    catch (Exception e)
    {
      throw new ImapNoException(e);
    }
    finally
    {
      try
      {
        // Errors from abort are swallowed so that they cannot replace the exception already on its
        // way out.
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception e)
      {
      }
    }

    return resp;
  }

  /**
   * Resolves the folder, drops it from the subscriptions, then deletes it in its own transaction
   * with the system option SetExpirationDateInsteadOfDelete set. The unsubscribe happens before
   * the transaction begins.
   */
  private ImapCommandResponseBean handleDeleteCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    if (imapCommand.getParameters().size() != 1)
    {
      throw new ImapBadException("Arguments invalid");
    }

    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    FolderObjectClientBean mailboxObject = mailboxHelper.getMailboxObject(mailboxPath, this.connectionBean.getImapSession().getImapSettings());

    if (mailboxObject == null)
    {
      // NONEXISTENT is sent as the response code so the client can tell a missing mailbox from
      // other NO replies.
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath, "NONEXISTENT");
    }

    try
    {
      this.connectionBean.getImapSession().getImapSettings().unsubscribe(mailboxObject.getId());

      RoiTransactionHandler rth = null;

      try
      {
        if (mailboxObject != null)
        {         
          TransactionProperties transactionProperties = new TransactionProperties();
          rth = new RoiTransactionHandler(transactionProperties.getIMAPTransactionTimeout());
          rth.begin();

          SessionController sessionController = this.connectionBean.getImapSession().getSessionController();

          SuperObjectClientBeanDefinition def = mailboxObject.getDefinition(sessionController);
          // The same system option is set when expunge deletes messages, so folders and messages
          // go through the same delete call.
          def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
          mailboxObject.delete(def);
          rth.end();
          rth = null;
        }
      }
      finally
      {
        try
        {
          if (rth != null)
          {
            rth.abort();
            rth = null;
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, whether from the unsubscribe, the transaction or the delete, is answered NO.
      throw new ImapNoException(e);
    }

    return resp;
  }

  /**
   * Splits both paths at their last "/" into a parent path and a leaf name, resolves both parents,
   * and refuses when the new parent already holds an item with the new name. It then moves and
   * renames inside one transaction. For example, "a/b" to "c/d" moves b from a into c and renames
   * it d, while "a/b" to "a/d" only renames.
   */
  private ImapCommandResponseBean handleRenameCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    // RENAME needs exactly the old and the new path.
    if (imapCommand.getParameters().size() != 2)
    {
      throw new ImapBadException("Arguments invalid");
    }

    String pathOrg = (String) imapCommand.getParameters().get(0);
    String pathNew = (String) imapCommand.getParameters().get(1);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    FolderObjectClientBean mailboxObjectOrg = mailboxHelper.getMailboxObject(pathOrg, this.connectionBean.getImapSession().getImapSettings());

    if (mailboxObjectOrg == null)
    {
      throw new ImapNoException("Mailbox doesn't exist: " + pathOrg, "NONEXISTENT");
    }

    String orgParentPath = null;
    String orgName = null;

    // For example, "Sub/Inner/X" gives the name "X" and the parent "Sub/Inner", while a bare "X"
    // gives an empty parent path, which is then resolved like any other path.
    int lastSlashPosOrg = pathOrg.lastIndexOf("/");

    if (lastSlashPosOrg < 0)
    {
      orgName = pathOrg;
      orgParentPath = "";
    }
    else
    {
      orgName = pathOrg.substring(lastSlashPosOrg + 1);
      orgParentPath = pathOrg.substring(0, lastSlashPosOrg);
    }

    String newParentPath = null;
    String newName = null;

    int lastSlashPosNew = pathNew.lastIndexOf("/");

    if (lastSlashPosNew < 0)
    {
      newName = pathNew;
      newParentPath = "";
    }
    else
    {
      newName = pathNew.substring(lastSlashPosNew + 1);
      newParentPath = pathNew.substring(0, lastSlashPosNew);
    }

    // Only the leaf names are decoded; the parent paths go to getMailboxObject exactly as the
    // client sent them.
    newName = ImapUtils.utf7Decode(newName);
    orgName = ImapUtils.utf7Decode(orgName);

    FolderObjectClientBean orgParent = mailboxHelper.getMailboxObject(orgParentPath, this.connectionBean.getImapSession().getImapSettings());
    FolderObjectClientBean newParent = mailboxHelper.getMailboxObject(newParentPath, this.connectionBean.getImapSession().getImapSettings());

    // This conflict check runs before the transaction begins, so a clash is answered with NO
    // before anything is changed.
    GlobalObjectClientBean tempObject = newParent.getItem(newName);

    if (tempObject != null)
    {
      if (tempObject instanceof FolderObjectClientBean)
      {
        throw new ImapNoException("Mailbox already exists", "ALREADYEXISTS");
      }
      else
      {
        throw new ImapNoException("Another object with the name '" + newName + "' already exists");
      }
    }

    RoiTransactionHandler rth = null;
    try
    {             
      TransactionProperties transactionProperties = new TransactionProperties();
      rth = new RoiTransactionHandler(transactionProperties.getIMAPTransactionTimeout());
      rth.begin();

      // Different parents mean the object is moved. A different name means it is renamed, after
      // any move. The same parent and name changes nothing.
      if (!newParent.getId().equals(orgParent.getId()))
      {
        SessionController sessionController = this.connectionBean.getImapSession().getSessionController();

        // The object to move is found again by path, built from the old parent's folder path and
        // the decoded leaf name, and is then handed to the file-system move.
        GlobalObjectClientBean mailObject = sessionController.findGlobalObjectByPath(orgParent.getAnyFolderPath() + "/" + orgName);

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        rfs.move(orgParent, newParent, mailObject);

        if (!(newName.equals(orgName)))
        {
          mailboxObjectOrg.setName(newName);
        }
      }
      else if (!(newName.equals(orgName)))
      {
        mailboxObjectOrg.setName(newName);
      }

      rth.end();
      rth = null;
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception e)
      {
      }
    }

    return resp;
  }
  
  /**
   * Always unselects first, so a SELECT that fails on an unknown path leaves no mailbox selected.
   * It then selects through the shared session and sends the untagged FLAGS, EXISTS, RECENT,
   * UNSEEN, UIDNEXT, PERMANENTFLAGS and UIDVALIDITY lines. The tagged line carries READ-WRITE or
   * READ-ONLY as its code.
   */
  private ImapCommandResponseBean handleSelectCommand(ImapCommandRequestBean imapCommand, boolean selectReadOnly) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    if (this.connectionBean.getSelectedMailboxBean() != null)
    {
      // The CLOSED code is only sent when a mailbox really was selected before this command.
      commHelper.send("* OK [CLOSED] Previous mailbox closed\r\n");
    }

    this.connectionBean.getImapSession().unselectMailbox(this.connectionBean);

    // The path is read through getStringFromParameter here, while the other handlers cast the raw
    // parameter.
    String mailboxPath = this.connectionBean.getCommunicationHelper().getStringFromParameter(imapCommand, 0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());
    Long mailboxId = mailboxHelper.getMailboxId(mailboxPath, this.connectionBean.getImapSession().getImapSettings());
    if (mailboxId == null)
    {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath);
    }

    // The shared session returns the selected-mailbox bean, whose mailbox bean and status bean
    // supply every count sent below.
    ImapSelectedMailboxBean selectedMailboxBean = this.connectionBean.getImapSession().selectMailbox(mailboxId, this.connectionBean, selectReadOnly);

    ImapMailboxBean mailboxBean = selectedMailboxBean.getMailboxBean();
    ImapMailboxStatusBean mailboxStatusBean = selectedMailboxBean.getMailboxStatus();

    commHelper.send("* FLAGS (\\Answered \\Flagged \\Deleted \\Seen \\Draft)\r\n");
    commHelper.send("* " + mailboxStatusBean.getMailCount() + " EXISTS\r\n");
    commHelper.send("* " + mailboxStatusBean.getRecentCount() + " RECENT\r\n");

    // A first-unseen value of 0 or less suppresses the UNSEEN line altogether.
    if (mailboxStatusBean.getFirstUnseenID() > 0)
    {
      commHelper.send("* OK [UNSEEN " + mailboxStatusBean.getFirstUnseenID() + "] First unseen\r\n");
    }

    commHelper.send("* OK [UIDNEXT " + mailboxStatusBean.getNextUID() + "] Predicted next UID\r\n");
    commHelper.send("* OK [PERMANENTFLAGS (\\Answered \\Flagged \\Deleted \\Seen \\Draft)] Limited to these flags\r\n");
    // The mailbox id serves as UIDVALIDITY, so the UIDs stay valid as long as the folder keeps its
    // id; STATUS reports the same value.
    commHelper.send("* OK [UIDVALIDITY " + mailboxStatusBean.getMailboxId() + "] UIDs valid\r\n");

    // The mailbox is read-write only when neither the mailbox itself nor the command (EXAMINE)
    // asks for read-only.
    if (!mailboxBean.getIsReadOnly() && !selectReadOnly)
    {
      resp.setCode("READ-WRITE");
    }
    else
    {
      resp.setCode("READ-ONLY");
    }

    // State 3 is what COPY, STORE, EXPUNGE and CHECK require before they run.
    this.connectionBean.setImapState(3);

    return resp;
  }

  /**
   * Unless the mailbox was opened read-only, CLOSE expunges every message marked deleted without
   * writing any untagged EXPUNGE line here. It then unselects and returns to state 2; without a
   * selection it answers BAD.
   */
  private ImapCommandResponseBean handleCloseCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() >= 3 && this.connectionBean.getSelectedMailboxBean() != null)
    {
      // silent expunge
      if (!this.connectionBean.getSelectedMailboxBean().isSelectedReadOnly())
      {
        // "1:*" covers every sequence number, but expunge still deletes only messages whose
        // deleted mark is set.
        expunge("1:*", false);
      }

      this.connectionBean.getImapSession().unselectMailbox(this.connectionBean);

      this.connectionBean.setImapState(2);

      return resp;
    }
    else
    {
      throw new ImapBadException("No mailbox selected");
    }
  }

  /**
   * Does the same as CLOSE but never expunges: it unselects and returns to state 2, or answers BAD
   * without a selection.
   */
  private ImapCommandResponseBean handleUnselectCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() >= 3 && this.connectionBean.getSelectedMailboxBean() != null)
    {
      this.connectionBean.getImapSession().unselectMailbox(this.connectionBean);

      this.connectionBean.setImapState(2);

      return resp;
    }
    else
    {
      throw new ImapBadException("No mailbox selected");
    }
  }

  /**
   * Adds the mail object of each selected message to the destination folder inside one
   * transaction, then reads back the destination UID of each one. The source and destination UIDs
   * are collected in the same order for the COPYUID code. If any message is already present in the
   * destination, the copy ends with NO and the transaction is aborted.
   */
  private ImapCommandResponseBean handleCopyCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean(imapCommand.getIsUidCommand());

    if (this.connectionBean.getImapState() < 3)
    {
      throw new ImapBadException("State");
    }
    
    // The first parameter is the id set and the second the destination path; fetchMessageBeans
    // reads the set as UIDs or sequence numbers depending on the UID flag.
    String idList = (String) imapCommand.getParameters().get(0);
    String destMailboxPath = (String) imapCommand.getParameters().get(1);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    FolderObjectClientBean destMailboxObject = mailboxHelper.getMailboxObject(destMailboxPath, this.connectionBean.getImapSession().getImapSettings());

    TransactionProperties transactionProperties = new TransactionProperties();
    RoiTransactionHandler rth = new RoiTransactionHandler(transactionProperties.getIMAPTransactionTimeout());

    try
    {
      rth.begin();

      ArrayList items = this.connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList, imapCommand.getIsUidCommand(), false);

      if (items != null)
      {
        SessionController sessionController = this.connectionBean.getImapSession().getSessionController();

        boolean changeAcl = false;

        // When the destination's ACL is not the one named "Private", each copied mail takes the
        // destination's ACL; otherwise mails keep their own ACL.
        if (destMailboxObject.getAcl().getId().longValue() != sessionController.getAclByName("Private").getId().longValue())
        {
          changeAcl = true;
        }

        StringBuffer respCodeFromUIDs = new StringBuffer();
        StringBuffer respCodeToUIDs = new StringBuffer();
        String seperatorFrom = "";
        String seperatorTo = "";

        int msgLen = items.size();
        for (int i = 0; i < msgLen; i++)
        {
          ImapMessageBean messageBean = (ImapMessageBean) items.get(i);

          MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);

          // falls die mail ID schon existiert, erhaelt man beim kopieren einen fehler
          int mailAlreadyExists = destMailboxObject.getItemsCount(new String[] { GlobalObjectClientBean.CLASS_NAME }, new String[] { GlobalObjectClientBean.ID_ATTRIBUTE }, new Object[] { messageBean.getObjectId() }, new int[] { 0 }, new boolean[] { false }, new int[] { 1 });

          // The count query matches destination items whose ID attribute equals the message's
          // object id. Any hit throws NO for the whole COPY, and the finally block then aborts the
          // transaction.
          if (mailAlreadyExists > 0)
          {
            throw new ImapNoException("Message '" + mailObject.getSubject() + "' with the ID '" + messageBean.getObjectId().longValue() + "' already exists in the destination mailbox");
          }
          else
          {
            respCodeFromUIDs.append(seperatorFrom);
            respCodeFromUIDs.append(messageBean.getUniqueId().longValue());

            seperatorFrom = ",";

            destMailboxObject.addItem(mailObject);

            if (changeAcl)
            {
              mailObject.setAcl(destMailboxObject.getAcl());
            }

            ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);

            // The destination UID exists only after addItem, so it is fetched back from the
            // destination folder for the same mail object id.
            ImapMessageBean newMessageBean = messageHelper.getMessage(destMailboxObject.getId(), mailObject.getId());

            respCodeToUIDs.append(seperatorTo);
            respCodeToUIDs.append(newMessageBean.getUniqueId().longValue());

            seperatorTo = ",";
          }
        }

        // For example, copying UIDs 4 and 7 into folder 120, where they receive UIDs 31 and 32,
        // gives the code "COPYUID 120 4,7 31,32".
        if (msgLen > 0)
        {
          StringBuffer respCode = new StringBuffer();
          respCode.append("COPYUID");
          respCode.append(" ");
          respCode.append(destMailboxObject.getId().longValue());
          respCode.append(" ");
          respCode.append(respCodeFromUIDs);
          respCode.append(" ");
          respCode.append(respCodeToUIDs);

          resp.setCode(respCode.toString());
        }
      }

      rth.end();
      rth = null;
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception e)
      {
      }
    }

    return resp;
  }

  /**
   * Reads the parameters front to back (id set, data item name, flag list) and removes each one
   * after reading it, so index 0 always holds the next parameter. It sets flags on each message
   * inside one transaction, then passes all changed beans to the session in one
   * updateMailboxMessages call. The selected mailbox's status lines are sent afterwards even when
   * the mailbox is read-only and nothing was changed.
   */
  private ImapCommandResponseBean handleStoreCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    boolean isUID = imapCommand.getIsUidCommand();
    ImapCommandResponseBean resp = new ImapCommandResponseBean(isUID);

    if (this.connectionBean.getImapState() < 3)
    {
      throw new ImapBadException("State");
    }
    
    if (this.connectionBean.getSelectedMailboxBean().isSelectedReadOnly())
    {
      resp.setMessage("ignored because of read-only mailbox!");
    }
    else
    {
      String idList = (String) imapCommand.getParameters().get(0);
      imapCommand.getParameters().remove(0);

      String mode = (String) imapCommand.getParameters().get(0);
      // Upper-casing makes the comparison below case-insensitive. For example, "+flags.silent"
      // becomes "+FLAGS.SILENT", which sets both addFlags and silent.
      mode = mode.toUpperCase();
      imapCommand.getParameters().remove(0);

      boolean silent = false;
      boolean addFlags = false;
      boolean removeFlags = false;

      // Plain FLAGS leaves addFlags and removeFlags both false. The ".SILENT" suffix only sets
      // silent, which is passed on to updateMailboxMessages.
      if (mode.equals("FLAGS"))
      {
        // do nothing...
      }
      else if (mode.equals("FLAGS.SILENT"))
      {
        silent = true;
      }
      else if (mode.equals("+FLAGS"))
      {
        addFlags = true;
      }
      else if (mode.equals("+FLAGS.SILENT"))
      {
        addFlags = true;
        silent = true;
      }
      else if (mode.equals("-FLAGS"))
      {
        removeFlags = true;
      }
      else if (mode.equals("-FLAGS.SILENT"))
      {
        removeFlags = true;
        silent = true;
      }
      else
      {
        throw new ImapBadException("Unkown message data item name!");
      }

      Object flagListTemp = imapCommand.getParameters().get(0);
      imapCommand.getParameters().remove(0);

      // The flag list is passed on exactly as parsed; ImapMessageFlagsBean interprets it.
      ImapMessageFlagsBean flagsBean = new ImapMessageFlagsBean(flagListTemp);

      // This transaction uses the handler's no-argument constructor instead of the IMAP timeout
      // from TransactionProperties that the other handlers pass.
      RoiTransactionHandler rth = new RoiTransactionHandler();
      try
      {
        rth.begin();

        ArrayList items = this.connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList, isUID, false);

        if (items != null)
        {
          SessionController sessionController = this.connectionBean.getImapSession().getSessionController();

          ImapMailboxBean mailboxBean = this.connectionBean.getSelectedMailboxBean().getMailboxBean();

          FolderObjectClientBean mailboxObject = mailboxBean.getMailboxObject(this.connectionBean.getImapSession().getSessionController());

          ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);

          ArrayList messageBeans = new ArrayList();

          int len = items.size();
          for (int i = 0; i < len; i++)
          {
            ImapMessageBean messageBean = (ImapMessageBean) items.get(i);

            messageHelper.setFlags(flagsBean, addFlags, removeFlags, messageBean, mailboxObject);

            messageBeans.add(messageBean);
          }

          // Called once for the whole batch, after every flag is set and still inside the
          // transaction. It receives this connection's id and the silent flag.
          connectionBean.getImapSession().updateMailboxMessages(mailboxBean.getId(), messageBeans, flagsBean.isDeleted(), removeFlags, this.connectionBean.getConnectionId(), silent);
        }

        rth.end();
        rth = null;
      }
      finally
      {
        try
        {
          if (rth != null)
          {
            rth.abort();
            rth = null;
          }
        }
        catch (Exception e)
        {
        }
      }
    }

    // Sent on both the read-only path and the write path, after the transaction has finished.
    this.commHelper.send(this.connectionBean.getSelectedMailboxBean().getStatusWOExpungedResponse(isUID));

    return resp;
  }

  /**
   * Plain EXPUNGE takes no arguments and covers "1:*", while UID EXPUNGE takes exactly one UID
   * set. Either way, only messages marked deleted are removed. A read-only selection skips the
   * deletion but still sends the status lines.
   */
  private ImapCommandResponseBean handleExpungeCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    boolean isUID = imapCommand.getIsUidCommand();
    ImapCommandResponseBean resp = new ImapCommandResponseBean(isUID);

    if (this.connectionBean.getImapState() < 3)
    {
      throw new ImapBadException("State");
    }
    
    // For example, "UID EXPUNGE 3:5" passes because it has one parameter, while a bare EXPUNGE
    // with any parameter is BAD.
    if ((isUID && imapCommand.getParameters().size() != 1) || (!isUID && imapCommand.getParameters().size() > 0))
    {
      throw new ImapBadException("Arguments invalid");
    }
    
    String idList = null;

    if (isUID)
    {
      idList = (String) imapCommand.getParameters().get(0);
    }
    else
    {
      // alle mails "expungen"
      idList = "1:*";
    }

    if (this.connectionBean.getSelectedMailboxBean().isSelectedReadOnly())
    {
      resp.setMessage("ignored because of read-only mailbox!");
    }
    else
    {
      expunge(idList, isUID);
    }

    // This uses getStatusResponse, unlike the getStatusWOExpungedResponse call that STORE and
    // APPEND use.
    commHelper.send(this.connectionBean.getSelectedMailboxBean().getStatusResponse(false));

    return resp;
  }

  /**
   * After the mailbox name, the parameters come in groups: an optional flag list, an optional date
   * string, then the message literal as a temp File. The loop repeats until none are left, which
   * is how MULTIAPPEND is handled. Each message is parsed into the target folder, flagged, and its
   * UID collected, and its temp file is deleted whether parsing succeeded or not. All messages
   * share one transaction and are reported to the session together.
   */
  private ImapCommandResponseBean handleAppendCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    String mailboxPath = (String) imapCommand.getParameters().get(0);
    imapCommand.getParameters().remove(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    FolderObjectClientBean mailboxObject = mailboxHelper.getMailboxObject(mailboxPath, this.connectionBean.getImapSession().getImapSettings());

    TransactionProperties transactionProperties = new TransactionProperties();
    RoiTransactionHandler rth = new RoiTransactionHandler(transactionProperties.getIMAPTransactionTimeout());

    try
    {
      rth.begin();

      SessionController sessionController = this.connectionBean.getImapSession().getSessionController();

      StringBuffer respCodeUIDs = new StringBuffer();
      String seperator = "";
      ArrayList newMessages = new ArrayList();

      // Each pass consumes one message group from the front of the parameter list.
      while (imapCommand.getParameters().size() > 0)
      {
        ImapMessageFlagsBean flagsBean = null;

        // optional flag list
        Object parameter = imapCommand.getParameters().get(0);

        // Only an ArrayList in this position counts as a flag list; anything else is left for the
        // date and literal checks below.
        if (parameter != null && parameter instanceof ArrayList)
        {
          flagsBean = new ImapMessageFlagsBean(parameter);
          imapCommand.getParameters().remove(0);
        }

        Date internalDate = null;

        // date/time
        parameter = imapCommand.getParameters().get(0);

        // Any String in this position is taken as the date. A string that fails to parse is
        // printed to stderr and leaves internalDate null, and the message is still appended.
        if (parameter != null && parameter instanceof String)
        {
          String dateStr = (String) parameter;

          // A space-padded day such as " 5" becomes "05", so the string matches the two-digit "dd"
          // of the pattern.
          if (dateStr.startsWith(" "))
          {
            dateStr = "0" + dateStr.substring(1);
          }

          try
          {
            // Locale.US keeps the month abbreviations in English whatever the server's default
            // locale is, and Z accepts a numeric offset such as +0100.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US);
            internalDate = sdf.parse(dateStr);
          }
          catch (Exception e)
          {
            e.printStackTrace(System.err);
          }

          imapCommand.getParameters().remove(0);
        }

        MailObjectClientBean mailObject = null;

        File tempMailFile = null;
        try
        {
          // message literal(rfc822)
          tempMailFile = (File) imapCommand.getParameters().get(0);
          // The literal is removed from the list before parsing, so a parse failure cannot leave
          // it to be read again as the next group.
          imapCommand.getParameters().remove(0);

          EmlParser emlParser = new EmlParser(sessionController);

          emlParser.setDestinationFolder(mailboxObject);
          emlParser.setCreateDate(internalDate);
          // Every appended mail gets the mail status "inbox", whatever folder it is appended to.
          emlParser.setMailStatus("inbox");
          emlParser.setInputFile(tempMailFile);

          mailObject = emlParser.doParse();
        }
        finally
        {
          try
          {
            // temp file loeschen
            if (tempMailFile != null)
            {
              if (logger.isDebugEnabled())
              {
                logger.debug("IMAP #" + this.connectionBean.getConnectionId() + " Deleting temp file: " + tempMailFile.getAbsolutePath());
              }

              // The temp file is deleted in the finally block, so it goes away even when doParse
              // throws.
              tempMailFile.delete();
            }
          }
          catch (Exception e)
          {
            // Errors while deleting the temp file are only logged, so they never replace a parse
            // exception already on its way out.
            logger.error("IMAP #" + this.connectionBean.getConnectionId() + " Error deleting temp file: " + tempMailFile.getAbsolutePath(), e);
          }
        }

        ImapMessageHelper messageHelper = new ImapMessageHelper(sessionController);

        ImapMessageBean messageBean = messageHelper.getMessage(mailboxObject.getId(), mailObject.getId());

        if (flagsBean != null)
        {
          // Flags from the command are applied with add set and remove cleared, the same way a
          // +FLAGS STORE is applied.
          messageHelper.setFlags(flagsBean, true, false, messageBean, mailboxObject);
        }

        newMessages.add(messageBean);

        respCodeUIDs.append(seperator);
        respCodeUIDs.append(messageBean.getUniqueId().longValue());

        seperator = ",";

        if (logger.isDebugEnabled())
        {
          logger.debug("IMAP #" + this.connectionBean.getConnectionId() + " Mail '" + messageBean.getObjectId().longValue() + "' / '" + messageBean.getUniqueId().longValue() + "' appended");
        }
      }

      if (newMessages.size() > 1)
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("IMAP #" + this.connectionBean.getConnectionId() + " was a MULTIAPPEND with " + newMessages.size() + " mails");
        }
      }

      // For example, two messages appended to folder 120 with UIDs 31 and 32 give "APPENDUID 120
      // 31,32"; an APPEND with no message sets no code.
      if (newMessages.size() > 0)
      {
        StringBuffer respCode = new StringBuffer();
        respCode.append("APPENDUID");
        respCode.append(" ");
        respCode.append(mailboxObject.getId().longValue());
        respCode.append(" ");
        respCode.append(respCodeUIDs);

        resp.setCode(respCode.toString());
      }

      // The session is told about all new messages at once, still inside the transaction, together
      // with this connection's id.
      this.connectionBean.getImapSession().addMailboxMessages(mailboxObject.getId(), newMessages, this.connectionBean.getConnectionId());

      rth.end();
      rth = null;
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception e)
      {
      }
    }

    // The status is sent for the mailbox that is currently selected, which need not be the one the
    // messages were appended to.
    ImapSelectedMailboxBean selectedMailboxBean = this.connectionBean.getSelectedMailboxBean();

    // send status update for the selected mailbox
    if (selectedMailboxBean != null)
    {
      commHelper.send(selectedMailboxBean.getStatusWOExpungedResponse(false));
    }

    return resp;
  }

  /**
   * Reads the counts from the session's mailbox bean for this connection without selecting the
   * mailbox. The requested items are echoed in request order, unknown item names are skipped, and
   * the path is echoed in quotes exactly as the client sent it.
   */
  private ImapCommandResponseBean handleStatusCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    // STATUS needs exactly two parameters: the mailbox path and the item list.
    if (imapCommand.getParameters().size() != 2)
    {
      throw new ImapBadException("Arguments invalid");
    }
    
    String mailboxPath = (String) imapCommand.getParameters().get(0);

    ImapMailboxHelper mailboxHelper = new ImapMailboxHelper(connectionBean.getImapSession().getSessionController());

    Long mailboxId = mailboxHelper.getMailboxId(mailboxPath, this.connectionBean.getImapSession().getImapSettings());
    if (mailboxId == null)
    {
      throw new ImapNoException("Mailbox doesn't exist: " + mailboxPath);
    }

    ImapMailboxBean mailboxBean = this.connectionBean.getImapSession().getMailbox(mailboxId, this.connectionBean);

    ImapMailboxStatusBean mailboxStatusBean = mailboxBean.getMailboxStatus(this.connectionBean);

    Object statusItems = imapCommand.getParameters().get(1);

    // The item list must be a non-empty ArrayList; an empty list or a bare atom gives BAD. For
    // example, (MESSAGES UNSEEN) on INBOX with 10 mails, 3 of them unseen, gives * STATUS "INBOX"
    // (MESSAGES 10 UNSEEN 3).
    if (statusItems != null && statusItems instanceof ArrayList && ((ArrayList) statusItems).size() > 0)
    {
      StringBuffer statusData = new StringBuffer();
      statusData.append("* STATUS");
      statusData.append(" ");
      statusData.append("\"");
      statusData.append(mailboxPath);
      statusData.append("\"");
      statusData.append(" ");
      statusData.append("(");

      // blank starts out empty, so the first item written has no leading space, and it becomes a
      // space after that.
      String blank = "";

      int len = ((ArrayList) statusItems).size();
      for (int i = 0; i < len; i++)
      {

        String item = (String) ((ArrayList) statusItems).get(i);

        if (item.equalsIgnoreCase("MESSAGES"))
        {
          statusData.append(blank);
          statusData.append("MESSAGES");
          statusData.append(" ");
          statusData.append(mailboxStatusBean.getMailCount());
          blank = " ";
        }
        else if (item.equalsIgnoreCase("RECENT"))
        {
          statusData.append(blank);
          statusData.append("RECENT");
          statusData.append(" ");
          statusData.append(mailboxStatusBean.getRecentCount());
          blank = " ";
        }
        else if (item.equalsIgnoreCase("UIDNEXT"))
        {
          statusData.append(blank);
          statusData.append("UIDNEXT");
          statusData.append(" ");
          statusData.append(mailboxStatusBean.getNextUID());
          blank = " ";
        }
        else if (item.equalsIgnoreCase("UIDVALIDITY"))
        {
          statusData.append(blank);
          statusData.append("UIDVALIDITY");
          statusData.append(" ");
          // UIDVALIDITY is the mailbox id, the same value SELECT reports.
          statusData.append(mailboxStatusBean.getMailboxId());
          blank = " ";
        }
        else if (item.equalsIgnoreCase("UNSEEN"))
        {
          statusData.append(blank);
          statusData.append("UNSEEN");
          statusData.append(" ");
          statusData.append(mailboxStatusBean.getUnseenCount());
          blank = " ";
        }
      }

      statusData.append(")");
      statusData.append("\r\n");
      commHelper.send(statusData.toString());

      return resp;
    }
    else
    {
      throw new ImapBadException("Status items must be a list!");
    }
  }

  /**
   * NOOP works in any state; only when a mailbox is selected does it send the status lines.
   */
  private ImapCommandResponseBean handleNoopCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getSelectedMailboxBean() != null)
    {
      commHelper.send(this.connectionBean.getSelectedMailboxBean().getStatusResponse(false));
    }

    return resp;
  }

  /**
   * Sends the same status output as NOOP, but CHECK requires state 3 and turns any failure into
   * NO.
   */
  private ImapCommandResponseBean handleCheckCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 3)
    {
      throw new ImapBadException("State");
    }
    
    try
    {
      commHelper.send(this.connectionBean.getSelectedMailboxBean().getStatusResponse(false));

      return resp;
    }
    catch (Exception e)
    {
      throw new ImapNoException(e);
    }
  }

  /**
   * Sorts each configured namespace by type into the three groups of the NAMESPACE reply: type 1
   * goes to the first group, 2 to the second, 3 to the third, and any other type is left out. Each
   * entry has the form ("name" "/"), and an empty group is sent as NIL. For example, if the only
   * namespace has type 1 and getNameSlashed returns A/, the line reads * NAMESPACE (("A/" "/"))
   * NIL NIL.
   */
  private ImapCommandResponseBean handleNamespaceCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    try
    {
      Hashtable namespaces = this.connectionBean.getImapSession().getImapSettings().getAllNamespaces();

      String personal = "";
      String otherusers = "";
      String shared = "";

      // Hashtable enumeration order is not defined, so the entries within one group can come out
      // in any order.
      Enumeration keysEnum = namespaces.keys();

      while (keysEnum.hasMoreElements())
      {
        String key = (String) keysEnum.nextElement();

        ImapNamespaceBean namespace = (ImapNamespaceBean) namespaces.get(key);

        if (namespace.getType() == 1)
        {
          personal = personal + "(\"" + namespace.getNameSlashed() + "\" \"/\")";
        }
        else if (namespace.getType() == 2)
        {
          otherusers = otherusers + "(\"" + namespace.getNameSlashed() + "\" \"/\")";
        }
        else if (namespace.getType() == 3)
        {
          shared = shared + "(\"" + namespace.getNameSlashed() + "\" \"/\")";
        }
      }

      if (personal.length() == 0)
      {
        personal = "NIL";
      }
      else
      {
        personal = "(" + personal + ")";
      }

      if (otherusers.length() == 0)
      {
        otherusers = "NIL";
      }
      else
      {
        otherusers = "(" + otherusers + ")";
      }

      if (shared.length() == 0)
      {
        shared = "NIL";
      }
      else
      {
        shared = "(" + shared + ")";
      }

      commHelper.send("* NAMESPACE " + personal + " " + otherusers + " " + shared + "\r\n");

      return resp;
    }
    catch (Exception e)
    {
      // Any failure while reading the settings or sending the line is answered NO.
      throw new ImapNoException(e);
    }
  }

  /**
   * Starts a thread that receives the request and the helper, and stores it on the connection bean
   * so that a later DONE can find it. noResponse keeps handleCommands from completing IDLE at
   * once; the tagged completion is sent when DONE arrives.
   */
  private ImapCommandResponseBean handleIdleCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    try
    {
      ImapIdleThread idleThread = new ImapIdleThread(this.connectionBean, imapCommand, commHelper);
      
      idleThread.start();
      
      this.connectionBean.setIdleThread(idleThread);

      resp.setNoResponse(true);

      return resp;
    }
    catch (Exception e)
    {
      throw new ImapNoException(e);
    }
  }

  private ImapCommandResponseBean handleDoneCommand(ImapCommandRequestBean imapCommand) throws Exception
  {
    ImapCommandResponseBean resp = new ImapCommandResponseBean();

    if (this.connectionBean.getImapState() < 2)
    {
      throw new ImapBadException("State");
    }
    
    if (this.connectionBean.getIdleThread() != null)
    {
      // DONE carries no tag of its own, so the request is rewritten with the IDLE thread's
      // sequence and the name IDLE, and handleCommands then sends the tagged completion as if for
      // IDLE.
      imapCommand.setSequence(this.connectionBean.getIdleThread().getSequenceId());
      imapCommand.setCommand("IDLE");
      this.connectionBean.getIdleThread().done();
      // The thread reference is cleared, so a second DONE finds no thread and gets BAD.
      this.connectionBean.setIdleThread(null);

      return resp;
    }
    else
    {
      throw new ImapBadException("Invalide command");
    }
  }

  /**
   * Deletes every message in the id set whose deleted mark is set, using the same system option as
   * DELETE. It collects their UIDs and passes them to the session's expungeMailboxMessages for the
   * selected mailbox, all in one transaction. Nothing is sent to the client here; the callers
   * decide what to report.
   */
  private void expunge(String idList, boolean isUID) throws Exception
  {
    SessionController sessionController = this.connectionBean.getImapSession().getSessionController();

    RoiTransactionHandler rth = null;
    try
    {
      ArrayList items = null;

      // nur falls loeschen notwendig ist
      if (isUID || this.connectionBean.getSelectedMailboxBean().getCachedSequenceIds().size() > 0)
      {
        // A non-UID expunge with no cached sequence ids skips the fetch and continues with an
        // empty list, so the session is still called with no UIDs.
        items = this.connectionBean.getSelectedMailboxBean().fetchMessageBeans(idList, isUID, true);
      }
      else
      {
        items = new ArrayList();
      }

      // A null result from fetchMessageBeans skips both the transaction and the session call.
      if (items != null)
      {
        int len = items.size();

        TransactionProperties transactionProperties = new TransactionProperties();
        rth = new RoiTransactionHandler(transactionProperties.getIMAPTransactionTimeout());
        rth.begin();

        ArrayList myExpungedMessages = new ArrayList();

        for (int i = 0; i < len; i++)
        {
          ImapMessageBean messageBean = (ImapMessageBean) items.get(i);
          MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);

          // Messages in the set without the deleted mark are left alone. For example, "1:*" over
          // five messages, two of them marked deleted, removes only those two.
          if (mailObject.getDeleted())
          {
            SuperObjectClientBeanDefinition def = mailObject.getDefinition(sessionController);
            def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
            mailObject.delete(def);

            if (logger.isDebugEnabled())
            {
              logger.debug("IMAP #" + this.connectionBean.getConnectionId() + " Message '" + messageBean.getUniqueId().longValue() + "' deleted");
            }

            myExpungedMessages.add(messageBean.getUniqueId());
          }
        }

        // Called once after all deletes, inside the transaction, with the selected mailbox's id
        // and this connection's id.
        this.connectionBean.getImapSession().expungeMailboxMessages(this.connectionBean.getSelectedMailboxBean().getMailboxBean().getId(), myExpungedMessages, this.connectionBean.getConnectionId());

        rth.end();
        rth = null;
      }
    }
    finally
    {
      try
      {
        if (rth != null)
        {
          rth.abort();
          rth = null;
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
