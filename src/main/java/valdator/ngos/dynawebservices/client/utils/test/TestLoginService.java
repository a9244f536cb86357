/*
 * Logs in once with the command-line credentials and then calls isConnected twenty thousand times,
 * printing the counter and each reply to standard error. Each pass uses a new DynaWebservicesCall
 * and a session id built from the loop counter rather than the id from the login result.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.GetTextRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedResponseBean;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;

public class TestLoginService extends TestBaseClass {
	
	public TestLoginService(final String[] args) {
		setUserName(args[0]);
		setPassWord(args[1]);
	}	
	
	public void test() throws DynaWebservicesException, MetaDbException {
		
		final StringUtils su = new StringUtils();
		
		String transactionId = null;
		@SuppressWarnings("unused")
		WsBeginTransaction wsBeginTransaction = null;	
		
		try {			
			// The login runs once before the loop; its connected flag is read on every pass, but
			// nothing in the loop changes it.
			final LoginResponseBean loginResponseBean = runLogin(getUserName(), getPassWord());
			
			for (int i = 0; i < 20000; i++) {
				
				System.err.println("Login: " + i + "....");
				
				if (loginResponseBean.getConnected()) {

					// ============================================================================
					
					final DynaWebservicesCall call = new DynaWebservicesCall();

					// For i = 7 this gives WsSessionId_7; the id has no link to the session id in
					// loginResponseBean.
					final String wsSessionId = "WsSessionId_" + i;

					final GetTextRequestBean requestBean = new GetTextRequestBean();
					requestBean.setTextKeys(new String[]{"hugo"});
	
					final IsConnectedRequestBean requestBean1 = new IsConnectedRequestBean();
					final IsConnectedResponseBean respBean1 = call.isConnected(wsSessionId, requestBean1);

					System.err.println("IsConnected: " + respBean1.getIsConnected());
				}
			}
		}
		catch (final Exception e) {
			// The first exception ends the whole loop at that pass; it is printed, not rethrown.
			e.printStackTrace(System.err);
		}
	}
	
	public static void main(final String[] args) {
		
		if (args.length<2)
			System.err.println("Usage: TestLoginService <UserName> <PassWord>");
		else {
			try {
				final TestLoginService test = new TestLoginService(args);
				// Unlike the other tests, login happens inside test, so main only builds the
				// instance and calls it.
				test.test();
			}
			catch (final Throwable e) {
				e.printStackTrace(System.err);
			}				
			System.err.println("ende test");			
		}
	}
}
