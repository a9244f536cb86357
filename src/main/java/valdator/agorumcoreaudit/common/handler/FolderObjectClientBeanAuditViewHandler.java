/*
 * Reports entries of this type as folders, unlike the base default, and gives them the "folder"
 * icon type.
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type FolderObjectClientBean
 *
 */
public class FolderObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return true;
    }

    @Override
    public String getIconType() {
	return "folder";
    }
}
