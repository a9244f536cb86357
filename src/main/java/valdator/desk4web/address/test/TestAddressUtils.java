/*
 * Loads one container by a fixed id and prints the type and number of each default phone, then the
 * type and address of each default mail address, as returned by AddressUtils.
 */
package valdator.desk4web.address.test;

import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.test.TestLowLevel;

import java.util.ArrayList;
import java.util.Date;

public class TestAddressUtils extends TestLowLevel {


    public TestAddressUtils(SessionController sessionController) {
        super(sessionController);
    }

    public void test() throws Exception {
        // The object with id 1145424 must exist and be a D4wAddressContainerClientBean, or the
        // cast throws.
        D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) sessionController.getGlobalObjectById(new Long(1145424L));
        AddressUtils addressUtils = new AddressUtils();
        // The third argument is false here and true in the mail address call below.
        ArrayList allPhones = addressUtils.getAllDefaultPhones(sessionController, container, false);
        int len = allPhones.size();
        for (int i = 0; i < len; i++) {
            D4wAddressPhoneClientBean phoneObject = (D4wAddressPhoneClientBean) allPhones.get(i);
            System.err.println(phoneObject.getType() + ", " + phoneObject.getNumber());
        }
        ArrayList allMails = addressUtils.getAllDefaultMailAddresses(sessionController, container, true);
        len = allMails.size();
        for (int i = 0; i < len; i++) {
            D4wAddressEmailClientBean mailObject = (D4wAddressEmailClientBean) allMails.get(i);
            System.err.println(mailObject.getType() + ", " + mailObject.getMailAddress());
        }

    }

    public static void main(String[] args) {
        try {
            new Date().getTime();
            RoiProperties rp = new RoiProperties();
            // Logs in as the system user whose credentials come from RoiProperties.
            SessionController sessionController = TestLowLevel.login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
            TestAddressUtils ct = new TestAddressUtils(sessionController);
            ct.test();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.err.println("Finished");
    }

}
