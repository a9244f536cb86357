/*
 * Searches the forum class for objects whose name matches a fixed pattern. For each forum bean
 * whose name doesn't end in ".txt" (a case-sensitive check), it sets the suffixed name on the bean
 * and logs it. main connects with the system credentials and wraps the whole run in one
 * transaction, committing it when update returns normally and aborting it in finally otherwise.
 */
package valdator.desk4web.forum.test;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * Appends the ".txt" extension to the names of forum objects that do not have it yet.
 */
public class TestUpdateApplicationAddressVersion_4_1_3 {

    /**
     * Set once by the constructor and handed by test() to update, which also takes a controller as
     * a parameter and so can run against another session.
     */
    private SessionController sessionController = null;

    /**
     * @param sessionController
     */
    public TestUpdateApplicationAddressVersion_4_1_3(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    public void test() throws Exception {
        update(sessionController);
    }

    public void update(SessionController sessionController) throws Exception
    {

		SuperObjectClientBean[] socb =
				sessionController
						.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "D4%WFORUM________", false, sessionController.getClassObject(D4wForumClientBean.CLASS_NAME));

		if (socb != null)
		{

			int len = socb.length;
			// A null or empty result leaves every name untouched.
			if (len > 0)
			{
				for (int i = 0; i < len; i++)
				{
					if (socb[i] instanceof D4wForumClientBean)
					{
						D4wForumClientBean p = (D4wForumClientBean) socb[i];
						String name = p.getName();
						// endsWith is case-sensitive here, unlike the rename batch, so "Forum.TXT"
						// would become "Forum.TXT.txt".
						if (!name.endsWith(".txt"))
						{
							name = name + ".txt";

							p.setName(name);
							System.err.println("Replace ForumName : " + name);
						}
					}
				}

			}
		}

    }

    public static void main(String[] args)
    {

        try
        {

            long startTime = (new Date()).getTime();

            RoiProperties rp = new RoiProperties();

            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestUpdateApplicationAddressVersion_4_1_3");

            SessionController sessionController = SessionController.connect(credential);

            // rth is cleared after end, so the finally block aborts only when begin, the update or
            // the commit threw.
            RoiTransactionHandler rth = null;

            try
            {
                rth = new RoiTransactionHandler();
                rth.begin();

                TestUpdateApplicationAddressVersion_4_1_3 test = new TestUpdateApplicationAddressVersion_4_1_3(sessionController);
                test.test();
                rth.end();
                rth = null;
            }
            catch (Exception f)
            {
                throw f;
            }
            finally
            {

                try
                {
                    if (rth != null)
                    {
                        rth.abort();
                        // Exceptions from abort are swallowed so that the original exception
                        // reaches the outer catch, where it is printed.
                        rth = null;
                    }
                }
                catch (Exception e)
                {
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.err.println("Finished");
    }

}
