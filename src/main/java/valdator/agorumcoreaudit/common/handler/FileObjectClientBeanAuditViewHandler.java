/*
 * Marks entries of this type as non-folder items and gives them the "file" icon type instead of
 * "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type FileObjectClientBean
 *
 */
public class FileObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "file";
    }
}
