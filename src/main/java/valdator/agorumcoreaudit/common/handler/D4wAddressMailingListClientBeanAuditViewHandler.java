/*
 * Marks entries of this type as non-folder items and gives them the "mailinglist" icon type
 * instead of the base "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type D4wAddressMailingListClientBean
 *
 */
public class D4wAddressMailingListClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "mailinglist";
    }

}
