/*
 * Keeps entries of this type as non-folder items and gives them the "relationDelete" icon type
 * instead of the base "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type FolderDeleteRelationObjectClientBean
 *
 */
public class FolderDeleteRelationObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "relationDelete";
    }
}
