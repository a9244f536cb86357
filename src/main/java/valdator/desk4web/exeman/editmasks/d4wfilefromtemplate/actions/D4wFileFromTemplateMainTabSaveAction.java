/*
 * Saves the main tab of an edit mask that makes new content from a template picked on the form. An
 * XML template is parsed and turned into objects in the target folder inside one transaction; any
 * other template is copied into that folder under the entered name. Either way, preSaveTabValues
 * then puts a CloseTabInfoBean on the request under "CloseTabInfoBean" and returns null, and
 * postSaveTabValues does nothing.
 */
package valdator.desk4web.exeman.editmasks.d4wfilefromtemplate.actions;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wFileFromTemplateMainTabSaveAction implements
 EditMaskSaveActionInterface
{

public D4wFileFromTemplateMainTabSaveAction()
{
 super();
}

@Override
public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
  GenericEditMaskActionForm actionForm,
  HttpServletRequest request, SessionController sessionController,
  ActionMapping mapping) throws Exception
{
 ActionForward actionForward = null;

 FolderObjectClientBean toFolder = (FolderObjectClientBean)
   sessionController.getGlobalObjectById(new Long(actionForm
   .getFolderId()));
 // The template id comes from the "resultlist" attribute's string, so a non-numeric value throws
 // NumberFormatException before anything is created.
 GlobalObjectClientBean template = sessionController
   .getGlobalObjectById(new Long(actionForm.getAttribute("resultlist")
   .toString()));
 // A missing name or description attribute makes toString throw NullPointerException.
 String name = actionForm.getAttribute("name").toString();
 String description = actionForm.getAttribute("description").toString();

 // The check ignores case, so "Order.xml" and "ORDER.XML" both take the parsing branch.
 if (template.getName().toUpperCase().endsWith(".XML"))
 {
  // XML templates are parsed and the described objects are created in the target folder
  RoiTransactionHandler rth = new RoiTransactionHandler();
  try
  {
   ParserObject po = null;
   RoiXMLParser roiXMLParser = null;
   rth.begin();
   roiXMLParser = new RoiXMLParser(sessionController);
   // A template of any other type makes this cast throw ClassCastException after begin(), so the
   // finally block aborts.
   FileObjectClientBean templFile = (FileObjectClientBean) template;
   roiXMLParser.setDocument(templFile.getContentStream());
   // The entered name and description go to the parser as replacement values under the keys NAME
   // and DESCRIPTION.
   Hashtable replaceAttributes = new Hashtable();
   replaceAttributes.put("NAME", name);
   replaceAttributes.put("DESCRIPTION", description);
   po = roiXMLParser.parse(replaceAttributes);
   CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(
     sessionController, toFolder);
   createRoiObjectsFromParseObject.create(po);
   rth.end();
   // Clearing rth after end() marks success, so the finally block aborts only when a step between
   // begin() and end() threw.
   rth = null;
  }
  catch (Exception e)
  {
   throw e;
  }
  finally
  {
   if (rth != null)
   {
    try
    {
     // Exceptions from abort are swallowed so they do not replace the exception already being
     // thrown.
     rth.abort();
    }
    catch (Exception e)
    {
    }
    rth = null;
   }
  }

  CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
  closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
  closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
  // Without an object id, refresh is asked for instead of opening a single object.
  closeTabInfo.setObjectId(null);
  closeTabInfo.setRefresh(true);
  request.setAttribute("CloseTabInfoBean", closeTabInfo);
 }
 else
 {
  // Other templates are copied into the target folder, taking over the template's extension
  if (name.indexOf(".") == -1)
  {
   String templateName = template.getName();
   int extensionIndex = templateName.lastIndexOf(".");
   if (extensionIndex >= 0)
   {
    String extension = templateName.substring(extensionIndex,
      templateName.length());
    name += extension;
   }
  }

  // The copy starts from the template's own definition, then takes the folder's ACL, the entered
  // name and description, and the target folder.
  GlobalObjectClientBeanDefinition globalObjectDefinition = (GlobalObjectClientBeanDefinition) template
    .getDefinition(sessionController);
  globalObjectDefinition.setAcl(toFolder.getAcl());
  globalObjectDefinition.setName(name);
  globalObjectDefinition.setDescription(description);
  globalObjectDefinition.setAddToFolderOption(toFolder);

  GlobalObjectClientBean globalObject = (GlobalObjectClientBean) template
    .copy(globalObjectDefinition);

  // The copy is stored as "modifiedObject", and its id is sent as a string with refresh off.
  editMaskContext.setAttribute("modifiedObject", globalObject);
  CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
  closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
  closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
  closeTabInfo.setObjectId(globalObject.getId() + "");
  closeTabInfo.setRefresh(false);
  request.setAttribute("CloseTabInfoBean", closeTabInfo);
 }
 return actionForward;
}

@Override
public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
  GenericEditMaskActionForm actionForm, HttpServletRequest request,
  SessionController sessionController, ActionMapping mapping) throws Exception
{
 // nicht benötigt
 return null;
}
}
