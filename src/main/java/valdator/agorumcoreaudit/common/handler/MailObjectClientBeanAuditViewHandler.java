/*
 * Marks entries of this type as non-folder items and gives them the "mail" icon type instead of
 * "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type MailObjectClientBean
 *
 */
public class MailObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "mail";
    }
}
