/*
 * Keeps the base handler's non-folder answer for entries of this type and gives them the
 * "relation" icon type instead of "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type FolderPathRelationObjectClientBean
 *
 */
public class FolderPathRelationObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "relation";
    }
}
