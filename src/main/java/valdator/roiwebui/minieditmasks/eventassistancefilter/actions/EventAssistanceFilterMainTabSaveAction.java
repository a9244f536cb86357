package valdator.roiwebui.minieditmasks.eventassistancefilter.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.list.actionforms.EventAssistanceListActionForm;
import valdator.roiwebui.minieditmasks.eventassistancefilter.beans.EventAssistanceFilterBean;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Diese Klasse wendet den selektierten Filter an
 *
 */
public class EventAssistanceFilterMainTabSaveAction implements EditMaskSaveActionInterface {

	////////////////////////////////////////////////////
	// öffentliche Methoden
	////////////////////////////////////////////////////
	@Override
	public ActionForward preSaveTabValues( EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		// Puts the selected filter into the list form of the same window and asks for a full
		// rebuild of the list.
		ActionForward actionForward = null;
		
		// FilterBean Objekt erstellen
		EventAssistanceFilterBean filterBean = new EventAssistanceFilterBean();
		// den selektierten Filternamen setzen
		filterBean.setFilterName( (String)actionForm.getAttribute( "filterName" ) );
		
		// diesen Filter in Form des EventAssistanceFilterBean Objektes im FilterBean Feld der ListActionForm Instanz ablegen
		String windowId = actionForm.getWindowId();
		ListHolderHelper lhh = new ListHolderHelper( request );
		ListHolder listHolder = lhh.getWindowForm( windowId, true );
		// The window's list form must be an EventAssistanceListActionForm, otherwise the cast
		// throws before the filter is stored.
		EventAssistanceListActionForm listActionForm = (EventAssistanceListActionForm)listHolder.getListActionForm();
		listActionForm.setFilterBean( filterBean );
		// The changed form is set back on the holder after the filter bean is replaced.
		listHolder.setListActionForm( listActionForm );
	    
		// die recordMap (also die Tabelle) soll komplett neu aufgebaut werden
	    // auslösen, dass die Liste komplett neu geschrieben wird
    	CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    	// das Tab in dem gearbeitet wurde
    	closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    	// das Tab, welches beim Öffnen bereits parat stand
    	closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    	// komplett aktualisieren
    	closeTabInfo.setRefresh(true);
		// die Bean auf jeden Fall legen
		request.setAttribute( "CloseTabInfoBean", closeTabInfo );
		
		return actionForward;
	}

	@Override
	public ActionForward postSaveTabValues( EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}


}
