/*
 * Command-line check of the group lookup web service. main logs in with a user name and password
 * and, if connected, calls test. test opens a transaction, finds the DirectoryUserObject whose
 * NAME is d4wdemo_gl, then queries that object's associated groups three times with different
 * depth and unique settings, printing ID, NAME and DEPTH of each result to standard error. Every
 * web service call shares the login bean, a MetaDb instance built from the session id, and the
 * transaction id, so the begin call must come first. A normal run ends the transaction and clears
 * the id; an exception after begin leaves the id set, so the finally block aborts instead.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetAssociatedGroupsOfDirectoryObject;
import valdator.ngos.dynawebservices.client.utils.items.WsGetObjectByAttribute;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

/**
 * Test fuer GetAssociatedGroupsOfDirectoryObject
 */
public class TestGetAssociatedGroupsOfDirectoryObject extends TestBaseClass
{

    /**
     * Konstruktor
     * @param	args
     */
    public TestGetAssociatedGroupsOfDirectoryObject(String[] args)
    {
        super();
        // args must hold at least two entries, otherwise args[1] throws
        // ArrayIndexOutOfBoundsException; main checks the length before constructing this object.
        setUserName(args[0]);
        setPassWord(args[1]);
    }

    /**
     * eigentlicher Test
     * @param	loginResponseBean	LoginResponseBean von runLogin()
     */
    public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException
    {
        StringUtils su = new StringUtils();

        String transactionId = null;
        WsBeginTransaction wsBeginTransaction = null;
        WsEndTransaction wsEndTransaction = null;

        ItemsResponseBean itemsResponseBean = null;

        MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
        String wsSessionId = loginResponseBean.getWsSessionId();
        // The login session id is the only parameter put into the environment; MetaDb.getInstance
        // uses it to build the module handed to every web service call below.
        mdbEnv.setParameter( "wsSessionId", wsSessionId );

        MetaDb psrModule = MetaDb.getInstance( mdbEnv );

        try
        {
            // WsBeginTransaction
            wsBeginTransaction = new WsBeginTransaction( loginResponseBean, psrModule );
            int transactionTimeout = 30; // Transaction-Timout in Sekunden
            wsBeginTransaction.setTransactionTimeout( transactionTimeout );
            TransactionResponseBean beginResponse = wsBeginTransaction.doWs();

            // Response auf Fehler pruefen
            checkResponseError( beginResponse );

            // Every later call is bound to this id, and from here on a non-null transactionId
            // tells the finally block that the transaction is still open.
            transactionId = beginResponse.getTransactionId();


            // WsGetObjectByAttribute
            WsGetObjectByAttribute wsgoba = new WsGetObjectByAttribute( loginResponseBean, transactionId, psrModule );
            // Searches class DirectoryUserObject for an exact, case-sensitive NAME match on
            // d4wdemo_gl and requests only the ID attribute.
            wsgoba.setAttributeName( "NAME" );
            wsgoba.setAttributeValue( "d4wdemo_gl" );
            wsgoba.setOperator( "=" );
            wsgoba.setAttributeValueDataType( 0 );
            wsgoba.setIgnoreCase( false );
            wsgoba.setObjectClassName( "DirectoryUserObject" );
            wsgoba.setAttributeNames( new String[] {
                "ID"
            } );

            itemsResponseBean = wsgoba.doWs();
            checkResponseError( itemsResponseBean );

            ItemBean[] items = itemsResponseBean.getItems();
            // Stays 0 when the search returns no items, so the group queries then run against
            // object id 0.
            long userID = 0;

            if ( items != null )
            {
                // nur der erste Treffer wird verwendet
                for ( int i = 0, len = items.length; i < len; i += 1 )
                {
                    // Attribute 0 is ID, the only attribute requested. Double quotes are removed
                    // with strReplace before parsing, so a value of "4711" with quotes becomes
                    // 4711. A non-numeric value throws NumberFormatException, which the catch
                    // below prints, and the transaction is then aborted.
                    userID = new Long( su.strReplace( items[i].getAttributes()[0], "\"", "" ) ).longValue();
                    break;
                }
            }

            // WsGetAssociatedGroupsOfDirectoryObject
            WsGetAssociatedGroupsOfDirectoryObject ws = new WsGetAssociatedGroupsOfDirectoryObject( loginResponseBean, transactionId, psrModule );
            // The lookup bean identifies the user by the id found above plus its class name. A
            // fresh bean and service object are built for each of the three queries.
            ObjectLookupBean myUser = new ObjectLookupBean();
            myUser.setObjectId( userID );
            myUser.setClassName( "DirectoryUserObject" );
            ws.setDirectoryObject( myUser );
            // The output labels depth 1 with unique false as the direct groups.
            ws.setDepth( 1 );
            ws.setUnique( false );
            // The printing loops read indexes 0, 1 and 2 and rely on this order: ID, NAME, DEPTH.
            ws.setAttributeNames( new String[] {
                "ID",
                "NAME",
                "DEPTH"
            } );

            itemsResponseBean = ws.doWs();

            // Response auf Fehler pruefen
            checkResponseError( itemsResponseBean );

            items = itemsResponseBean.getItems();
            System.err.println( "Direct Groups : " );
            if ( items != null )
            {
                for ( int i = 0, len = items.length; i < len; i += 1 )
                {
                    // Each attribute value is printed with its double quotes removed.
                    System.err.println( "ID : " + su.strReplace( items[i].getAttributes()[0], "\"", "" ) );
                    System.err.println( "NAME : " + su.strReplace( items[i].getAttributes()[1], "\"", "" ) );
                    System.err.println( "DEPTH : " + su.strReplace( items[i].getAttributes()[2], "\"", "" ) );
                }
            }

// Zweiter Test
            ws = new WsGetAssociatedGroupsOfDirectoryObject( loginResponseBean, transactionId, psrModule );
            myUser = new ObjectLookupBean();
            myUser.setObjectId( userID );
            myUser.setClassName( "DirectoryUserObject" );
            ws.setDirectoryObject( myUser );
            // The output labels depth 0 with unique false as all groups, duplicates included.
            ws.setDepth( 0 );
            ws.setUnique( false );
            ws.setAttributeNames( new String[] {
                "ID",
                "NAME",
                "DEPTH"
            } );

            itemsResponseBean = ws.doWs();

            // Response auf Fehler pruefen
            checkResponseError( itemsResponseBean );

            items = itemsResponseBean.getItems();
            System.err.println( "All Groups (incl. dublicate Groups): " );
            if ( items != null )
            {
                for ( int i = 0, len = items.length; i < len; i += 1 )
                {
                    System.err.println( "ID : " + su.strReplace( items[i].getAttributes()[0], "\"", "" ) );
                    System.err.println( "NAME : " + su.strReplace( items[i].getAttributes()[1], "\"", "" ) );
                    System.err.println( "DEPTH : " + su.strReplace( items[i].getAttributes()[2], "\"", "" ) );
                }
            }

// Dritter Test

            ws = new WsGetAssociatedGroupsOfDirectoryObject( loginResponseBean, transactionId, psrModule );
            myUser = new ObjectLookupBean();
            myUser.setObjectId( userID );
            myUser.setClassName( "DirectoryUserObject" );
            ws.setDirectoryObject( myUser );
            ws.setDepth( 0 );
            // Same as the second query except unique is true, which the output labels as all
            // groups without duplicates.
            ws.setUnique( true );
            ws.setAttributeNames( new String[] {
                "ID",
                "NAME",
                "DEPTH"
            } );

            itemsResponseBean = ws.doWs();

            // Response auf Fehler pruefen
            checkResponseError( itemsResponseBean );

            items = itemsResponseBean.getItems();
            System.err.println( "All Groups (no dublicate Groups): " );
            if ( items != null )
            {
                for ( int i = 0, len = items.length; i < len; i += 1 )
                {
                    System.err.println( "ID : " + su.strReplace( items[i].getAttributes()[0], "\"", "" ) );
                    System.err.println( "NAME : " + su.strReplace( items[i].getAttributes()[1], "\"", "" ) );
                    System.err.println( "DEPTH : " + su.strReplace( items[i].getAttributes()[2], "\"", "" ) );
                }
            }
            // Ende Test

            // WsEndTransaction
            wsEndTransaction = new WsEndTransaction( loginResponseBean, transactionId, psrModule );
            wsEndTransaction.doWs();

            // Response auf Fehler pruefen
            checkResponseError( beginResponse );

            // Clearing the id marks the transaction as closed, so the finally block does not abort
            // it.
            transactionId = null;
        }
        catch ( Exception e )
        {
            // Exceptions are printed and not rethrown. If one occurs after begin, transactionId is
            // still set, so the finally block aborts the transaction.
            e.printStackTrace( System.err );
        }
        finally
        {
            // Null here means either begin never returned an id or the transaction was ended
            // normally.
            if ( transactionId != null )
            {
                System.err.println( "\n\n ------- Transaction ABORT ----------\n\n" );
                WsAbortTransaction wsAbortTransaction = new WsAbortTransaction( loginResponseBean, transactionId, psrModule );
                // An exception from the abort call is not caught here and propagates out of test
                // to main.
                wsAbortTransaction.doWs();
                transactionId = null;
            }
        }
    }

    /**
     * main-Methode fuer Test
     * @param	args	UserName, PassWord
     */
    public static void main(String[] args)
    {
        // With fewer than two arguments the constructor would fail on args[1], so only the usage
        // text is printed.
        if ( args.length < 2 )
        {
            System.err.println( "Usage: TestGetAssociatedGroupsOfDirectoryObject <UserName> <PassWord>" );
        }
        else
        {
            try
            {
                TestGetAssociatedGroupsOfDirectoryObject test = new TestGetAssociatedGroupsOfDirectoryObject( args );
                LoginResponseBean loginResponseBean = test.runLogin( test.getUserName(), test.getPassWord() );

                // test runs only when the login reports a connection; otherwise only the closing
                // message is printed.
                if ( loginResponseBean.getConnected() )
                {
                    test.test( loginResponseBean );
                }
            }
            catch ( Throwable e )
            {
                // Catching Throwable covers failures from login, from test and from the abort
                // inside test, so the closing line still prints.
                e.printStackTrace( System.err );
            }
            System.err.println( "ende test" );
        }
    }

}
