package valdator.roi.ejb.audit;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

import java.util.Map;

/**
 * Writes audit entries; implemented by the audit module (loaded by name in AuditUtil).
 * attributes: the changed attributes per class id.
 */
public interface AuditHelperInterface {

   public void createAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, int action,
         Map<Long, Map<String, Object>> attributes) throws Exception;

   public void createAuditEntry(SuperObjectClientBean object, DirectoryUserObjectClientBean actionUser, int action,
         Map<Long, Map<String, Object>> attributes, String uuid) throws Exception;

   /** an entry telling that the object's uuid changed from fromUuid to toUuid */
   public SuperObjectClientBean createChangeAuditEntry(SuperObjectClientBean object,
         DirectoryUserObjectClientBean actionUser, String fromUuid, String toUuid, String auditUuid) throws Exception;
}
