/*
 * Test driver that connects as the configured system user and builds address books from users with
 * CreateOrUpdateAddressBookFromUsers.create. Each build runs in its own RoiTransactionHandler
 * transaction. test passes a group looked up by name, and testAlle passes null for the group and a
 * different folder path. Both methods use the same pattern: begin, create, end, then clear the
 * handler so the finally block aborts only when end was not reached.
 */
package valdator.desk4web.address.common.test;

import valdator.desk4web.address.common.CreateOrUpdateAddressBookFromUsers;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class TestCreatOrUpdateAddressBookFromUsers {

    private SessionController sessionController = null;

    public TestCreatOrUpdateAddressBookFromUsers(SessionController sessionController) {
      this.sessionController = sessionController;
    }

    public void test() throws Exception
    {
        RoiTransactionHandler rth = null;
        try {
          rth = new RoiTransactionHandler();
          rth.begin();
          CreateOrUpdateAddressBookFromUsers createOrUpdateAddressBookFromUsers = new CreateOrUpdateAddressBookFromUsers();
          createOrUpdateAddressBookFromUsers.create(sessionController,"TestAdressbuchd4wDemoXTest","/agorum/roi/Files/d4wdemo",sessionController.getGroupByName("xtest"));
          rth.end();
          // Clearing the handler marks the commit as done. If create or end throws, the handler is
          // still set and the finally block aborts it.
          rth = null;
        }
        catch (Exception e) {
          throw e;
        }
        finally {
          if (rth != null) {
            try {
              // Errors from abort are swallowed so that the exception from create or end still
              // reaches the caller.
              rth.abort();
              rth = null;
            }catch (Exception e) {}
          }
        }
    }

    public void testAlle() throws Exception
    {
        RoiTransactionHandler rth = null;
        try {
          rth = new RoiTransactionHandler();
          rth.begin();
          CreateOrUpdateAddressBookFromUsers createOrUpdateAddressBookFromUsers = new CreateOrUpdateAddressBookFromUsers();
          // The only difference from test is the name, the folder path and a null group argument.
          createOrUpdateAddressBookFromUsers.create(sessionController,"TestAdressbuchAlleSystemuser","/valdator/roi/Files", null);
          rth.end();
          rth = null;
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (rth != null) {
                try {
                  rth.abort();
                  rth = null;
                }catch (Exception e) {}

            }
        }
  }

  /**
   * Reads the system user name and password from RoiProperties, connects, then runs test and
   * testAlle in that order. An exception in test skips testAlle and is only printed. The session
   * is disconnected in finally whenever connect returned one.
   */
  public static void main(String[] args) {
    System.err.println("Hallo");
    SessionController sessionController = null;
    try {
       RoiProperties rp = new RoiProperties();
       CredentialObject credential = new CredentialObject();
       credential.setUserName(rp.getRoiSystemUser());
       credential.setPassWord(rp.getRoiSystemPassword());
       credential.setModulInfo("TestCreatOrUpdateAddressBookFromUsers");
       sessionController = SessionController.connect(credential);

      TestCreatOrUpdateAddressBookFromUsers test = new TestCreatOrUpdateAddressBookFromUsers(sessionController);
      test.test();
      test.testAlle();
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
    finally {
      if (sessionController != null) {
        try {
          sessionController.disconnect();
        }catch (Exception e2) {}
      }
    }
    System.err.println("Ende Programm");
  }
}
