/*
 * Measures the average response time of the items-attributes web service for one object. main logs
 * in with the user name and password from the command line, and only a connected session reaches
 * test. test builds a MetaDb instance from the session id and starts a worker thread that shares
 * that login bean and MetaDb. The worker runs two timed phases of 100 requests each, one asking
 * for three attributes and one for nineteen, and prints the mean milliseconds per request for each
 * phase. main does not wait for the thread, so its closing message can print before the timings.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsAttributes;

public class TestPerformance extends TestBaseClass {

    /**
     * Reads args[0] as the user name and args[1] as the password; main checks for at least two
     * arguments before calling this, since with fewer the index 1 access would throw.
     */
    public TestPerformance(String[] args) {
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {
        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();

        // The MetaDb environment carries the web service session id under the key wsSessionId,
        // which ties the MetaDb instance to this login.
        mdbEnv.setParameter("wsSessionId", wsSessionId);

        MetaDb metaDb = MetaDb.getInstance(mdbEnv);

        // The bound of 1 starts exactly one worker; raising it starts more threads that all share
        // the same login bean and MetaDb.
        for (int i = 0; i < 1; i++) {
            TestThread tt = new TestThread(loginResponseBean, metaDb);
            tt.start();
        }
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: TestGetObjectByAttribute <UserName> <PassWord>");
        } else {
            try {
                TestPerformance test = new TestPerformance(args);
                LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
                if (loginResponseBean.getConnected()) {
                    test.test(loginResponseBean);
                }
            } catch (Throwable e) {
                e.printStackTrace(System.err);
            }
            System.err.println("ende test");
        }
    }

    private class TestThread extends Thread {
        private LoginResponseBean loginResponseBean = null;
        private MetaDb metaDb = null;

        private TestThread(LoginResponseBean resp, MetaDb metaDb) {
            this.loginResponseBean = resp;
            this.metaDb = metaDb;
        }

        @Override
        public void run() {
            try {
                int i;
                long startTime = System.currentTimeMillis();
                int length;
                int count = 100;

                // Each iteration builds a fresh request object, so the measured time covers
                // request setup as well as the round trip.
                for (i = 0; i < count; i++) {
                    // The null argument sits where the other test classes pass a transaction id,
                    // so no transaction id is given to these reads.
                    WsGetItemsAttributes wsgi = new WsGetItemsAttributes(loginResponseBean, null, metaDb);
                    wsgi.addAttribute("ID");
                    wsgi.addAttribute("NAME");
                    wsgi.addAttribute("CLASSNAME");

                    ObjectLookupBean objectLookupBean = new ObjectLookupBean();
                    objectLookupBean.setObjectId(10000L);
                    wsgi.addObject(objectLookupBean);

                    ItemsResponseBean resp = wsgi.doWs();
                    ItemBean[] items = resp.getItems();
                    // A response whose items array is null throws here; the outer catch prints the
                    // stack trace and ends the thread, and any remaining timing output is skipped.
                    length = items.length;

                }
                // Total elapsed milliseconds are divided by count with long division, so the mean
                // is truncated: 2,550 ms over 100 requests prints 25.
                System.err.println("Time 1: " + (System.currentTimeMillis() - startTime) / count + "\n\n");

                startTime = System.currentTimeMillis();
                // The second phase repeats the same lookup with nineteen attributes instead of
                // three, so the two printed means differ only in the number of requested
                // attributes.
                for (i = 0; i < count; i++) {
                    WsGetItemsAttributes wsgi = new WsGetItemsAttributes(loginResponseBean, null, metaDb);
                    wsgi.addAttribute("ID");
                    wsgi.addAttribute("NAME");
                    wsgi.addAttribute("CLASSNAME");
                    wsgi.addAttribute("DESCRIPTION");
                    wsgi.addAttribute("OWNER");

                    wsgi.addAttribute("CREATOR");
                    wsgi.addAttribute("CREATEDATE");
                    wsgi.addAttribute("LASTMODIFYDATE");
                    wsgi.addAttribute("ACL");
                    wsgi.addAttribute("LASTMODIFIER");

                    wsgi.addAttribute("DELETOR");
                    wsgi.addAttribute("LOCKSTATE");
                    wsgi.addAttribute("FLAGS");
                    wsgi.addAttribute("SYSTEMFLAGS");
                    wsgi.addAttribute("LOCKEDFORSESSION");
                    wsgi.addAttribute("MAINOBJECT");

                    wsgi.addAttribute("EXPIRATIONDATE");
                    wsgi.addAttribute("ISFOLDER");
                    wsgi.addAttribute("OBJECTTEXTKEY");

                    ObjectLookupBean objectLookupBean = new ObjectLookupBean();
                    objectLookupBean.setObjectId(10000L);
                    wsgi.addObject(objectLookupBean);

                    ItemsResponseBean resp = wsgi.doWs();
                    ItemBean[] items = resp.getItems();
                    length = items.length;

                }
                System.err.println("Time 2: " + (System.currentTimeMillis() - startTime) / count + "\n\n");

            } catch (Throwable e) {
                e.printStackTrace(System.err);
            }

        }
    }

}
