/*
 * Reports entries of this type as folders, unlike the base handler, and gives them the
 * "addressdepartment" icon type instead of "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type D4wAddressDepartmentClientBean
 *
 */
public class D4wAddressDepartmentClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return true;
    }

    @Override
    public String getIconType() {
	return "addressdepartment";
    }
}
