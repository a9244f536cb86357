/*
 * Reports entries of this type as folders, unlike the base handler, and gives them the
 * "addressorganisation" icon type instead of "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type D4wAddressOrganisationClientBean
 *
 */
public class D4wAddressOrganisationClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return true;
    }

    @Override
    public String getIconType() {
	return "addressorganisation";
    }
}
