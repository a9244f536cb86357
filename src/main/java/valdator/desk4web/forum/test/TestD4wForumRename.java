/*
 * Batch run that loads forum objects by their creation date and appends ".txt" to each name that
 * doesn't already end in it, ignoring case, while keeping the stored update date. A transaction is
 * opened lazily before an object is processed and committed each time the index is a multiple of
 * 1000, with one more commit after the loop. If an exception occurs, the transaction that is still
 * open is aborted in the finally block.
 */
package valdator.desk4web.forum.test;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestD4wForumRename
{

	/**
	 * @param sessionController
	 */
	public TestD4wForumRename(SessionController sessionController)
	{
	}

	public static void main(String[] args)
	{
		RoiTransactionHandler rth = null;
		try
		{

			long time = System.currentTimeMillis();

			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestD4wForumRename");
			SessionController sessionController = SessionController.connect(credential);

			long fromTage = 109;
			long toTage = 0;

			// The day counts are turned into milliseconds with long arithmetic: 109 days gives 109
			// * 86,400,000 = 9,417,600,000 ms, so timeFrom lies 109 days before now and timeTo,
			// with 0 days, is now.
			long timeFrom = time - (fromTage * 60 * 60 * 24 * 1000);
			long timeTo = time - (toTage * 60 * 60 * 24 * 1000);

			System.err.println("timeFrom : (" + timeFrom + ") " + new Date(timeFrom));
			System.err.println("toFrom   : (" + timeTo + ") " + new Date(timeTo));

			// Both conditions use the create date attribute, one bound to timeFrom and one to
			// timeTo, so the result is limited by both ends of the window.
			SuperObjectClientBean[] superObjects =
					sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(D4wForumClientBean.CLASS_NAME),
							new String[]
							{ GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, GlobalObjectClientBean.CREATEDATE_ATTRIBUTE }, new Object[]
							{ new Date(timeFrom), new Date(timeTo) }, new int[]
							{ 3, 1 }, new boolean[]
							{ false, false }, new int[]
							{ 1, 1 }, null, null);

			if (superObjects != null)
			{
				int len = superObjects.length;
				System.err.println("Len : " + len);
				for (int i = 0; i < len; i++)
				{

					// Because a periodic commit sets rth to null, the next object opens a fresh
					// transaction here.
					if (rth == null)
					{
						rth = new RoiTransactionHandler();
						rth.begin();
					}

					// Entries that are null or not forum beans are skipped, but they still count
					// toward the commit interval.
					if (superObjects[i] != null && superObjects[i] instanceof D4wForumClientBean)
					{
						D4wForumClientBean forum = (D4wForumClientBean) superObjects[i];

						String name = forum.getName();
						// The check ignores case, so "Note.TXT" stays as it is while "Note"
						// becomes "Note.txt".
						if (!name.toLowerCase().endsWith(".txt"))
						{
							name = name + ".txt";
							// The definition is fetched before setName and setUpdateDate change
							// the bean, and is then passed to update.
							SuperObjectClientBeanDefinition def = forum.getNewDefinition(sessionController);

							forum.setName(name);
							forum.setUpdateDate(forum.getUpdateDate()); // keep the already existing UpdateDate
							forum.update(def);
						}
					}

					// Commits happen at i = 0, 1000, 2000 and so on; for 2500 objects that makes
					// three commits in the loop and a last one after it for indices 2001 to 2499.
					if (i % 1000 == 0)
					{
						System.err.println("i = " + i);

						if (rth != null)
						{
							rth.end();
							rth = null;
						}
					}
				}

				if (rth != null)
				{
					rth.end();
					rth = null;
				}

			}
			else
			{
				System.err.println("Keine Objecte gefunden");
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// if an exception occured, than we abort the Transaction

			if (rth != null)
			{
				try
				{
					rth.abort();
					rth = null;
				}
				catch (Exception e)
				{
				}
			}

		}

		System.err.println("Finished");
	}
}
