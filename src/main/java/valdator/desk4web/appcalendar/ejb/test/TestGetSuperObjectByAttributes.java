/*
 * Connects with the system user from RoiProperties and looks up objects of class
 * D4wAppCalendarUserAppClientBean whose main-object attribute is one fixed appointment object and
 * whose owner is user d4wdemo_vb. It then prints the ids involved and the name of the first match.
 * The search criteria are parallel arrays, so each array passed to getSuperObjectByAttributes must
 * list its entries in the same attribute order. The session is disconnected in a finally block.
 */
package valdator.desk4web.appcalendar.ejb.test;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

public class TestGetSuperObjectByAttributes {

  private SessionController sessionController = null;

  public TestGetSuperObjectByAttributes(SessionController sessionController) {
    super();
    this.sessionController = sessionController;
  }

  private SessionController getSessionController() {
    return this.sessionController;
  }

  public void test() throws Exception {
    DirectoryUserObjectClientBean user = this.getSessionController().getUserByName("d4wdemo_vb");
    GlobalObjectClientBean clientBean = this.getSessionController().findGlobalObjectByPath("/Home/roi/MyFiles/MyFirstAppCalendar/2005/08/12/D4WAPPCALENDARAPP_1470586.txt");

    D4wAppCalendarUserAppClientBean bean = null;
    // Index 0 of each array belongs to the MAINOBJECT attribute and index 1 to OWNER; the two
    // values are the appointment object and the user fetched above.
    SuperObjectClientBean[] superObjectClientBeans = this.getSessionController().getSuperObjectByAttributes(this.getSessionController(),
        this.getSessionController().getClassObject(D4wAppCalendarUserAppClientBean.CLASS_NAME), new String[] { D4wAppCalendarUserAppClientBean.MAINOBJECT_ATTRIBUTE,
            GlobalObjectClientBean.OWNER_ATTRIBUTE }, new Object[] { clientBean, user }, new int[] { 0, 0 }, new boolean[] { false, false }, new int[] { 1, 1 }, null, null);
    
    System.err.println("UserId = " + user.getId());
    System.err.println("MainObjectId = " + clientBean.getId());
    System.err.println("LoginUserId = " + this.getSessionController().getLoginUser().getId());
    
    try {
      JavaUtil ju = new JavaUtil();
      // Converts the generic result array into a typed array and keeps its first element; bean
      // stays null when nothing matched or when the conversion throws and handleException returns.
      D4wAppCalendarUserAppClientBean[] arr = (D4wAppCalendarUserAppClientBean[]) ju.convertArray(superObjectClientBeans, D4wAppCalendarUserAppClientBean.class.getName());
      if (arr != null && arr.length > 0) {
        bean = arr[0];
      }
    } catch (Exception e) {
      ExceptionUtils.handleException(e);
    }

    System.err.println("Name : " + bean.getName());
  }

  public static void main(String[] args) {
    System.err.println("Hallo");

    SessionController sessionController = null;
    try {

      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestGetSuperObjectByAttributes");

      sessionController = SessionController.connect(credential);

      TestGetSuperObjectByAttributes testGetSuperObjectByAttributes = new TestGetSuperObjectByAttributes(sessionController);
      testGetSuperObjectByAttributes.test();

    } catch (Exception e) {
      e.printStackTrace(System.err);
    } finally {
      // Disconnect runs whenever a session was opened, and its exceptions are swallowed.
      if (sessionController != null)
        try {
          sessionController.disconnect();
        } catch (Exception eIgnore) {
        }
    }

    System.err.println("Ende Programm");
  }
}
