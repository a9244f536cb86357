/*
 * After the edit mask has saved, this writes the generic attribute tab's form values back to the
 * modified object held in the edit mask context. It reads the same delimited name, data type and
 * format lists from the tab control's ParameterBean as the load action. Each form value is
 * converted into an AttributeValue and set on the object. The tab name is then recorded as
 * "attributesDefinition", and finally all extended attributes are stored in one call. Nothing
 * happens before saving.
 */
package valdator.roiwebui.editmasks.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.webcomponents.common.WebContext;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * {@link EditMaskSaveActionInterface} Klasse für das Speichern des Generischen-Attribute-Tabs.
 */
public class GenericAttributesTabSaveAction implements EditMaskSaveActionInterface
{

   @Override
   public ActionForward preSaveTabValues( EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, 
                                          SessionController sessionController,
                                          ActionMapping mapping ) throws Exception
   {
      return null;
   }

   @Override
   public ActionForward postSaveTabValues( EditMaskContext editMaskContext,
                                           GenericEditMaskActionForm actionForm,
                                           HttpServletRequest request,
                                           SessionController sessionController,
                                           ActionMapping mapping ) throws Exception
   {
      GlobalObjectClientBean modifiedObject = (GlobalObjectClientBean) editMaskContext.getAttribute("modifiedObject");
      // When the context holds no "modifiedObject", nothing is written and the method returns
      // null.
      if(modifiedObject!=null)
      {
         EditMaskTabControlBean tabControl = (EditMaskTabControlBean) editMaskContext.getAttribute("tabControl");
         ParameterBean parameterBean = tabControl.getParameterBean();
         if (parameterBean!=null)
         {
            String attrList = (String) parameterBean.getParameter("ExtendedAttributes");
            String delim = (String) parameterBean.getParameter("Delimiter");
            String dataTypesList = (String) parameterBean.getParameter("ExtendedDataTypes");
            String formatsList = (String) parameterBean.getParameter("ExtendedFormats");
            // Tokens are paired by position, as in the load action. A type or format list with
            // fewer non-empty tokens than the name list throws NoSuchElementException.
            StringTokenizer stAttributes = new StringTokenizer(attrList,delim);
            StringTokenizer stDataTypes = new StringTokenizer(dataTypesList,delim);
            StringTokenizer stFormats = new StringTokenizer(formatsList,delim);
            while (stAttributes.hasMoreElements())
            {
               String attrName = stAttributes.nextElement().toString();
               String dataType = stDataTypes.nextElement().toString();
               String format = stFormats.nextElement().toString();
               // The cast expects the form to hold text under these names. A name with no entry
               // gives null.
               String attribute = (String) actionForm.getAttribute(attrName);
               AttributeValue attributeValue = null;

               //Wenn key einen Leerstring enthält, dann muss der Wert initial auf null gesetzt werden. Dadurch
               //wird er dann beim setExtendedAttribute sauber behandelt
               if (attribute!=null)
               {
                  if(attribute.length()==0) attribute=null;
               }
               
               // Only the exact data type "DATE" is parsed as a date, using the pattern looked up
               // for the format key in the request's locale. Text that does not match the pattern
               // makes parse throw ParseException out of the method.
               if (attribute!=null && dataType.equals("DATE"))
               {
                  WebResourcesProperties wrp = WebResourcesProperties.getInstance();
                  WebContext webContext = WebContext.getInstance(request);
                  String pattern = wrp.getText(webContext.getLocale(), format);
                  SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                  attributeValue = AttributeValue.newAttributeValueObject(sdf.parse(attribute));
               }
               else
               {
                  //bei allen anderen ist er ein String bzw. null, was ok ist
                  if(attribute!=null)
                  {
                     // Other data types are converted by AttributeValue from name, type, format
                     // and text. A null value skips this step and leaves attributeValue null.
                     attributeValue = AttributeValue.newAttributeValueObject(sessionController,
                                                                             attrName,dataType,format,
                                                                             attribute);
                  }
               }

               // Every configured name is set, including those whose form value was empty or
               // missing; those are passed as null.
               modifiedObject.setExtendedAttribute(attrName,attributeValue, true);                              
            }
            
            //Name des Tabs wird als Attributdefinition ebenfalls übernommen:
            if (tabControl.getName()!=null)
            {
               // The tab name is stored as a string value under "attributesDefinition". Because
               // this follows the loop, it is written by the same save.
               modifiedObject.setExtendedAttribute("attributesDefinition", 
                                                   AttributeValue.newAttributeValueObject(tabControl.getName()), true);
            }

            // This runs once, after all set calls, so every value set above, including
            // attributesDefinition, is in place before the save.
            modifiedObject.saveExtendedAttributes();
         }
        
      }
      
      return null;
   }

}
