/*
 * Reports entries of this type as folders, unlike the base default, and gives them the "wiki" icon
 * type.
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type D4wWikiMountPointClientBean
 *
 */
public class D4wWikiMountPointClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return true;
    }

    @Override
    public String getIconType() {
	return "wiki";
    }
}
