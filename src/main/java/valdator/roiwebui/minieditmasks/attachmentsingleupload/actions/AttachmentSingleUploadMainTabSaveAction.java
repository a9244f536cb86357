package valdator.roiwebui.minieditmasks.attachmentsingleupload.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.common.SingleFileBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Stores up to five uploaded files as new objects and hands their IDs and names back to the
 * still-open tab without a full refresh.
 */
public class AttachmentSingleUploadMainTabSaveAction implements EditMaskSaveActionInterface {

	////////////////////////////////////////////////////
	// öffentliche Methoden
	////////////////////////////////////////////////////
	@Override
	public ActionForward preSaveTabValues( EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		ActionForward actionForward = null;
		
		// die Liste, welche anschließend die Bean mit den IDs und Namen der Attachments enthalten wird
		ArrayList returnList = new ArrayList();
		
		// das 1 Attachment sichern
		saveSingleFile( (FormFile)actionForm.getAttribute( "formFile1" ), returnList, sessionController );
		// das 2 Attachment sichern
		saveSingleFile( (FormFile)actionForm.getAttribute( "formFile2" ), returnList, sessionController );
		// das 3 Attachment sichern
		saveSingleFile( (FormFile)actionForm.getAttribute( "formFile3" ), returnList, sessionController );
		// das 4 Attachment sichern
		saveSingleFile( (FormFile)actionForm.getAttribute( "formFile4" ), returnList, sessionController );
		// das 5 Attachment sichern
		saveSingleFile( (FormFile)actionForm.getAttribute( "formFile5" ), returnList, sessionController );
			
		// die Liste mit den IDs und Namen der Attachments dem Request Scope hinzufügen
		CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
		// das Tab in dem gearbeitet wurde
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		// die neuen Attribute
		closeTabInfo.setNextAttributes( returnList );
		// nicht komplet aktualisieren
    	closeTabInfo.setRefresh(false);
    	// nicht schließen
    	closeTabInfo.setDoClose(false);
		// The list has one SingleFileBean per stored file, in slot order 1 to 5; skipped slots
		// leave no entry, so it may be shorter than five or empty.
		request.setAttribute( "CloseTabInfoBean", closeTabInfo );
		
		return actionForward;
	}

	@Override
	public ActionForward postSaveTabValues( EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}
	
	
	////////////////////////////////////////////////////
	// private Methoden
	////////////////////////////////////////////////////
	/**
	 * Hiermit wird eine Datei im ROI System gesichert
	 * 
	 * @param formFile die zu speichernde Datei
	 * @param returnList die Liste, in welche die Informationen SingleFile mit den IDs der Attachments gelegt werden muss
	 * @throws Exception
	 */
    private void saveSingleFile( FormFile formFile, ArrayList returnList, SessionController sessionController ) throws Exception {
    	InputStream inputStream = null;
    	String name = null;
    	boolean hasContent = false;
    	
		// Any failure here, including a null formFile, leaves hasContent false and the slot is
		// skipped silently.
		try {
			inputStream = formFile.getInputStream();
			name = formFile.getFileName();
			hasContent = true;
			// die übergebene Datei freigeben, sie wird damit gelöscht
			formFile.destroy();
		} 
		catch (Exception e) {
			// nichts tun
		}
		
		// Files without a name or with an empty name are never stored.
		if( hasContent && name != null && name.length() > 0 ) {
    		// Factory für Globale Dateiobjekte
			FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade( sessionController );
			fileSessionFacade.setWithTransaction( true );
			fileSessionFacade.setClassnameFromDestinationFolder( false );
			fileSessionFacade.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE, name );
			fileSessionFacade.setContentStream( inputStream );
			// Expiry is now plus 24*60*60*1000 = 86,400,000 ms, one day later; the int product
			// does not overflow.
			fileSessionFacade.setAttribute( GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date( (new Date()).getTime() + (24*60*60*1000)) );
    		// jetzt das Global0bjekt erstellen
			GlobalObjectClientBean modifiedObject = fileSessionFacade.create();
    		
    		// die Bean mit den sichtbaren Informationen
   			SingleFileBean singleFile = new SingleFileBean();
   			// die ID des übertragenen Attachments
   			singleFile.setId( modifiedObject.getId() + "" );
   			// Der Anzeigename
			singleFile.setName( name );
			
			// dem Rückgabearray hinzufügen
			returnList.add( singleFile );
    	}
    }

}
