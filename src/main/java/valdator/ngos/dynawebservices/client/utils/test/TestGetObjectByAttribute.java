/*
 * Runs a fixed series of attribute searches against the web service inside one transaction and
 * prints every hit to standard error. main logs in with the two command-line arguments and calls
 * test only when the login reports a connection. test binds a MetaDb to the login's session id and
 * opens a transaction. It then hands that login, transaction id and MetaDb to every
 * WsGetObjectByAttribute call before ending the transaction. The user ID found by the first search
 * feeds the later e-mail profile lookup, so the searches must keep this order, and the finally
 * block aborts the transaction if anything throws while its id is still set.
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
import valdator.ngos.dynawebservices.client.utils.items.WsGetObjectByAttribute;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

/**
 * Inherits runLogin, checkResponseError and the credential accessors from TestBaseClass; this
 * class adds only the credentials and the search sequence.
 */
public class TestGetObjectByAttribute extends TestBaseClass {

	/**
	 * Expects user name then password; main checks for at least two arguments first, because a
	 * shorter array throws ArrayIndexOutOfBoundsException here.
	 */
	public TestGetObjectByAttribute(final String[] args) {
		setUserName(args[0]);
		setPassWord(args[1]);
	}

	/**
	 * Everything thrown inside the try block is caught and printed, so only the MetaDb setup
	 * before it and the abort call in finally can throw out of this method.
	 */
	public void test(final LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

		final StringUtils su = new StringUtils();

		String transactionId = null;
		WsBeginTransaction wsBeginTransaction = null;

		// ============================================================================
		// MetaDb an die Session des Webservice-Logins binden
		final MetaDbEnvironment mdbEnv = new MetaDbEnvironment();

		// Every web-service wrapper below receives this MetaDb, so it has to be bound to the same
		// session id that the login returned.
		final String wsSessionId = loginResponseBean.getWsSessionId();
		mdbEnv.setParameter("wsSessionId", wsSessionId);
		final MetaDb metaDb = MetaDb.getInstance(mdbEnv);
		// ============================================================================

		try {
			wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
			final int transactionTimeout = 30;
			wsBeginTransaction.setTransactionTimeout(transactionTimeout);
			final TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
			checkResponseError(beginResponse);
			// From here on transactionId is non-null, and that alone tells the finally block to
			// abort; a failure before this line leaves nothing to abort.
			transactionId = beginResponse.getTransactionId();

			// ===============================================================================

			WsGetObjectByAttribute wsgoba = null;
			ItemsResponseBean itemsResponseBean = null;
			ItemBean[] items = null;

			// Besimmte Suche nach User...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Each search builds a fresh WsGetObjectByAttribute on the same transaction id, so
			// settings from one search never carry over to the next.
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemo_gl");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);

			wsgoba.setObjectClassName("DirectoryUserObject");
			// The loop below reads values by position in this order: index 0 is ID, 1 is NAME, 2
			// is ANYPATH.
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			// Stays 0 if the search returns no items; with several items the last one's ID wins.
			// This value keys the e-mail profile lookup further down.
			long userID = 0;

			items = itemsResponseBean.getItems();
			// A null item array skips printing; the loop does not check the length of
			// getAttributes, so each item must carry all three requested values.
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					// Parses the strReplace result as a long, so text 1234 gives 1234; a
					// non-numeric value throws NumberFormatException, which reaches the catch
					// block and, since the transaction is open, the abort in finally.
					userID = new Long(su.strReplace(items[i].getAttributes()[0],"\"","")).longValue();
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}

			// Besimmte Suche nach User...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Same user lookup by UNIQUENAME with the value in upper case; ignore-case is false,
			// so the value is sent with its case as written. userID is not updated by this search.
			wsgoba.setAttributeName("UNIQUENAME");
			wsgoba.setAttributeValue("D4WDEMO_GL");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);

			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}

			// Besimmte Suche nach GRUPPE...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Same exact-name search shape, aimed at DirectoryGroupObject; the result is only
			// printed.
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("d4wdemoDevelopment");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);

			wsgoba.setObjectClassName("DirectoryGroupObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}

			// Suche nach EMAIL...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Builds an object reference from the first search's userID, e.g. userID 1234 gives
			// object id 1234 with class EmailUserProfileObject.
			final ObjectLookupBean myUser = new ObjectLookupBean();
			myUser.setObjectId(userID);
			myUser.setClassName("EmailUserProfileObject");
			wsgoba.setAttributeName("DIRECTORYUSEROBJECT");
			wsgoba.setAttributeValueObjectLookupBean(myUser); // Muss derselben User sein.
			wsgoba.setOperator("=");
			// The value here is the object reference set above rather than a string, and the data
			// type is 4 instead of the 0 the name searches use.
			wsgoba.setAttributeValueDataType(4);
			wsgoba.setIgnoreCase(false);

			wsgoba.setObjectClassName("EmailUserProfileObject");
			// Only two columns are requested, so the loop reads indexes 0 and 1 only.
			wsgoba.setAttributeNames(new String[] {"ID","EMAILADDRESS"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("EMAIL : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
				}
			}

			// Besimmte Suche nach Custom ACL...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Exact-name search on CustomAclObject, printed with the same three columns.
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("ACLd4wdemoDevelopment");
			wsgoba.setOperator("=");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);

			wsgoba.setObjectClassName("CustomAclObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}

			// Suche nach allen Usern...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Only the attribute name is set: no value, operator, data type or ignore-case flag,
			// unlike the exact searches; the printed header labels the result as all users.
			wsgoba.setAttributeName("NAME");

			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle User : ");
			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}
			else {
				// Printed only when getItems returns null.
				System.err.println("    Keine User gefunden");
			}

			// Suche nach allen Gruppen...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Same name-only setup as the all-users search, on DirectoryGroupObject.
			wsgoba.setAttributeName("NAME");

			wsgoba.setObjectClassName("DirectoryGroupObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle Gruppen : ");
			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}
			else {
				System.err.println("    Keine Gruppen gefunden");
			}

			// Suche nach allen ACLS...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			// Same name-only setup, on CustomAclObject.
			wsgoba.setAttributeName("NAME");

			wsgoba.setObjectClassName("CustomAclObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle ACLs : ");
			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}
			else {
				System.err.println("    Keine ACLs gefunden");
			}

			// Suche nach allen SystemACLS...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			wsgoba.setAttributeName("NAME");

			wsgoba.setObjectClassName("SystemAclObject");
			// SystemAclObject is asked for ID and NAME only, so the loop reads two indexes.
			wsgoba.setAttributeNames(new String[] {"ID","NAME"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			System.err.println("Alle System ACLs : ");
			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
				}
			}
			else {
				System.err.println("    Keine System ACLs gefunden");
			}

			// Besimmte Suche nach User...
			wsgoba = new WsGetObjectByAttribute(loginResponseBean, transactionId, metaDb);
			wsgoba.setAttributeName("NAME");
			wsgoba.setAttributeValue("%");
			// Uses the like operator with % as the value; under SQL LIKE rules % matches any
			// sequence of characters.
			wsgoba.setOperator("like");
			wsgoba.setAttributeValueDataType(0);
			wsgoba.setIgnoreCase(false);

			wsgoba.setObjectClassName("DirectoryUserObject");
			wsgoba.setAttributeNames(new String[] {"ID","NAME", "ANYPATH"});

			itemsResponseBean = wsgoba.doWs();
			checkResponseError(itemsResponseBean);

			items = itemsResponseBean.getItems();
			if(items != null) {
				final int len = items.length;
				for (int i=0;i<len;i++) {
					System.err.println("ID : "+su.strReplace(items[i].getAttributes()[0],"\"",""));
					System.err.println("NAME : "+su.strReplace(items[i].getAttributes()[1],"\"",""));
					System.err.println("ANYPATH : "+su.strReplace(items[i].getAttributes()[2],"\"",""));
				}
			}
			// ===============================================================================

			final WsEndTransaction wsEndTransaction = new WsEndTransaction(loginResponseBean, transactionId, metaDb);
			// Ends the transaction with the same id it was opened with.
			wsEndTransaction.doWs();
			checkResponseError(beginResponse);
			// Clearing the id is what keeps the finally block from aborting a transaction that has
			// already ended.
			transactionId = null;

		}
		catch (final Exception e) {
			// Exceptions are printed, not rethrown, so main sees a normal return; if the failure
			// came after begin, transactionId still holds the id.
			e.printStackTrace(System.err);
		}
		finally {
			// ---- Nur im Fehlerfalle
			if (transactionId!=null) {	// Wenus die Transaction Id ungleich null ist, dann haben wir noch eine Transaktion offen
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				// The abort uses the same login, id and MetaDb as the begin call; an exception
				// here is not caught in this method and reaches main's Throwable handler.
				final WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);
				wsAbortTransaction.doWs();
				transactionId = null;
			}
			// ---- Nur im Fehlerfalle
		}
	}

	/**
	 * With fewer than two arguments only the usage text is printed; otherwise any Throwable from
	 * login or test is printed and ende test is still written.
	 */
	public static void main(final String[] args) {

		if (args.length<2)
			System.err.println("Usage: TestGetObjectByAttribute <UserName> <PassWord>");
		else {
			try {
				final TestGetObjectByAttribute test = new TestGetObjectByAttribute(args);
				final LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
				// Without a connected login, test is skipped and only ende test follows.
				if (loginResponseBean.getConnected()) {
					test.test(loginResponseBean);
				}
			}
			catch (final Throwable e) {
				e.printStackTrace(System.err);
			}
			System.err.println("ende test");
		}
	}
}
