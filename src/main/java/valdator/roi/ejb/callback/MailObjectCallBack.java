/*
 * Adjusts mail objects at three points: new mails are marked RECENT, copies drop their INREPLAYTO
 * attribute, and an update that carries a create or last-modify date passes the same dates to
 * every attachment of the mail.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.SessionController;

public class MailObjectCallBack extends CustomFolderDocumentObjectCallBack
{
    @Override
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception
    {
        // RECENT is set to true on every create, whatever value the caller supplied.
        def.setAttribute( "RECENT", new AttributeValueBoolean( true));
        super.executeBeforeCreate(sessionController, def);
    }

    @Override
    public void executeBeforeCopy( SessionController sessionController,
                                   SuperObjectClientBeanDefinition def, 
                                   SuperObjectClientBean clientBean) throws Exception
    {
        def.setAttribute( "INREPLAYTO", null); // the copy drops its reply reference
        super.executeBeforeCopy(sessionController, def, clientBean);
    }
    
    @Override
    public void executeBeforeUpdate( SessionController sessionController,
                                     SuperObjectClientBeanDefinition def, 
                                     SuperObjectClientBean clientBean) throws Exception
    {
        // This call runs before the attachment updates and before the parent hook.
        leaveAclToThisObject( sessionController, def, clientBean);

        // if mail has attachments update creation / last modify date too.
        if( def.getAttribute( GlobalObjectClientBean.CREATEDATE_ATTRIBUTE) != null
                || def.getAttribute( GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) != null)
        {
            // The cast assumes the bean being updated is a mail.
            MailObjectClientBean mail = (MailObjectClientBean)clientBean;
            GlobalObjectClientBean[] attachments = mail.getMailAttachments();
            
            // A null attachment array means there is nothing to update.
            if( attachments != null)
            {
                for( GlobalObjectClientBean attachment : attachments)
                {
                    SuperObjectClientBeanDefinition subDef = attachment.getNewDefinition( sessionController);
                    
                    // Only the dates present in the mail's definition are copied. For example, an
                    // update that sets only the create date changes only each attachment's create
                    // date.
                    AttributeValue avCD = def.getAttribute( GlobalObjectClientBean.CREATEDATE_ATTRIBUTE);
                    if( avCD != null)
                        subDef.setAttribute( GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, avCD);
                    
                    AttributeValue avLD = def.getAttribute( GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE);
                    if( avLD != null)
                        subDef.setAttribute( GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, avLD);
                    
                    // Each attachment is updated on its own, before the mail's own update carries
                    // on.
                    attachment.update( subDef);
                }
            }
        }
    
        super.executeBeforeUpdate(sessionController, def, clientBean);
    }
}
