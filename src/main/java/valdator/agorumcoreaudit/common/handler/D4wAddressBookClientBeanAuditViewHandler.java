/*
 * Reports entries of this type as folders, unlike the base default, and gives them the
 * "addressbook" icon type.
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type D4wAddressBookClientBean
 *
 */
public class D4wAddressBookClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return true;
    }

    @Override
    public String getIconType() {
	return "addressbook";
    }
}
