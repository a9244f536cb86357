/*
 * Treats entries of this type as non-folder items and replaces the base handler's "default" icon
 * type with "relation".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type MailMsgRelationObjectClientBean
 *
 */
public class MailMsgRelationObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "relation";
    }
}
