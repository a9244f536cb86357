/*
 * Saves the main tab of the logged-in user's own profile mask. It first updates the directory user
 * with the new password and language. It then writes four display preferences to the user's webui
 * application profiles, creating each profile when none exists and updating it otherwise. After
 * each preference is saved, its value is also placed in the HTTP session under the keyword without
 * its prefix. Last, it stores a CloseTabInfoBean in the request describing the tab to close, and
 * returns null.
 */
package valdator.roiwebui.editmasks.appuserprofileobject.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectMainTabSaveAction
    implements
    EditMaskSaveActionInterface
{

  public ActionForward preSaveTabValues( EditMaskContext editMaskContext,
                                         GenericEditMaskActionForm actionForm,
                                         HttpServletRequest request,
                                         SessionController sessionController,
                                         ActionMapping mapping )
      throws Exception
  {
    ActionForward actionForward = null;

    DirectoryUserObjectClientBean user = sessionController.getLoginUser();

    /** userpassword */
    DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade( sessionController );
    // Only newPassWord1 is read here; an empty value is passed on as null rather than as an empty
    // password.
    String passWord = (String) actionForm.getAttribute( "newPassWord1" );
    if ( passWord.equals( "" ) )
    {
      passWord = null;
    }
    userSessionFacade.setWithTransaction( true );
    userSessionFacade.setPassWord( passWord );

    /** language */
    userSessionFacade.setLanguage( (String) actionForm.getAttribute( "language" ) );
    // The facade is bound to the user's id, so password and language are written to the logged-in
    // account in a single update call.
    userSessionFacade.setGlobalObject( user.getId() );
    userSessionFacade.update();

    // valdator:roiwebui:maxlistcount
    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade( sessionController );
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile( "webui",
        "valdator.roiwebui.MaxListCount" );

    // This create-or-update pattern repeats for each keyword below: a found profile is bound and
    // updated, otherwise a new one is created with keyword, application and owner set.
    boolean create = true;

    if ( aupocb != null )
    {
      auposf.setGlobalObject( aupocb );
      create = false;
    }

    // MaxListCount is stored exactly as the form holds it, without the true/false normalising
    // applied to the flags.
    String maxListCount = (String) actionForm.getAttribute( "maxListCount" );

    auposf.setWithTransaction( true );
    auposf.setValue( maxListCount );
    auposf.setKeyword( "valdator.roiwebui.MaxListCount" );
    auposf.setApplication( "webui" );
    auposf.setDirectoryUserObject( user );

    if ( create )
    {
      auposf.create();
    }
    else
    {
      auposf.update();
    }

    // The session copy uses the bare key MaxListCount; removing before setting leaves only the new
    // value under that key.
    WebHelper.getSession( request )
        .removeAttribute( "MaxListCount" );
    WebHelper.getSession( request )
        .setAttribute( "MaxListCount", maxListCount );

    // valdator:roiwebui:ShowEventAssistanceListInNewTab
    auposf = new AppUserProfileObjectSessionFacade( sessionController );
    // A new facade per keyword keeps the previous profile binding from carrying over to this one.
    aupocb = user.getApplicationUserProfile( "webui",
        "valdator.roiwebui.ShowEventAssistanceListInNewTab" );

    create = true;

    if ( aupocb != null )
    {
      auposf.setGlobalObject( aupocb );
      create = false;
    }

    // Only the exact string "true" is saved as true; an absent attribute or any other text saves
    // "false".
    String showEventAssistanceListInNewTab = "false";
    if ( actionForm.getAttribute( "showEventAssistanceListInNewTab" ) != null
         && actionForm.getAttribute( "showEventAssistanceListInNewTab" ).equals( "true" ) )
    {
      showEventAssistanceListInNewTab = "true";
    }

    auposf.setWithTransaction( true );
    auposf.setValue( showEventAssistanceListInNewTab );
    auposf.setKeyword( "valdator.roiwebui.ShowEventAssistanceListInNewTab" );
    auposf.setApplication( "webui" );
    auposf.setDirectoryUserObject( user );

    if ( create )
    {
      auposf.create();
    }
    else
    {
      auposf.update();
    }

    // The session value equals what was just saved, always "true" or "false".
    WebHelper.getSession( request )
        .removeAttribute( "ShowEventAssistanceListInNewTab" );
    WebHelper.getSession( request )
        .setAttribute( "ShowEventAssistanceListInNewTab", showEventAssistanceListInNewTab );

    // valdator:roiwebui:ShowSearchListInNewTab
    auposf = new AppUserProfileObjectSessionFacade( sessionController );
    aupocb = user.getApplicationUserProfile( "webui",
        "valdator.roiwebui.ShowSearchListInNewTab" );

    create = true;

    if ( aupocb != null )
    {
      auposf.setGlobalObject( aupocb );
      create = false;
    }

    // The load action shows "true" when no profile exists, but an absent form value here saves
    // "false".
    String showSearchListInNewTab = "false";
    if ( actionForm.getAttribute( "showSearchListInNewTab" ) != null
         && actionForm.getAttribute( "showSearchListInNewTab" ).equals( "true" ) )
    {
      showSearchListInNewTab = "true";
    }

    auposf.setWithTransaction( true );
    auposf.setValue( showSearchListInNewTab );
    auposf.setKeyword( "valdator.roiwebui.ShowSearchListInNewTab" );
    auposf.setApplication( "webui" );
    auposf.setDirectoryUserObject( user );

    if ( create )
    {
      auposf.create();
    }
    else
    {
      auposf.update();
    }

    WebHelper.getSession( request )
        .removeAttribute( "ShowSearchListInNewTab" );
    WebHelper.getSession( request )
        .setAttribute( "ShowSearchListInNewTab", showSearchListInNewTab );

    // valdator:roiwebui:ShowViewInRightPane
    auposf = new AppUserProfileObjectSessionFacade( sessionController );
    aupocb = user.getApplicationUserProfile( "webui",
        "valdator.roiwebui.ShowViewInRightPane" );

    create = true;

    if ( aupocb != null )
    {
      auposf.setGlobalObject( aupocb );
      create = false;
    }

    // Same exact-"true" rule as the flags above.
    String showViewInRightPane = "false";
    if ( actionForm.getAttribute( "showViewInRightPane" ) != null
         && actionForm.getAttribute( "showViewInRightPane" ).equals( "true" ) )
    {
      showViewInRightPane = "true";
    }

    auposf.setWithTransaction( true );
    auposf.setValue( showViewInRightPane );
    auposf.setKeyword( "valdator.roiwebui.ShowViewInRightPane" );
    auposf.setApplication( "webui" );
    auposf.setDirectoryUserObject( user );

    if ( create )
    {
      auposf.create();
    }
    else
    {
      auposf.update();
    }

    // The session copy is replaced with the saved value under the bare key ShowViewInRightPane.
    WebHelper.getSession( request )
        .removeAttribute( "ShowViewInRightPane" );
    WebHelper.getSession( request )
        .setAttribute( "ShowViewInRightPane", showViewInRightPane );

    // close tab
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    // The tab numbers are copied from the form, so the bean names the current mask tab and its
    // portal tab; refresh is set to false.
    closeTabInfo.setActualTabNumber( actionForm.getMyTabNumber() );
    closeTabInfo.setPortalTabNumber( actionForm.getPortalTabNumber() );
    closeTabInfo.setRefresh( false );
    // The bean is made available to the rest of this request under the key CloseTabInfoBean.
    request.setAttribute( "CloseTabInfoBean", closeTabInfo );

    return actionForward;
  }

  /**
   * Nothing is done after saving; returns null.
   */
  public ActionForward postSaveTabValues( EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request,
                                          SessionController sessionController,
                                          ActionMapping mapping )
      throws Exception
  {

    return null;
  }
}
