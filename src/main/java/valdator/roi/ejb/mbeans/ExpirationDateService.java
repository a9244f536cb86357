/*
 * Deletes global objects whose expiration date has passed. The first instance that reaches
 * getInstance() becomes the shared instance, and run() always forwards to it, so every run uses
 * that instance's session. Each run returns at once until autoupdate has finished, and while
 * import mode is on. Otherwise it connects as the configured system user, searches for expired
 * global objects and deletes each one in its own transaction. One failed deletion is printed, and
 * the remaining objects are still processed.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.search.SearchClass;

import java.util.Date;

public class ExpirationDateService implements ExpirationDateServiceMBean
{

	/**
	 * Created lazily by connect() and reused by later runs. It stays null while connecting fails.
	 */
	private SessionController sessionController = null;

	public ExpirationDateService() {
		super();
	}

	/**
	 * Set to the first instance that calls getInstance(). Later instances forward their work to it
	 * instead of using their own session.
	 */
	private static ExpirationDateService instance = null;

	public void start()
	{

		System.err.println("---------- Starting Expiration Date Service -----------");

		getInstance();

		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile("Starting expiration date service...\n\n", "");
	}

	public void stop()
	{

		System.err.println("---------- Stopping Expiration Date Service -----------");

	}

	private void connect() throws Exception
	{
		// On the first call, or after a failed connect, a new session is built for the system
		// user. An existing session is only refreshed through reconnectIfNeeded().
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				CredentialObject credential = new CredentialObject();

				RoiProperties rp = new RoiProperties();

				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("ExpirationDateService");

				sessionController = SessionController.connect(credential);

			}
			catch (Exception e)
			{
				// The exception is swallowed and the controller is left null, so the next call to
				// connect() tries a fresh connect.
				sessionController = null;
			}

		}
		else
		{
			sessionController.reconnectIfNeeded();
		}
	}

	public void run()
	{
		getInstance();

		instance.runInternal();
	}

	private void runInternal()
	{
		// Nothing is deleted on a call that returns here.
		if (!ServiceUtils.autoupdateFinished())
			return;

		if (SessionController.getImportMode()) {
			return;
		}

		System.err.println("**************************************************");
		System.err.println("ExpirationAgent: Timer has been called");
		System.err.println("**************************************************");

		RoiTransactionHandler rth = null;

		try
		{
			connect();

			SuperObjectClientBean[] soArr = null;

			// find all objects whose expiration date lies between one day after the epoch and now
			SearchClass sc = new SearchClass(sessionController);
			sc.setBindOn();
			// the trashed objects too (DELETOR set), whose expiration date the trash sets
			sc.setWithDeletor(false);
			sc.setClassname(new String[]
				{
					GlobalObjectClientBean.CLASS_NAME
				});
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day after the epoch, which still fits in an
			// int. The false flags are passed the same way to both range bounds.
			sc.setAttributeGREATER_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(24 * 60 * 60 * 1000), false);
			sc.setAttributeLESS_THAN(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(), false);
			sc.setSearchClauseAND();
			sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "ExpirationDateTimerTask.run");

			try
			{
				System.err.println("ExpirationDate SQL: " + sc.getSQL());

				// The count only limits the loop. If next() returns false, the loop ends early.
				int len = sc.getSelectCounter();
				for (int i = 0; i < len; i++) {
					try
					{
						// Each object gets its own transaction with the delete timeout, so a
						// failure aborts only that object's deletion.
						rth = new RoiTransactionHandler(TransactionProperties.getDeleteTransactionTimeout());
						rth.begin();

						boolean hasMore = sc.next();
						if (!hasMore)
							break;

						GlobalObjectClientBean globalObject = (GlobalObjectClientBean) sc.getItem();

						System.err.println(globalObject.getName() + ", " + globalObject.getId() + ": " + "has expired, delete it");

						SuperObjectClientBeanDefinition def = globalObject.getNewDefinition(sessionController);
						def.setSystemOption("deleteAllReferencesFromThisObject", "");
						globalObject.delete(def);

						sessionController.reconnectIfNeeded();

						rth.end();
						// Clearing the handler after end() means the finally block aborts only
						// transactions that never reached end().
						rth = null;

					}
					catch (Exception e)
					{
						e.printStackTrace(System.err);
					}
					finally {
						if (rth != null) {
							try
							{
								rth.abort();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
			finally {
				// Runs even when the loop throws, so the search is always closed.
				sc.closeSearch();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	/**
	 * The first caller stores itself; every later caller gets that first instance back, not
	 * itself.
	 */
	private ExpirationDateService getInstance()
	{
		if (instance == null)
		{
			instance = this;
		}
		return instance;
	}

}
