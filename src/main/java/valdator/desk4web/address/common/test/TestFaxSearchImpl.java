/*
 * Test driver for the mail and fax searches, printing each result row as "index: col0 col1
 * <col2>". testMail calls MailSearchObjectImpl.getMailAddresses. test calls
 * FaxSearchImpl.getFaxNumbers and then FaxSearchObjectImpl.getFaxNumbers, each with its own query.
 * main connects with a fixed user name and password and runs test only.
 */
package valdator.desk4web.address.common.test;

import valdator.desk4web.address.common.FaxSearchImpl;
import valdator.desk4web.address.common.FaxSearchObjectImpl;
import valdator.desk4web.address.common.MailSearchObjectImpl;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

public class TestFaxSearchImpl {

    private SessionController sessionController = null;

    public TestFaxSearchImpl(SessionController sessionController) {
   	  this.sessionController = sessionController;
    }

    public void testMail() throws Exception {
    	MailSearchObjectImpl mailSearchObjectImpl = new MailSearchObjectImpl();
    	// The query holds no space, so the mail search treats it as one token matched against both
    	// mail address and name.
    	ArrayList al1 = mailSearchObjectImpl.getMailAddresses(sessionController, "example");
    	printList(al1);    	
    }
    
    public void test() throws Exception
    {
        FaxSearchImpl faxSearchImpl = new FaxSearchImpl();        
        ArrayList al = faxSearchImpl.getFaxNumbers(sessionController, "mustermann");
        printList(al);
        
        FaxSearchObjectImpl faxSearchObjectImpl = new FaxSearchObjectImpl();        
        ArrayList al1 = faxSearchObjectImpl.getFaxNumbers(sessionController, "0");
        printList(al1);
        
    }

    /**
     * Needs a non-null list whose rows each hold at least three AttributeValue entries. A null
     * list throws NullPointerException and a shorter row throws IndexOutOfBoundsException. For
     * mail results column 0 is the replaced null value, column 1 the name and column 2 the
     * address.
     */
    private void printList(ArrayList al) throws Exception {
    	int count = al.size();
        
        String [] sArr = null;
        
        if (count > 0) {
        	
        	for (int i=0; i<count; i++) {
        		String str = "";
        		ArrayList alRow = (ArrayList) al.get(i);
        		int countRow = alRow.size();

        		AttributeValue av = (AttributeValue) alRow.get(0);
        		str += av.getString();
        		str += " ";
        		av = (AttributeValue) alRow.get(1);
        		str += av.getString();
        		str += " <";
        		av = (AttributeValue) alRow.get(2);
        		str += av.getString();
        		str += ">";
        		System.err.println("" + i + ": " + str);
        		        		
        	}	
        }                
    }
    
    /**
     * Any exception is printed rather than rethrown, and the session is disconnected in finally
     * once connect has returned one.
     */
    public static void main(String[] args) {
        System.err.println("Hallo");
        SessionController sessionController = null;
        try {
            RoiProperties rp = new RoiProperties();            
            CredentialObject credential = new CredentialObject();
            credential.setUserName("testuser");
            credential.setPassWord("PASSWORD_PLACEHOLDER");
            credential.setModulInfo("TestMailAddressSelect");
            sessionController = SessionController.connect(credential);

            TestFaxSearchImpl test = new TestFaxSearchImpl(sessionController);
            test.test();
        }
        catch (Exception e) {
          e.printStackTrace(System.err);
        }
        finally {
            if (sessionController != null) {
                try {
                  sessionController.disconnect();
                }catch (Exception e) {}
            }
        }
        System.err.println("Ende Programm");
    }
}
