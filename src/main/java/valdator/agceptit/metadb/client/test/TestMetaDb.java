package valdator.agceptit.metadb.client.test;

import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;

/**
 * The TestCases for MetaDb via the MetaDb interface.
 *
 */
public class TestMetaDb {
    /**
     * Do the tests.
     */
    public void doTests() {
        // Only MetaDbException is reported here; runtime exceptions such as a failed cast end the
        // run uncaught.
        try {
            MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
            mdbEnv.setParameter("userName", "test.user");
            mdbEnv.setParameter("passWord", "test.password");
            // Starts without a session key.
            mdbEnv.setSessionKey(null);

            MetaDb metaDb2 = MetaDb.getInstance(mdbEnv);
            System.err.println("SessionId (metaDb2): " + metaDb2.getSessionKey());
            // Five rounds, each listing bundles once and entries five times, then pausing 15
            // seconds, so a full run sleeps 75 seconds in total.
            for (int k = 0; k < 5; k++) {
                long time = System.currentTimeMillis();
                PropertyElementBean[] propElements = null;
                int len;

                propElements = listPropertyBundle(metaDb2, "test", MetaDbAccessorInterface.LIST_MODE_BUNDLES_ELEMENTS);
                // Assumes the listing returns an array, never null.
                len = propElements.length;
                for (int i = 0; i < len; i++) {
                    // Bundle mode must return only PropertyBundleBean elements, otherwise this
                    // cast throws ClassCastException.
                    PropertyBundleBean pbb = (PropertyBundleBean) propElements[i];
                    System.err.println("Test Bundles: " + pbb.getName());
                }
                System.err.println("Time: " + (System.currentTimeMillis() - time));

                for (int l = 0; l < 5; l++) {
                    time = System.currentTimeMillis();
                    propElements = null;
                    propElements = listPropertyBundle(metaDb2, "test", MetaDbAccessorInterface.LIST_MODE_ENTRIES_ELEMENTS);
                    len = propElements.length;
                    for (int i = 0; i < len; i++) {
                        // Entry mode must return only PropertyEntryBean elements for this cast to
                        // succeed.
                        PropertyEntryBean pbb = (PropertyEntryBean) propElements[i];
                        System.err.println("Test Entry: " + pbb.getName() + "=" + pbb.getValue());
                    }
                    System.err.println("Time2: " + (System.currentTimeMillis() - time));
                }

                System.err.println("waiting 15 seconds");
                try {
                    // An interruption is swallowed and the loop carries on with the next round.
                    Thread.currentThread().sleep(15000);
                } catch (Exception e) {
                }
            }
        } catch (MetaDbException mdbE) {
            mdbE.printStackTrace(System.err);
            System.err.println("ErrorCode: " + mdbE.getErrorCode());
        }
    }

    /**
     * Helper method to retrieve a property value.
     *
     * @param metaDb
     *            the MetaDb object to use.
     * @param key
     *            the key to identify the property entry.
     * @return the value of the property entry.
     * @throws MetaDbException
     *             in case of an error retrieving the value.
     */
    private String getPropertyValue(MetaDb metaDb, String key) throws MetaDbException {
        PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
        identifierBean.setPropertyKey(key);
        PropertyEntryBean valueBean = metaDb.getPropertyValue(identifierBean);
        // Only the first value is returned; an empty value array throws
        // ArrayIndexOutOfBoundsException.
        return valueBean.getValue()[0];
    }

    /**
     * Helper method to query a list of child elements of a bundle.
     *
     * @param metaDb
     *            the MetaDb object to use.
     * @param key
     *            the key to identify the property bundle.
     * @param mode
     *            the query mode (bundles, enties, all).
     * @return the child elements.
     * @throws MetaDbException
     *             in case of an error retrieving the value.
     */
    private PropertyElementBean[] listPropertyBundle(MetaDb metaDb, String key, int mode) throws MetaDbException {
        PropertyIdentifierBean identifierBean = new PropertyIdentifierBean();
        identifierBean.setPropertyKey(key);
        return metaDb.listPropertyBundle(identifierBean, mode);
    }

    /**
     * Start of the program
     * @param args string-Array
     */
    public static void main(String[] args) {
        TestMetaDb tmd = new TestMetaDb();
        tmd.doTests();
    }
}
