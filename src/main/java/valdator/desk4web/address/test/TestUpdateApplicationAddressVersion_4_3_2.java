/*
 * Migration that renames persons whose name still contains the placeholder
 * "D4WADDRESSPERSON_$$ID$$" to "D4WADDRESSPERSON_" followed by the person's id. For example, a
 * person with id 42 becomes "D4WADDRESSPERSON_42". main runs it in one transaction that is ended
 * on success and aborted on failure.
 */
package valdator.desk4web.address.test;

import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestUpdateApplicationAddressVersion_4_3_2 {

    private SessionController sessionController = null;

    public TestUpdateApplicationAddressVersion_4_3_2(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void test() throws Exception {
        update(sessionController);
    }

    public void update(SessionController sessionController) throws Exception {
        D4wAddressPersonClientBean[] allBooks = null;
        // Gets persons by name, with the placeholder text as the search value.
        SuperObjectClientBean socb[] = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSPERSON_$$ID$$", false, sessionController.getClassObject(D4wAddressPersonClientBean.CLASS_NAME));
        if (socb != null) {
            int len = socb.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // The instanceof test goes through Object, and only person beans are renamed.
                    if ((Object) socb[i] instanceof D4wAddressPersonClientBean) {
                        D4wAddressPersonClientBean p = (D4wAddressPersonClientBean) (Object) socb[i];
                        String name = p.getName();
                        // Each name is checked again, and only names that contain the placeholder
                        // change. The whole name is replaced, not just the placeholder part: "X
                        // D4WADDRESSPERSON_$$ID$$" also becomes "D4WADDRESSPERSON_42".
                        if (name.indexOf("D4WADDRESSPERSON_$$ID$$") >= 0) {
                            name = "D4WADDRESSPERSON_" + p.getId();
                            p.setName(name);
                            System.err.println("Replace PersonName : " + name);
                        }
                    }
                }
            }
        }
    }

    public static void main(String[] args) {
        try {
            new Date().getTime();
            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            // Tags the connection with this class's name as module info.
            credential.setModulInfo("TestUpdateApplicationAddressVersion_4_3_2");
            SessionController sessionController = SessionController.connect(credential);
            RoiTransactionHandler rth = null;
            try {
                rth = new RoiTransactionHandler();
                rth.begin();
                TestUpdateApplicationAddressVersion_4_3_2 test = new TestUpdateApplicationAddressVersion_4_3_2(sessionController);
                test.test();
                // The transaction is ended only if every rename succeeds. Otherwise rth is still
                // set, and the finally block aborts it.
                rth.end();
                rth = null;
            } catch (Exception f) {
                throw f;
            } finally {
                try {
                    if (rth != null) {
                        rth.abort();
                        rth = null;
                    }
                } catch (Exception e) {
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("Finished");
    }
}
