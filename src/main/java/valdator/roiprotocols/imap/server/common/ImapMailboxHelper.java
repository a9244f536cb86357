/*
 * Resolves IMAP mailbox names to folder objects through namespace settings and a session
 * controller, and loads and updates mailbox data through one lazily created ImapMailbox remote
 * bean. getMailboxObject and getMailboxId turn a path sent by the client into a folder or its id,
 * and getMailbox fetches the mailbox bean by id. removeRecentFlags clears RECENT on every message
 * cached as recent, ending the transaction in batches.
 */
package valdator.roiprotocols.imap.server.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.EJBHomeHolder;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiprotocols.imap.ejb.interfaces.home.ImapMailboxHome;
import valdator.roiprotocols.imap.ejb.interfaces.remote.ImapMailboxRemote;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;
import valdator.roiprotocols.imap.server.beans.ImapSelectedMailboxBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ImapMailboxHelper
{
    /**
     * Created on first use by getImapMailboxRemote and reused afterwards; syncVar guards that
     * creation so concurrent callers share one instance.
     */
    private ImapMailboxRemote imapMailboxRemote = null;

    private SessionController sessionController = null;

    private Object syncVar = new Object();

    private static Logger logger = Logger.getLogger(ImapMailboxHelper.class);

    public ImapMailboxHelper(SessionController sessionController)
    {
        super();
        this.sessionController = sessionController;
    }

    public ImapMailboxBean getMailbox(Long mailboxId, ImapSettings imapSettings) throws Exception
    {
        return getImapMailboxRemote().getMailbox(mailboxId, imapSettings, this.sessionController);
    }

    /**
     * On failure the exception is printed and passed to ExceptionUtils.handleException; if that
     * returns, the method returns null and caches nothing, so the next call tries again.
     */
    private ImapMailboxRemote getImapMailboxRemote() throws Exception
    {
        synchronized (this.syncVar)
        {
            try
            {
                if (this.imapMailboxRemote == null)
                {
                    ImapMailboxHome home = (ImapMailboxHome) EJBHomeHolder.getHome("ejb/ImapMailbox");
                    this.imapMailboxRemote = home.create();
                }
                return this.imapMailboxRemote;
            }
            catch (Exception e)
            {
                e.printStackTrace(System.err);
                ExceptionUtils.handleException(e);
                return null;
            }
        }
    }

    public FolderObjectClientBean getMailboxObject(String mailboxPath, ImapSettings imapSettings) throws Exception
    {
        FolderObjectClientBean folder = null;
        if (mailboxPath != null)
        {
            // The name is decoded with ImapUtils.utf7Decode before the namespace lookup, which
            // works on the decoded path.
            mailboxPath = ImapUtils.utf7Decode(mailboxPath);
            ImapNamespaceBean namespace = imapSettings.getNamespaceByPath(mailboxPath);
            if (namespace != null)
            {
                // The namespace prefix and one leading slash are removed, and the rest is looked
                // up under the namespace's start object. With namespace Shared, Shared/Team
                // becomes Team, while Shared alone returns the start object itself. A null path,
                // or a path matching no namespace, gives null.
                String tempPath = mailboxPath.substring(namespace.getName().length());
                if (tempPath.startsWith("/"))
                {
                    tempPath = tempPath.substring(1);
                }
                if (tempPath.length() > 0)
                {
                    folder = (FolderObjectClientBean) this.sessionController.findGlobalObjectByPath(namespace.getStartObject(), tempPath);
                }
                else
                {
                    folder = namespace.getStartObject();
                }
            }
        }
        return folder;
    }

    public Long getMailboxId(String mailboxPath, ImapSettings imapSettings) throws Exception
    {
        FolderObjectClientBean mailbox = getMailboxObject(mailboxPath, imapSettings);
        Long id = null;
        if (mailbox != null)
        {
            id = mailbox.getId();
        }
        return id;
    }

    public void removeRecentFlags(ImapSelectedMailboxBean selectedMailboxBean)
    {
        ImapMailboxBean mailboxBean = selectedMailboxBean.getMailboxBean();

        // A copy of the cached ids is iterated, so changes to the cached list during the loop do
        // not affect it.
        ArrayList recentIds = (ArrayList) selectedMailboxBean.getCachedRecentIds().clone();

        new TransactionProperties();
        RoiTransactionHandler rth = new RoiTransactionHandler(TransactionProperties.getIMAPTransactionTimeout());

        try
        {
            rth.begin();
            int len = recentIds.size();
            for (int i = 0; i < len; i++)
            {
                ImapMessageBean messageBean = mailboxBean.getMessageBean((Long) recentIds.get(i));
                MailObjectClientBean messageObject = messageBean.getMailObject(this.sessionController);
                SuperObjectClientBeanDefinition def = messageObject.getNewDefinition(this.sessionController);
                def.setSystemOption("doNotEA", "true");
                // Each message gets RECENT set to false both in storage and in its cached bean.
                def.setAttribute("RECENT", AttributeValue.newAttributeValueObject(false));
                messageObject.update(def);
                messageBean.setIsRecent(false);
                // After every 1000 updates the transaction is ended and a new one begun; for
                // example 2500 ids are handled in transactions of 1000, 1000 and 500.
                if (((i + 1) % 1000) == 0)
                {
                    rth.end();
                    rth.begin();
                }
            }
            rth.end();
            // Clearing rth marks success, so the finally block aborts only a transaction that an
            // exception left open; batches already ended are not undone here.
            rth = null;
        }
        catch (Exception e)
        {
            logger.error("IMAP #?? Something went wrong while deleting the \\Recent flag", e);
        }
        finally
        {
            if (rth != null)
            {
                try
                {
                    rth.abort();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
