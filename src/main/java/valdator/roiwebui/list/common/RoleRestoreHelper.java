/*
 * Copies checkbox state from a role-list form back onto access control entry beans, only for the
 * page currently shown. Each form array holds list indices of ticked boxes. All six flags of the
 * shown entries are first cleared and then set for the indices in each array that fall on the
 * page. Clearing must come first, or a box unticked on the page would keep its old true value;
 * entries on other pages are left unchanged.
 */
package valdator.roiwebui.list.common;

import valdator.roiwebui.list.actionforms.DefaultRoleListHolderActionForm;
import valdator.roiwebui.list.entrybeans.AccessControlEntryObjectEntryBean;

import java.util.ArrayList;

public class RoleRestoreHelper
{

	public void restoreValues(DefaultRoleListHolderActionForm actionForm, ArrayList itemList)
	{
		// A null array means no box of that kind was ticked.
		int[] revoked = actionForm.getRevoked();

		int[] pbRead = actionForm.getPbRead();
		int[] pbWrite = actionForm.getPbWrite();
		int[] pbProtected = actionForm.getPbProtected();
		int[] pbCheckOut = actionForm.getPbCheckOut();
		int[] pbAll = actionForm.getPbAll();

		// um ggf. vorher gefuellte aber nachträglich deselektierte Felder zu
		// erfassen, muss ich zunaechst alle Werte wieder auf false setzen

		if (itemList != null)
		{
			// start turns the 1-based display start into a 0-based index and end is exclusive: a
			// page showing entries 21 to 40 covers indices 20 to 39. The clearing loop does not
			// check the list size, so end must not exceed it.
			int start = actionForm.getStoredListActionForm().getNavigationBean().getDisplayStartPosition() - 1;
			int end = actionForm.getStoredListActionForm().getNavigationBean().getEndPosition();
			for (int i = start; i < end; i++)
			{
				((AccessControlEntryObjectEntryBean) itemList.get(i)).setRevoked(false);
				((AccessControlEntryObjectEntryBean) itemList.get(i)).setPbRead(false);
				((AccessControlEntryObjectEntryBean) itemList.get(i)).setPbWrite(false);
				((AccessControlEntryObjectEntryBean) itemList.get(i)).setPbProtected(false);
				((AccessControlEntryObjectEntryBean) itemList.get(i)).setPbCheckOut(false);
				((AccessControlEntryObjectEntryBean) itemList.get(i)).setPbAll(false);
			}

			// alle ausgewählten Werte wieder auf true setzen

			int len = 0;
			// revoked
			if (revoked != null)
			{
				len = revoked.length;
				for (int i = 0; i < len; i++)
				{
					// Indices off the page or past the list are ignored; with the page 20 to 39,
					// index 45 is skipped.
					if (isDisplayed(revoked[i], start, end, itemList.size()))
					{
						((AccessControlEntryObjectEntryBean) itemList.get(revoked[i])).setRevoked(true);
					}
				}
			}

			// pbRead
			if (pbRead != null)
			{
				len = pbRead.length;
				for (int i = 0; i < len; i++)
				{
					if (isDisplayed(pbRead[i], start, end, itemList.size()))
					{
						((AccessControlEntryObjectEntryBean) itemList.get(pbRead[i])).setPbRead(true);
					}
				}
			}

			// pbWrite
			if (pbWrite != null)
			{
				len = pbWrite.length;
				for (int i = 0; i < len; i++)
				{
					if (isDisplayed(pbWrite[i], start, end, itemList.size()))
					{
						((AccessControlEntryObjectEntryBean) itemList.get(pbWrite[i])).setPbWrite(true);
					}
				}
			}

			// pbProtected
			if (pbProtected != null)
			{
				len = pbProtected.length;
				for (int i = 0; i < len; i++)
				{
					if (isDisplayed(pbProtected[i], start, end, itemList.size()))
					{
						((AccessControlEntryObjectEntryBean) itemList.get(pbProtected[i])).setPbProtected(true);
					}
				}
			}

			// pbCheckOut
			if (pbCheckOut != null)
			{
				len = pbCheckOut.length;
				for (int i = 0; i < len; i++)
				{
					if (isDisplayed(pbCheckOut[i], start, end, itemList.size()))
					{
						((AccessControlEntryObjectEntryBean) itemList.get(pbCheckOut[i])).setPbCheckOut(true);
					}
				}
			}

			// pbAll
			if (pbAll != null)
			{
				// Ticking pbAll sets only the pbAll flag here; the other flags keep their own
				// values.
				len = pbAll.length;
				for (int i = 0; i < len; i++)
				{
					if (isDisplayed(pbAll[i], start, end, itemList.size()))
					{
						((AccessControlEntryObjectEntryBean) itemList.get(pbAll[i])).setPbAll(true);
					}
				}
			}
		}

	}

	private boolean isDisplayed(int index, int start, int end, int size)
	{
		// For start 20, end 40 and size 35, index 34 passes and index 35 fails.
		return index >= 0 && index >= start && index < end && index < size;
	}

}
