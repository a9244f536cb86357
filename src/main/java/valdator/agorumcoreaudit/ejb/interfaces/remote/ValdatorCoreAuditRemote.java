/*
 * Remote interface for the audit bean, adding nothing to the operations it inherits from
 * InternalObjectRemote.
 */
package valdator.agorumcoreaudit.ejb.interfaces.remote;

import valdator.roi.ejb.interfaces.remote.InternalObjectRemote;

public interface ValdatorCoreAuditRemote extends InternalObjectRemote {

}
