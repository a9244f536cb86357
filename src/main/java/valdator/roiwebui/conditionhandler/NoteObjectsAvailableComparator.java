/*
 * Condition check that holds when a non-null object has at least one note.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class NoteObjectsAvailableComparator implements ComparatorInterface {

	public NoteObjectsAvailableComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		if (go != null) {
			// A null or empty notes array counts as no notes.
			NoteObjectClientBean[] noteObjects = go.getNotes();
			if (noteObjects != null && noteObjects.length > 0) {
				isValid = true;
			}
			
		}
		return isValid;
	}
}
