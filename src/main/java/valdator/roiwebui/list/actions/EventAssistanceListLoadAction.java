/*
 * Builds the event assistance list page for a Struts request. After the session timeout check, it
 * puts the user's stored last access time into the session and then overwrites that profile value
 * with the current time. It resolves the optional filter's class names and text key from the
 * MetaDb and fetches the entries. It wraps them with a header, navigation, menus, and preview and
 * extended attribute settings, then forwards to "showList". The stored time is read before
 * updateUserTimeStamp rewrites it, so the page sees the time of the previous visit. Any exception
 * is printed and yields a null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.EventAssistanceListActionForm;
import valdator.roiwebui.list.common.BaseOpenListInfoBean;
import valdator.roiwebui.list.common.EventAssistanceListArrayList;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.minieditmasks.eventassistancefilter.beans.EventAssistanceFilterBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListControllerHelper;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListNavigationBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the event assistance list and keeps a per-user last access timestamp in the application
 * user profile "webui".
 */
public class EventAssistanceListLoadAction extends BaseListLoadAction
{

   /**
    * Returns the timeout forward unchanged, "showList" after a full load, or null when any step
    * throws.
    */
   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
         throws IOException, ServletException
   {

      try
      {
         BaseListActionForm listForm = null;
         RoiWebUILogin login = RoiWebUILogin.getInstance(request);
         // A non-null forward skips all loading and is returned as it is.
         ActionForward actionForward = login.checkSessionTimeOut(mapping);
         String filterClassNames[] = null;
         String filterTextkey = null;
         if (actionForward == null)
         {
            SessionController sessionController = login.getSessionController();

            // Read lastAccessTime
            AppUserProfileObjectClientBean aupocb = sessionController
                  .getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
            // With no stored profile, the default of zero puts new Date(0), the epoch, into the
            // session.
            long lastAccessTimeRead = 0;
            if (aupocb != null)
            {
               // Parses the profile value as a decimal millisecond count, the form
               // updateUserTimeStamp writes. A non-numeric value throws, and the outer catch then
               // returns null.
               lastAccessTimeRead = new Long(aupocb.getAppValue()).longValue();
            }
            // This must run before updateUserTimeStamp below, which replaces the stored value with
            // the current time.
            WebHelper.getSession(request).setAttribute("lastAccessTimeRead", new Date(lastAccessTimeRead));
            WebHelper.getSession(request).setAttribute("lineSet", new Boolean(false));

            BaseListHolderActionForm holderForm = (BaseListHolderActionForm) form;
            int startPos = 0;
            // A missing navigateStartPos starts at 0. A non-numeric one throws
            // NumberFormatException.
            if (holderForm.getNavigateStartPos() != null)
            {
               startPos = Integer.parseInt(holderForm.getNavigateStartPos());
            }

            updateUserTimeStamp(sessionController);

            // Create list helper class
            DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);

            // Try to get the list from the holder actionForm
            listForm = listHelper.getSessionActionForm(request, new EventAssistanceListActionForm(), form);

            // The cast relies on getSessionActionForm returning the EventAssistanceListActionForm
            // type it was given.
            EventAssistanceListActionForm eventAssistanceListForm = (EventAssistanceListActionForm) listForm;

            EventAssistanceFilterBean filterBean = eventAssistanceListForm.getFilterBean();
            // Without a filter bean, filterClassNames stays null and null is passed on to
            // getEventAssistanceList.
            if (filterBean != null)
            {
               String filterName = filterBean.getFilterName();
               try
               {
                  MetaDb metaDb = sessionController.getMetaDbInstance();
                  filterClassNames = metaDb
                        .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/" + filterName
                              + "/ClassNames");
                  // Only the first element is used. An empty array throws
                  // ArrayIndexOutOfBoundsException, which the MetaDbException catch does not
                  // handle, so the outer catch returns null.
                  filterTextkey = metaDb
                        .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/" + filterName
                              + "/Textkey")[0];
               }
               catch (MetaDbException e1)
               {
                  // A MetaDb failure is only logged. If ClassNames was read but Textkey failed,
                  // the class names are still used and the text key stays null.
                  e1.printStackTrace(System.err);
               }
            }            

            // An empty or missing text key leaves the form's current text key untouched.
            if (filterTextkey != null && filterTextkey.length() > 0)
            {
               eventAssistanceListForm.setFilterTextkey(filterTextkey);
            }

            // The session attribute must hold a numeric string. A missing one throws. For example,
            // "50" passes 500 as the first argument below.
            int mlc = Integer.valueOf((String) WebHelper.getSession(request).getAttribute("MaxListCount")).intValue();

            ArrayList resultList = sessionController.getEventAssistanceList(mlc * 10, filterClassNames, null);
            BaseOpenListInfoBean openListInfoBean = new BaseOpenListInfoBean(eventAssistanceListForm.getDisplayIdentifier());
            openListInfoBean.setSessionController(sessionController);
            openListInfoBean.setControllerHelper(new ListControllerHelper(request));

            EventAssistanceListArrayList eventAssistanceList = new EventAssistanceListArrayList(WebContext.getInstance(request),
                  resultList, openListInfoBean);

            AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
            eventAssistanceList.setConfigurator(configurator);
            // The same configurator instance is given to the list and stored in the session under
            // its class name.
            WebHelper.getSession(request).setAttribute(AreaNameControllerConfigurator.class.getName(), configurator);

            eventAssistanceListForm.setItemList(eventAssistanceList);
            eventAssistanceListForm.setWsSessionId(sessionController.getWebServiceSessionId());

            // Uses this class's createFileListHeader, not an inherited one.
            listForm.setListHeader(createFileListHeader(listForm));

            int subItemsCount = eventAssistanceList == null ? 0 : eventAssistanceList.size();
            // Navigation is built from the requested start position and the number of fetched
            // entries.
            ListNavigationBean listNavigationBean = listHelper.createListNavigation(startPos, subItemsCount, listForm);
            eventAssistanceList.setListNavigation(listNavigationBean);

            // Create pullDownMenu
            listHelper.createPullDownMenu(request, listForm, "EventAssistance", null);
            // Create toolbarMenu
            listHelper.createToolbarMenu(request, listForm, "EventAssistance", null);

            // Set before the two handle calls because both receive getGlobalListIdent().
            listForm.setGlobalListIdent("EventAssistance");
            // Handle preview thumbnails
            handlePreviewThumbnailsBeLoaded(listForm, listForm.getToolbarMenuBean(), request, sessionController, null, true,
                  listForm.getGlobalListIdent());
            // Handle extended attributes
            boolean display = handleExtendedAttributes(listForm, listForm.getToolbarMenuBean(), request, sessionController,
                  null, true, listForm.getGlobalListIdent(), false);
            // The flag returned by handleExtendedAttributes decides whether metadata is shown in
            // the list.
            openListInfoBean.setDisplayMetaDataInList(display);

            // Runs last, after the configurator, navigation and display flag have all been set on
            // the list.
            eventAssistanceList.preFill();

            actionForward = mapping.findForward("showList");
         }
         return actionForward;
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
         return null;
      }
   }

   /**
    * Five columns: name, state, last modifier, date and an empty filler. The percentage widths 97%
    * and 3% total 100%, and the three middle columns get fixed widths "70", "70" and "130". Name
    * is the default sort attribute.
    */
   protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
   {
      ListHeaderBean headerBean = new ListHeaderBean();

      // Create the headerTitle beans
      ArrayList alH = new ArrayList();

      ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "name",
            "VALDATOR.ROIWEBUI.EVENTASSISTANCELIST.HEADER.Name", false, "97%", "left", false);
      headerBean.setSortAttribute("name");
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "state", "VALDATOR.ROIWEBUI.EVENTASSISTANCELIST.HEADER.State", false,
            "70", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "lastModifier",
            "VALDATOR.ROIWEBUI.EVENTASSISTANCELIST.HEADER.LastModifier", false, "70", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.EVENTASSISTANCELIST.HEADER.Date", false,
            "130", "left", false);
      alH.add(headerTitle);

      // Add a dummy header column
      headerTitle = new ListHeaderTitleBean(headerBean, "dummy", "", false, "3%", "left", false);
      alH.add(headerTitle);

      headerBean.setHeaderTitleBeans(alH);

      return headerBean;
   }

   /**
    * Update the LastAccessTime of a user.
    * 
    * @param sessionController
    * @throws Exception
    */
   private void updateUserTimeStamp(SessionController sessionController) throws Exception
   {
      // The facade writes the profile entry inside a transaction.
      AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
      auposf.setWithTransaction(true);
      DirectoryUserObjectClientBean user = sessionController.getLoginUser();
      AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui",
            "valdator.roiwebui.EventAssistanceLastAccessTime");

      // Updates the existing profile entry when the user has one and creates a new one otherwise,
      // so repeated calls keep a single entry.
      boolean create = true;
      if (aupocb != null)
      {
         auposf.setGlobalObject(aupocb);
         create = false;
      }
      else
      {
         create = true;
      }

      // Stored as a millisecond string, which execute parses back with new Long.
      auposf.setValue("" + new Date().getTime());
      // Keyword and application must match the lookup in execute so the next request finds this
      // entry.
      auposf.setKeyword("valdator.roiwebui.EventAssistanceLastAccessTime");
      auposf.setApplication("webui");

      if (create)
      {
         auposf.create();
      }
      else
      {
         auposf.update();
      }
   }
}
