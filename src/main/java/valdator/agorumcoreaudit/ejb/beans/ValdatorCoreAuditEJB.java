/*
 * Session bean for audit entries that adds only a serial version to InternalObjectEJB.
 */
package valdator.agorumcoreaudit.ejb.beans;

import valdator.roi.ejb.beans.InternalObjectEJB;

import javax.ejb.SessionBean;

public class ValdatorCoreAuditEJB extends InternalObjectEJB implements SessionBean
{
	private static final long serialVersionUID = 1L;
}
