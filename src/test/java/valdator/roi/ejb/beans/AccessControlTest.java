package valdator.roi.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.exception.RoiException;
import valdator.roi.server.RoiServer;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;

/**
 * Users, groups and ACLs: a new user logs in and owns his home folder, sees no private object of
 * another user, and sees (but may not change) an object whose ACL grants his group read access.
 */
public class AccessControlTest {

  private static RoiServer server;
  private static SessionController admin;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    admin = SessionControllerAdmin.getSessionControllerAdmin("AccessControlTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static void setAcl(GlobalObjectClientBean obj, AccessControlListObjectClientBean acl) throws Exception {
    SuperObjectClientBeanDefinition def = obj.getNewDefinition(admin);
    def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
    obj.update(def);
  }

  @Test
  public void aUserSeesWhatAnAclGrantsHisGroupAndNothingPrivate() throws Exception {
    String name = "p3user" + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(name);
    umb.setPassword("secret");
    DirectoryUserObjectClientBean user = admin.createUser(umb);
    // a user without a quota row: -1 for both (RoiSmbInfo and the web UI read it as "no quota")
    assertEquals(-1L, valdator.roi.ejb.common.QuotaHelper.getAllocatedSpace(admin, user).longValue());
    assertEquals(-1L, valdator.roi.ejb.common.QuotaHelper.getConsumedSpace(admin, user).longValue());

    CredentialObject credential = new CredentialObject();
    credential.setUserName(name);
    credential.setPassWord("secret");
    credential.setModulInfo("AccessControlTest");
    SessionController us = SessionController.connect(credential);
    FolderObjectClientBean home = us.getLoginUser().getPrimrayUserProfile().getHomeFolder();
    assertEquals(user.getId(), home.getOwner().getId());
    assertTrue(home.checkEffectiveAccess(16L));

    FolderObjectClientBean folder = admin.getRootFolder().createPath("AccessControlTest/" + name);
    setAcl(folder, (AccessControlListObjectClientBean) admin.getGlobalObjectById(12000L));
    assertThrows(RoiException.class, () -> us.getGlobalObjectById(folder.getId()));

    DirectoryGroupObjectSessionFacade groupFacade = new DirectoryGroupObjectSessionFacade(admin);
    groupFacade.setWithTransaction(true);
    groupFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "group" + name);
    DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) groupFacade.create();
    group.addMember(user);
    AccessControlListObjectSessionFacade aclFacade = new AccessControlListObjectSessionFacade(admin);
    aclFacade.setWithTransaction(true);
    aclFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "acl" + name);
    aclFacade.addGranteeOrRevokee(group, "AG_PB_READ", true);
    setAcl(folder, (AccessControlListObjectClientBean) aclFacade.create());

    GlobalObjectClientBean seen = us.getGlobalObjectById(folder.getId());
    assertTrue(seen.checkEffectiveAccess(1L));
    assertFalse(seen.checkEffectiveAccess(2L));
  }
}
