/*
 * Stress-tests the search web service: runTest opens one transaction, runs the same search 200
 * times inside it, then ends the transaction. Failures inside the try are printed rather than
 * rethrown, and the finally block aborts any transaction not yet ended and logs the session out.
 * main checks the argument count, logs in through the inherited runLogin, and runs the test only
 * when the session is connected.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.client.utils.login.WsLogout;
import valdator.ngos.dynawebservices.client.utils.search.WsSearch;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

public class TestWsSearch extends TestBaseClass {

	/**
	 * Takes the user name and password from the first two arguments; main only calls this once at
	 * least three arguments are present.
	 */
	public TestWsSearch(String[] args) {
		this.setUserName(args[0]);
		this.setPassWord(args[1]);
	}

	public void runTest(LoginResponseBean loginResponseBean, String query) throws DynaWebservicesException, MetaDbException {

		StringUtils stringUtils = new StringUtils();

		String transactionId = null;

		//### Creates the metaDbEnvironment
		MetaDbEnvironment mdbEnv = new MetaDbEnvironment();

		// The login's session id is handed to the MetaDb environment; this setup runs before the
		// try, so a failure here leaves the method without the logout in finally.
		String wsSessionId = loginResponseBean.getWsSessionId();
		mdbEnv.setParameter("wsSessionId", wsSessionId);

		//### Creates the MetaDb Object
		MetaDb metaDb = MetaDb.getInstance(mdbEnv);
		try {
			WsBeginTransaction wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
			wsBeginTransaction.setTransactionTimeout(30);
			TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
			this.checkResponseError(beginResponse);

			// Every search in the loop reuses this one transaction id.
			transactionId = beginResponse.getTransactionId();

			// Each pass builds a fresh WsSearch with the same settings: the first 100 items from
			// offset 0 under the root path, returning only the ID attribute.
			for (int k1 = 0; k1 < 200; k1++) {

				System.err.println("Starting testloop: " + k1);

				WsSearch wss = new WsSearch(loginResponseBean, transactionId, metaDb);

				//Set values					
				wss.setQuery(query);

				wss.setItemsPerRequest(100);
				wss.setStartItem(0);
				wss.setStartPath("/");
				wss.setAttributes(new String[] {"ID"});

				SearchResponseBean searchResponseBean = wss.doWs();
				this.checkResponseError(searchResponseBean);

				System.err.println("Number of Items: " + searchResponseBean.getResultCount());

				searchResponseBean.getItems();

			}

			if (transactionId != null) {
				WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
				TransactionResponseBean responseEnd = wsEndTransaction.doWs();
				this.checkResponseError(responseEnd);
				// Clearing the id marks the transaction as ended so the finally block skips the
				// abort; if anything above throws, the id stays set and the transaction is aborted
				// instead.
				transactionId = null;
			}

		} catch (Exception e) {
			//Fehler wird gefangen, aber nur zu Info-Zwecken ausgegeben.
			e.printStackTrace(System.err);
			System.err.println("Aborted: Message : " + e.getMessage());
		} catch (Throwable ta) {
			ta.printStackTrace(System.err);
		} finally {
			if (transactionId != null) {
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
				TransactionResponseBean responseAbort = wsAbortTransaction.doWs();
				transactionId = null;
			}
			// Logout runs after success and after a caught failure, since neither catch block
			// rethrows.
			WsLogout wsLogout = new WsLogout(loginResponseBean, metaDb);
			wsLogout.doWs();
		}

	}

	public static void main(String args[]) {
		if (args.length < 3) {
			System.err.println("Usage: TestWsSearch <UserName> <PassWord> <query>");
		} else {
			try {
				TestWsSearch test = new TestWsSearch(args);
				LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
				// A login that is not connected ends the run without any search; the finish
				// message below prints either way.
				if (loginResponseBean.getConnected()) {
					test.runTest(loginResponseBean, args[2]);
				}
			} catch (Throwable e) {
				e.printStackTrace(System.err);
			}
			System.err.println("test finished");
		}
	}

}
