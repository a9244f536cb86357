/*
 * Prepares the event assistance filter tab before it loads by reading the filter stored on the
 * list form of the same window and exposing its name as the "filterName" attribute. It then reads
 * the filter entries below the event assistance MetaDb bundle and sorts them by name. It drops
 * each entry whose access identifier the user lacks, marks the current filter active and stores
 * the result as "filterList". A MetaDbException is printed to stderr and leaves "filterList"
 * unset, and the post-load hook does nothing.
 */
package valdator.roiwebui.minieditmasks.eventassistancefilter.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.list.actionforms.EventAssistanceListActionForm;
import valdator.roiwebui.minieditmasks.eventassistancefilter.beans.EventAssistanceFilterBean;
import valdator.roiwebui.minieditmasks.eventassistancefilter.beans.FilterListBean;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Diese Klasse befüllt die FilterListe des Ereignisassistenten
 *
 */
public class EventAssistanceFilterMainTabLoadAction implements EditMaskLoadActionInterface {

	//////////////////////////////
	// öffentliche Methoden
	//////////////////////////////
	@Override
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
    	
		// die WindowID sichern
		String windowId = actionForm.getWindowId();
		
		// den FilterNamen abfragen
		String filterName = "";
		// The list form is looked up by this mask's window ID, so the holder for that window must
		// contain an EventAssistanceListActionForm; any other form type fails the cast.
		ListHolderHelper lhh = new ListHolderHelper( request );
		ListHolder listHolder = lhh.getWindowForm( windowId, true );
		EventAssistanceListActionForm listActionForm = (EventAssistanceListActionForm)listHolder.getListActionForm();
		EventAssistanceFilterBean filterBean = listActionForm.getFilterBean();
		// Without a stored filter, filterName stays "" and no "filterName" attribute is set, so no
		// entry is marked active below.
		if( filterBean != null ) {
			filterName = filterBean.getFilterName();
			
			// AKTUELLEN FILTERNAMEN BEFÜLLEN
			actionForm.setAttribute( "filterName", filterName );
		}
		
		// jetzt die FilterListe befüllen, welche im Selectfeld angezeigt werden soll
		try {
			ParameterAccessIdentifierHelper accessIdentHelper;
			accessIdentHelper = ParameterAccessIdentifierHelper.getInstance( request );
			
			MetaDb metaDb = sessionController.getMetaDbInstance();
			
			// die FilterBeans der Liste hinzufügen
			String[] filters = metaDb.listSimplePropertyBundle( "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance" );
			ArrayList filterList = new ArrayList();
			// A null bundle leaves "filterList" unset rather than setting an empty list.
			if( filters != null ) {
				// Sorting puts the select entries in name order, e.g. {"open","all"} becomes
				// {"all","open"}.
				Arrays.sort( filters );
				int numberOfFilters = filters.length;
				for (int j = 0; j < numberOfFilters; j++) {
					String metaDbPath = "MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/"+filters[j];
					// Only the first value of Textkey and ParameterAccessIdentifier is used; an
					// empty result array throws an index exception, which the MetaDbException
					// handler does not catch.
					String filterTextKey = metaDb.getSimplePropertyValue( metaDbPath+"/Textkey" )[0];
					// die Textschlüssel befinden sich in der messageResource der WebApp
					
					String parameterAccessIdentifier = metaDb.getSimplePropertyValue( metaDbPath+"/ParameterAccessIdentifier" )[0];
					
					boolean showEntry = true;
					// An empty or missing identifier shows the entry to every user; otherwise the
					// user must hold that identifier.
					if( parameterAccessIdentifier != null && parameterAccessIdentifier.length() > 0 ) {
						if( !accessIdentHelper.getHasIdentifier( parameterAccessIdentifier ) ) {
							showEntry = false;
						}
					}
					
					if( showEntry ) {
						FilterListBean filterListBean = new FilterListBean();
						// gewählter Filter
						filterListBean.setFilterName( filters[j] );
						// Bezeichnung des Filters, über einen Key (wird in der Webapp Ressource nachgelesen)
						filterListBean.setFilterTextkey( filterTextKey );
						// The match is exact and case-sensitive, so with a stored filter named
						// "all" only the "all" entry becomes active.
						if( filters[j].equals( filterName ) ) {
							filterListBean.setActive( true ); 
						}
						// der Liste hinzufügen
						filterList.add( filterListBean );
					}
				}
				
				// die zusammengestellte Liste mit den Werten hinzufügen (wenn die metaDB Eintragungen ok sind)
				actionForm.setAttribute( "filterList", filterList );
			}
			
		} catch (MetaDbException e) {
			e.printStackTrace( System.err );
		}
		// die WindowIDi wieder setzen
		actionForm.setWindowId( windowId );
		
		return actionForward;
	}

	@Override
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}

}
