/*
 * Before the generic attributes tab is shown, this fills the form with the edited object's
 * extended attribute values. It first writes path information. When object ids are set, it then
 * loads the object, checks edit access, and stops with the returned forward if access is refused.
 * Attribute names, data types and formats come as delimited lists from the tab control's
 * ParameterBean. Each named attribute is read from the object and turned into text, with dates
 * formatted by a locale pattern. The text is stored in the form under the attribute's name.
 * Loading has no post step.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueDate;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.webcomponents.common.WebContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * {@link EditMaskLoadActionInterface} Klasse für das Laden des Generischen-Attribute-Tabs.
 */
public class GenericAttributesTabLoadAction implements EditMaskLoadActionInterface 
{

   /**
    * Setzt die Pfadinformationen ins Formular.
    */
   @Override
   public ActionForward preLoadTabValues( EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request,
                                          SessionController sessionController,
                                          ActionMapping mapping ) throws Exception
   {
      ActionForward actionForward = null;
      EditMaskHelper editMaskHelper = new EditMaskHelper(); 
      editMaskHelper.handlePathInfos(sessionController, request, actionForm);
      
      if( actionForm.getObjectIds() != null)
      {
         String objectId = actionForm.getObjectIds();
         // The id string is parsed as a Long. A value that is not a whole number throws
         // NumberFormatException out of this method.
         GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
         // Zugriffsberechtigung überprüfen 
         actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId,
               "valdator.roiwebui.editmask.file.NoAccess");
         // A non-null forward means access was refused. Returning it here leaves the form without
         // any attribute values.
         if (actionForward!=null) return actionForward;
         EditMaskTabControlBean tabControl = (EditMaskTabControlBean) editMaskContext.getAttribute("tabControl");
         ParameterBean parameterBean = tabControl.getParameterBean();
         // Without a ParameterBean no attributes are configured, and the form holds only the path
         // data.
         if (parameterBean!=null)
         {
            String attrList = (String) parameterBean.getParameter("ExtendedAttributes");
            String delim = (String) parameterBean.getParameter("Delimiter");
            String dataTypesList = (String) parameterBean.getParameter("ExtendedDataTypes");
            String formatsList = (String) parameterBean.getParameter("ExtendedFormats");
            // The three lists are read in lockstep, so the n-th token of each belongs together.
            // For example, names "title;due", types "STRING;DATE", formats "f1;f2" and delimiter
            // ";" pair due with DATE and f2. StringTokenizer drops empty tokens, so each list
            // needs a non-empty entry for every name. A shorter type or format list throws
            // NoSuchElementException.
            StringTokenizer stAttributes = new StringTokenizer(attrList,delim);
            StringTokenizer stDataTypes = new StringTokenizer(dataTypesList,delim);
            StringTokenizer stFormats = new StringTokenizer(formatsList,delim);
            while (stAttributes.hasMoreElements())
            {
               String attrName = stAttributes.nextElement().toString();
               // Datentyp wird hier nicht benötigt, nur weiterschalten
               stDataTypes.nextElement().toString();
               String format = stFormats.nextElement().toString();
               
               AttributeValue attribute = globalObject.getExtendedAttribute(attrName);
               // Attributes the object does not have are skipped, and the form keeps whatever
               // value it already held for that name.
               if (attribute!=null)
               {
                  String attrValue = null;
               
                  if (attribute instanceof AttributeValueDate)
                  {
                     //wenn Date-Attribut dann muss das Datum jetzt als Text formatiert werden
                     AttributeValueDate attrDate = (AttributeValueDate) attribute;
                     Date date = attrDate.getDate();
                     WebResourcesProperties wrp = WebResourcesProperties.getInstance();
                     WebContext webContext = WebContext.getInstance(request);
                     // The format token is used as a text key looked up for the request's locale.
                     // The text found there becomes the SimpleDateFormat pattern.
                     String pattern = wrp.getText(webContext.getLocale(), format);
                     SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                     attrValue = sdf.format(date);
                  }
                  else
                  {
                     //ansonsten ist es ein String
                     attrValue = attribute.toString(sessionController);
                                 
                     // falls der Wert in Anführungszeichen eingefasst ist, diese
                     // entfernen
                     if (attrValue != null)
                     {
                        if (attrValue.startsWith("\"") && attrValue.endsWith("\""))
                        {
                           // Only one pair of outer quotes is removed; for example, the value
                           // "abc" including its quotes becomes abc.
                           attrValue = attrValue.substring(1, attrValue.length() - 1);
                        }
                     }
                  }
                  
                  // setAttribute on the form ignores null, so a null text leaves any earlier entry
                  // under this name unchanged.
                  actionForm.setAttribute(attrName,attrValue);
               }
            }
         }
      }  
      // The method returns null once access has passed, so the caller gets no forward from this
      // step.
      return null;
   }

   
   
   @Override
   public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
         GenericEditMaskActionForm actionForm, HttpServletRequest request,
         SessionController sessionController, ActionMapping mapping)
         throws Exception
   {
      return null;
   }




}
