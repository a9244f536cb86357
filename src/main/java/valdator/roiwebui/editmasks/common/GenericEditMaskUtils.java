package valdator.roiwebui.editmasks.common;

import valdator.commons.cache.GenericCache;
import valdator.commons.utils.AccessOrderHashEntry;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.actionforms.SessionContext;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Title: GenericEditMaskUtils
 */
public class GenericEditMaskUtils {

	/**
	 * Returns the cache for session context
	 * @param sc SessionController
	 * @return GenericCache
	 */
	public GenericCache getSessionContextCache(SessionController sc) {
		return GenericCache.getInstance("EditMaskSessionContext_" + sc.getSessionId(), 10000, 10000, 1000 * 60);
	}
	/**
	 * Returns the session context from the generic edit mask
	 * @param actionForm GenericEditMaskActionForm
	 * @param sessionController SessionController
	 * @return SessionContext
	 */
	public SessionContext getSessionContext(GenericEditMaskActionForm actionForm, SessionController sessionController) {
		String scId = (String) actionForm.getAttribute("sessionContextId");
		SessionContext sessionContext = null;

		GenericCache gc = getSessionContextCache(sessionController);

		if (scId == null) {
			scId = "" + System.currentTimeMillis();
			sessionContext = new SessionContext();
			gc.put(scId, sessionContext);
			actionForm.setAttribute("sessionContextId", scId);
		}
		else {
			sessionContext = (SessionContext) gc.get(scId);
		}

		actionForm.setSessionContext(sessionContext);
		return(sessionContext);
	}

	/**
	 * Returns the list of all session contexts
	 * @param sessionController SessionController
	 * @return ArrayList
	 */
	public ArrayList getAllSessionContext(SessionController sessionController) {
		ArrayList entries = new ArrayList();

		GenericCache gc = getSessionContextCache(sessionController);

		Enumeration enumer = gc.getCacheEntries();
		while(enumer.hasMoreElements()) {
			AccessOrderHashEntry hEntry = (AccessOrderHashEntry) enumer.nextElement();
			entries.add(hEntry);
		}

		return(entries);
	}

}
