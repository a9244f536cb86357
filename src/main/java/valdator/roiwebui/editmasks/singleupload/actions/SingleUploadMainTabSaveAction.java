/*
 * Saves an uploaded file into the folder given by the form. Either its XML content is parsed and
 * turned into objects inside one transaction, or it is stored as a single file object: an existing
 * item with the same name in the folder is updated, otherwise a new one is created. A changed file
 * object is put into the edit mask context. A close-tab bean in the request then asks for this tab
 * to be closed and the portal tab refreshed.
 */
package valdator.roiwebui.editmasks.singleupload.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Save Action der Einzelupload Maske
 * 
 */
public class SingleUploadMainTabSaveAction implements
        EditMaskSaveActionInterface {

    @Override
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        ActionForward actionForward = null;

        // The folder id must parse as a long and point to a folder object, or
        // NumberFormatException or ClassCastException is thrown.
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController
                .getGlobalObjectById(new Long(actionForm.getFolderId()));

        boolean hasContent = false;
        InputStream inputStream = null;
        // Any failure while reading the uploaded file, including no file at all, is ignored and
        // treated as an upload with no content.
        try {
            inputStream = actionForm.getFormFile().getInputStream();
            hasContent = true;
            actionForm.getFormFile().destroy();
        } catch (Exception e) {
        }
        // With no content an empty stream is used, so the create or update below still gets a
        // stream and stores an empty file.
        if (!hasContent) {
            inputStream = StringConverterUtils.toStream("");
        }

        boolean parseFile = false;
        // The attribute is compared with the String "true", so only exactly that text enables
        // parsing.
        if (actionForm.getAttribute("parseFile") != null
                && actionForm.getAttribute("parseFile").equals("true")) {
            parseFile = true;
        }

        GlobalObjectClientBean modifiedObject = null;
        // In parse mode a name not ending in .XML (compared in upper case, e.g. "data.xml"
        // matches) is skipped and nothing is stored.
        if (parseFile) {
            // wenn es eine XML Datei ist, dann laden
            if (actionForm.getAttribute("name").toString().toUpperCase()
                    .endsWith(".XML")) {
                // Parsing and object creation share one transaction so a failure part way rolls
                // back everything created so far.
                RoiTransactionHandler rth = new RoiTransactionHandler();
                try {
                    ParserObject po = null;
                    RoiXMLParser roiXMLParser = null;

                    rth.begin();

                    roiXMLParser = new RoiXMLParser(sessionController);
                    roiXMLParser.setDocument(inputStream);

                    po = roiXMLParser.parse();

                    CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(
                            sessionController, folder);
                    createRoiObjectsFromParseObject.create(po);

                    // Clearing the handler after end lets the finally block tell success from
                    // failure; it only aborts when end was not reached.
                    rth.end();
                    rth = null;
                } catch (Exception e) {
                    // The exception is passed on unchanged after the finally block has aborted the
                    // transaction.
                    throw e;
                } finally {
                    try {
                        // Errors from abort are ignored so they cannot hide the original
                        // exception.
                        if (rth != null) {
                            rth.abort();
                            rth = null;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Without parsing the upload becomes one file object named after the name attribute.
            FileObjectSessionFacade fileSessionFacade = new FileObjectSessionFacade(
                    sessionController);
            // An item with the same name in the target folder decides between update and create.
            GlobalObjectClientBean orgObj = folder.getItem((String) actionForm
                    .getAttribute("name"));
            if (orgObj != null) {
                fileSessionFacade.setGlobalObject(orgObj);
            }
            // The facade is told to use a transaction for the store.
            fileSessionFacade.setWithTransaction(true);
            fileSessionFacade.setDestinationFolder(folder);
            fileSessionFacade.setAttribute(
                    GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm
                            .getAttribute("name"));
            fileSessionFacade.setAttribute(
                    GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm
                            .getAttribute("description"));

            // The stream set here is either the uploaded content or the empty stream from above.
            fileSessionFacade.setContentStream(inputStream);

            if (orgObj != null) {
                modifiedObject = fileSessionFacade.update();
            } else {
                modifiedObject = fileSessionFacade.create();
            }
        }

        // Only the plain file path yields a modified object; the XML path and a skipped non-XML
        // file leave it null, so nothing is stored in the context.
        if (modifiedObject != null)
            editMaskContext.setAttribute("modifiedObject", modifiedObject);
        // The tab is closed and the portal tab refreshed after every save that gets this far,
        // parsed or not.
        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        closeTabInfo.setRefresh(true);

        request.setAttribute("CloseTabInfoBean", closeTabInfo);

        // Null leaves forwarding to the framework.
        return null;
    }

    @Override
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        // Nothing is done after saving; null keeps the framework's flow.
        return null;
    }

}
