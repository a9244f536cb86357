/*
 * Walks the objects returned by a name-attribute search over the AttributeXMLObject class and
 * aligns each one's ACL and scope ACLs with those of its main object. The loop runs between
 * setDoNotEA(true) and setDoNotEA(false) on the shared SessionController, and progress and each
 * change are printed to standard error.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_5 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
    new InstallUtil();
    sessionController.setDoNotEA(true);
    ClassObjectClientBean classObject = sessionController.getClassObject(AttributeXMLObjectClientBean.CLASS_NAME);
    SuperObjectClientBean[] obj = sessionController.getSuperObjectByAttribute(sessionController,
        GlobalObjectClientBean.NAME_ATTRIBUTE, null, true, classObject);
    // A null result skips the loop, but the flag is still reset below.
    if (obj != null) {
      int len = obj.length;
      for (int i = 0; i < len; i++) {
        // Progress prints at indices 0, 10, 20 and so on, showing the zero-based index against the
        // total, for example [10/57].
        if (i % 10 == 0) {
          System.err.println("Looking for AttributeXMLObjects with wrong ACL: [" + i + "/" + len + "]");
        }
        AttributeXMLObjectClientBean xml = (AttributeXMLObjectClientBean) (Object) obj[i];
        GlobalObjectClientBean gocb = xml.getMainObject();
        // ACLs are compared by numeric id through longValue, so two ACL objects with the same id
        // count as equal and are left unchanged.
        if (gocb.getAcl().getId().longValue() != xml.getAcl().getId().longValue()) {
          xml.setAcl(gocb.getAcl());
          System.err.println("Fixing ACL of: " + xml.getId() + ", " + gocb.getName());
        }
        AccessControlListObjectClientBean[] scopeAcls = gocb.getScopeAcls();
        // Scope ACLs are copied whenever the main object returns a non-null array, without
        // comparing them first, so the message prints for every such object.
        if (scopeAcls != null) {
          xml.setScopeAcl(scopeAcls);
          System.err.println("Fixing Scope-ACL of: " + xml.getId() + ", " + gocb.getName());
        }

      }
    }
    sessionController.setDoNotEA(false);
  }
}
