/*
 * Command-line check of the free database size web service. main logs in with a user name and
 * password and, when connected, calls test, which begins a transaction, asks the service for the
 * free size and prints it in bytes to standard error. The begin, size and end calls share the
 * login bean, a MetaDb instance built from the session id, and the transaction id, so begin must
 * come first. A normal run ends the transaction and clears the id; an exception after begin leaves
 * the id set, and the finally block aborts the transaction.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetFreeDBSizeResponseBean;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetFreeDBSize;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestGetFreeDBSize extends TestBaseClass
{

    /**
     * Konstruktor
     *
     * @param args
     */
    public TestGetFreeDBSize(String[] args)
    {
        super();
        // Requires at least two arguments; main checks this before constructing the object.
        setUserName( args[0] );
        setPassWord( args[1] );
    }

    public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException
    {
        StringUtils su = new StringUtils();

        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();
        // The login session id is the only environment parameter, and MetaDb.getInstance builds
        // from it the module passed to each call.
        mdbEnv.setParameter( "wsSessionId", wsSessionId );

        MetaDb metaDb = MetaDb.getInstance( mdbEnv );

        try
        {
            // WsBeginTransaction
            wsBeginTransaction = new WsBeginTransaction( loginResponseBean, metaDb );
            int transactionTimeout = 30; // Transaction-Timout in Sekunden
            wsBeginTransaction.setTransactionTimeout( transactionTimeout );
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();

            // Response auf Fehler pruefen
            checkResponseError( beginResponse );

            // From here a non-null id means the transaction is open and must be ended or aborted.
            transactionId = beginResponse.getTransactionId();

            WsGetFreeDBSize wsgfdbs = new WsGetFreeDBSize( loginResponseBean, transactionId, metaDb );

            GetFreeDBSizeResponseBean responseBean = wsgfdbs.doWs();
            // The size is printed only after the response has passed the error check.
            checkResponseError( responseBean );

            System.err.println( "FreeDBSize : " + responseBean.getFreeDBSize() + " Byte" );

            // WsEndTransaction
            WsEndTransaction wsEndTransaction = new WsEndTransaction( loginResponseBean, transactionId, metaDb );
            wsEndTransaction.doWs();

            // Response auf Fehler pruefen
            checkResponseError( beginResponse );

            // Clearing the id keeps the finally block from aborting a transaction that ended
            // normally.
            transactionId = null;
        }
        catch ( Exception e )
        {
            // Exceptions are printed and swallowed; the finally block still runs and aborts if the
            // id is set.
            e.printStackTrace( System.err );
        }
        finally
        {
            if ( transactionId != null )
            {
                System.err.println( "\n\n ------- Transaction ABORT ----------\n\n" );
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction( loginResponseBean, transactionId, metaDb );
                // An exception thrown by the abort is not caught here and propagates to main.
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }
    }

    public static void main(String[] args)
    {
        if ( args.length < 2 )
        {
            System.err.println( "Usage: TestGetFreeDBSize <UserName> <PassWord>" );
        }
        else
        {
            try
            {
                TestGetFreeDBSize test = new TestGetFreeDBSize( args );

                LoginResponseBean loginResponseBean = test.runLogin( test.getUserName(), test.getPassWord() );

                // test runs only for a connected login. The Throwable catch covers failures of
                // both login and test, and the closing message prints either way.
                if ( loginResponseBean.getConnected() )
                {
                    test.test( loginResponseBean );
                }
            }
            catch ( Throwable e )
            {
                e.printStackTrace( System.err );
            }
            System.err.println( "ende test" );
        }
    }

}
