/*
 * Marks entries of this type as non-folder items and gives them the "relation" icon type in place
 * of the base "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type MailAttachmentsRelationObjectClientBean
 *
 */
public class MailAttachmentsRelationObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "relation";
    }
}
