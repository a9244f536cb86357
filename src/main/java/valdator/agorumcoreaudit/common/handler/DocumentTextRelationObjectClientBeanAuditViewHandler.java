/*
 * Keeps entries of this type as non-folder items and gives them the "relationText" icon type
 * instead of the base "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type DocumentTextRelationObjectClientBean
 *
 */
public class DocumentTextRelationObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "relationText";
    }

}
