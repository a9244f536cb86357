/*
 * Keeps entries of this type as non-folder items and gives them the "addresscontainer" icon type
 * instead of the base "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type D4wAddressContainerClientBean
 *
 */
public class D4wAddressContainerClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "addresscontainer";
    }
}
