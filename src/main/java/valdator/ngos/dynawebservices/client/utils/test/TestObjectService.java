/*
 * Reads class metadata from the service inside one transaction and prints it to standard error:
 * all attributes of the mail object class, its effective attributes, and the names of all
 * installed class objects. main logs in with the command-line credentials and calls test only if
 * the login reports a connection. test binds a MetaDb to the login's session id, opens a
 * transaction, and passes the same login, transaction id and MetaDb to each query wrapper before
 * ending the transaction. If anything throws while the id is still set, the finally block aborts
 * the transaction.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.object.ClassObjectResponseBean;
import valdator.ngos.dynawebservices.client.beans.object.ObjectResponseBean;
import valdator.ngos.dynawebservices.client.utils.object.WsObjectGetAllAttributes;
import valdator.ngos.dynawebservices.client.utils.object.WsObjectGetAllClassObjects;
import valdator.ngos.dynawebservices.client.utils.object.WsObjectGetEffectiveAttributes;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestObjectService extends TestBaseClass {

	public TestObjectService(final String[] args) {
		setUserName(args[0]);
		setPassWord(args[1]);
	}

	public void test(final LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

		final StringUtils su = new StringUtils();

		String transactionId = null;
		WsBeginTransaction wsBeginTransaction = null;

		// ============================================================================
		// MetaDb an die Session des Webservice-Logins binden
		final MetaDbEnvironment mdbEnv = new MetaDbEnvironment();

		final String wsSessionId = loginResponseBean.getWsSessionId();
		mdbEnv.setParameter("wsSessionId", wsSessionId);
		// All wrappers below take this MetaDb, so it has to carry the login's session id.
		final MetaDb metaDb = MetaDb.getInstance(mdbEnv);
		// ============================================================================

		try {
			wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
			final int transactionTimeout = 30;
			wsBeginTransaction.setTransactionTimeout(transactionTimeout);
			final TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
			checkResponseError(beginResponse);
			// transactionId is non-null from here until the end call succeeds; the finally block
			// aborts only within that window.
			transactionId = beginResponse.getTransactionId();

			// ===============================================================================

			// Werte alle Attribute von einem ClassNamen aus = ObjektTyp
			WsObjectGetAllAttributes wso = new WsObjectGetAllAttributes(loginResponseBean, transactionId, metaDb);
			// Lower-case class name here and upper-case MAILOBJECT in the effective-attribute
			// query; each is passed as written.
			wso.setClassname("mailobject");
			ObjectResponseBean responseBean = wso.doWs();
			checkResponseError(responseBean);

			String sName[] = responseBean.getAttributeNames();
			System.err.println("Alle Attribute von : MAILOBJECT");
			if(sName != null) {
				int len = sName.length;
				for (int i=0;i<len;i++) {
					// Names and datatypes are read as parallel arrays, so getAttributeDatatypes
					// must have an entry at every name index; otherwise an
					// ArrayIndexOutOfBoundsException reaches the catch block and the abort path.
					System.err.println("Name : " + sName[i] + ", " + responseBean.getAttributeDatatypes()[i]);
				}
			}

			// ============ Effective Attribute ===============================================================

			System.err.println("\n\n\n\nEffective Attribute von : MAILOBJECT");
			// A separate wrapper that returns the same ObjectResponseBean type, so its printing
			// loop has the same shape as the one above.
			WsObjectGetEffectiveAttributes wsoe = new WsObjectGetEffectiveAttributes(loginResponseBean, transactionId, metaDb);
			wsoe.setClassname("MAILOBJECT");
			ObjectResponseBean responseBeanE = wsoe.doWs();
			checkResponseError(responseBeanE);

			String sNameE[] = responseBeanE.getAttributeNames();
			if(sNameE != null) {
				int len = sNameE.length;
				for (int i=0;i<len;i++) {
					System.err.println("Name : " + sNameE[i] + ", " + responseBeanE.getAttributeDatatypes()[i]);
				}
			}

			// ===========Alle ClassObjects============================================

			System.err.println("\n\n\n\nHole alle installierten ClassObjects");
			// Needs no settings beyond the shared login, transaction id and MetaDb.
			WsObjectGetAllClassObjects wsgaco = new WsObjectGetAllClassObjects(loginResponseBean, transactionId, metaDb);
			ClassObjectResponseBean responseBeanGACO = wsgaco.doWs();
			checkResponseError(responseBeanGACO);

			String allClassNames[] = responseBeanGACO.getAllClassObjectNames();
			if(allClassNames != null) {
				final int len = allClassNames.length;
				for (int i=0;i<len;i++) {
					System.err.println("ClassName : " + allClassNames[i]);
				}
			}

			// ============================================================================

			final WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			// Clearing the id after the end call keeps the finally block from aborting a
			// transaction that has already ended.
			transactionId = null;
		} catch (final Exception e) {
			// The exception is printed and swallowed; the finally block then decides on the abort
			// from transactionId alone.
			e.printStackTrace(System.err);
		} finally {
			// ---- Nur im Fehlerfalle
			if (transactionId != null) { 
				// Wenus die Transaction Id ungleich null ist, dann haben wir noch eine
				// Transaktion offen
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				final WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
				// Exceptions from the abort are not caught here and reach main's Throwable
				// handler.
				wsAbortTransaction.doWs();
				transactionId = null;
			}
			// ---- Nur im Fehlerfalle
		}
	}
	
	public static void main(final String[] args) {

		if (args.length < 2)
			System.err.println("Usage: TestObjectService <UserName> <PassWord>");
		else {
			try {
				final TestObjectService test = new TestObjectService(args);
				final LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
				// Without a connected login, test is skipped and only ende test is printed.
				if (loginResponseBean.getConnected()) {
					test.test(loginResponseBean);
				}
			} catch (final Throwable e) {
				e.printStackTrace(System.err);
			}
			System.err.println("ende test");
		}
	}
}
