/*
 * Command-line test that, inside one transaction, creates a folder under the root with a
 * description, reads that description back, clears it with an update, and reads it again. Each
 * service result goes through checkResponseError, so an error key ends the run in the catch block.
 * One ObjectLookupBean, identified by the new id and class name, serves as the target of both
 * reads and the update. No call ever ends the transaction, so finally aborts it whenever one was
 * opened, after success as well as failure.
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
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsUpdateObject;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsAttributes;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;

public class TestCreateAndUpdateObject extends TestBaseClass {

	
	public TestCreateAndUpdateObject(String[] args) {
		// Only the first two arguments are used; main checks for at least two.
		setUserName(args[0]);
		setPassWord(args[1]);
	}
	public void test(LoginResponseBean loginResponseBean) throws DynaWebservicesException, MetaDbException {

		StringUtils su = new StringUtils();
		
		String transactionId = null;		
		WsBeginTransaction wsBeginTransaction = null;
		
		
		
		MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
		
		String wsSessionId = loginResponseBean.getWsSessionId();
		
		mdbEnv.setParameter("wsSessionId", wsSessionId);
		MetaDb metaDb = MetaDb.getInstance(mdbEnv);
		
		
		try {
		    
		    wsBeginTransaction = new WsBeginTransaction(loginResponseBean, metaDb);
		    int transactionTimeout = 30;    // 30 sec.
		    wsBeginTransaction.setTransactionTimeout(transactionTimeout);
		    TransactionResponseBean beginResponse = wsBeginTransaction.doWs();
		    // A failed begin returns null, so this check throws NullPointerException, which the
		    // catch below prints; no transaction is then aborted.
		    checkResponseError(beginResponse);
		    
			transactionId = beginResponse.getTransactionId();
			
			WsCreateObject ws = new WsCreateObject(loginResponseBean, transactionId, metaDb);  
			ws.setClassName("FolderObject");
			ws.setName("MeinTestFolderCreateAndUpdate");
			ObjectLookupBean destinationFolder = new ObjectLookupBean();
			// The root path "/" is the parent of the new folder.
			destinationFolder.setFullPath("/");
			ws.setDestinationFolder(destinationFolder);
			ws.setDescription("Meine Description");
			ParseXMLResponseBean responseBean = ws.doWs();
			
			
			checkResponseError(responseBean);
						
			String[] folderId = responseBean.getReturnValues();
			Long fId = null;               
			// The first return value carries the new id, with quotes stripped, so "\"42\"" becomes
			// 42.
			if (folderId != null) {
				fId = new Long(su.strReplace(folderId[0], "\"", ""));
			}
			System.err.println("Folder has been created with Id :" + fId);
			
			
			// read the description of the new folder
			WsGetItemsAttributes wsA =new WsGetItemsAttributes(loginResponseBean, transactionId, metaDb);
			
			// The folder is looked up by id and class name; this same bean is reused for the
			// update and the second read.
			ObjectLookupBean folder = new ObjectLookupBean();
			folder.setObjectId(fId);
			folder.setClassName("FolderObject");
			wsA.addObject(folder);
			// Only one attribute is requested, so getAttributes()[0] below is the description of
			// each item.
			wsA.addAttribute("DESCRIPTION");
			
			ItemsResponseBean responseBeanA = wsA.doWs();
			checkResponseError(responseBeanA);

			ItemBean[] items = responseBeanA.getItems();
			if (items != null) {
				int len = items.length;
				for ( int i = 0; i < len; i++) {
					System.err.println("\n\n");
					System.err.println("Description : " + su.strReplace(items[i].getAttributes()[0], "\"", ""));
					System.err.println("\n\n");
			        
			    }
			}	
			
			WsUpdateObject wsU = new WsUpdateObject(loginResponseBean, transactionId, metaDb);  
			// addAttribute rejects only null, so the empty string is kept and doWs sends an empty
			// DESCRIPTION element to clear the value.
			wsU.addAttribute("DESCRIPTION","");
			wsU.setObject(folder);
			responseBean = wsU.doWs();
			checkResponseError(responseBean);			
			
			
			// A fresh reader is built for the second read, reusing the same folder lookup bean.
			wsA =new WsGetItemsAttributes(loginResponseBean, transactionId, metaDb);
			wsA.addObject(folder);
			
			wsA.addAttribute("DESCRIPTION");
			responseBeanA = wsA.doWs();
			checkResponseError(responseBeanA);


			items = responseBeanA.getItems();
			if (items != null) {
				int len = items.length;
				for ( int i = 0; i < len; i++) {
					System.err.println("\n\n");
					String description = items[i].getAttributes()[0];
					// After clearing, the value may come back as null or as the text "null"; both
					// are shown as empty.
					if (description == null || description.equals("null")) {
						description = "";
					} else {
						description = su.strReplace(items[i].getAttributes()[0], "\"", "");
					}
					System.err.println("Description : " + description);
					
					System.err.println("\n\n");
			        
			    }
			}
			
		} catch (java.lang.Exception e) {			        	
        	// The stack trace is printed and the method returns, but finally still runs and aborts
        	// any open transaction.
        	e.printStackTrace(System.err);
        	return;
		} finally {                            
			// Reached after a successful run too, since no call ends the transaction.
			if (transactionId != null) {
				System.err.println("\n\n ------- Transaction ABORT ----------\n\n");
				
				WsAbortTransaction wsAbortTransaction = new WsAbortTransaction(loginResponseBean, transactionId, metaDb);     // Abort  Transaction 
				wsAbortTransaction.doWs();
								
				transactionId = null;					
			}
		}
	}
	
	public static void main(String[] args) {
		
		// Fewer than two arguments prints the usage line instead of running.
		if (args.length < 2) {
			System.err.println("Usage: TestCreateAndUpdateObject <UserName> <PassWord>");
		} else {
		
        	try {
        		TestCreateAndUpdateObject test = new TestCreateAndUpdateObject(args);
        		LoginResponseBean loginResponseBean = test.runLogin(test.getUserName(), test.getPassWord());
        		
        		// The test runs only on a connected session; otherwise only the closing message is
        		// printed.
        		if (loginResponseBean.getConnected()) {
        			test.test(loginResponseBean);			
        		}		
        	} catch (java.lang.Throwable e) {
        		e.printStackTrace(System.err);
        	}
        	System.err.println("ende test");
		}

	}

}
