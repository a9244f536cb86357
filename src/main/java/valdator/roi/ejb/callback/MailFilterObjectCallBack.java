/*
 * Before a mail filter is created, fills in a default sort order and turns off the global flag
 * when the session is not admin-enabled.
 */
package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.MailFilterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

public class MailFilterObjectCallBack extends CustomFileObjectCallBack
{
    @Override
    public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception
    {
        MailFilterObjectClientBeanDefinition focbd = (MailFilterObjectClientBeanDefinition)def;
        // Without an explicit SORTORDER, the definition's own id is used as the sort order.
        if( def.getAttribute( "SORTORDER") == null)
            def.setAttribute( "SORTORDER", AttributeValue.newAttributeValueObject( def.getId()));
        
        AttributeValue av = def.getAttribute( "GLOBAL");
        // Only a GLOBAL value of true is looked at. A false or absent value passes through
        // unchanged.
        if( av != null && av.getBoolean() == true)
        {
            if( !sessionController.isAdminEnabled())
                def.setAttribute( "GLOBAL", AttributeValue.newAttributeValueObject( false)); // only admin can create global filters.
        }
        
        super.executeBeforeCreate(sessionController, def);
    }
}
