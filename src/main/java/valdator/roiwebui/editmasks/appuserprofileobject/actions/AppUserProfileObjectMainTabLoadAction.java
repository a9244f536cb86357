/*
 * Fills the main tab of the logged-in user's own profile mask. It puts the user's id and name into
 * the form, followed by four display preferences read from the user's webui application profiles.
 * Each preference has its own fallback when no profile exists. Last comes a list of selectable
 * languages read from MetaDb, with the user's current language flagged. The attribute names match
 * those the main tab save action reads, and the method always returns null.
 */
package valdator.roiwebui.editmasks.appuserprofileobject.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIProperties;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.appuserprofileobject.beans.LanguageBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectMainTabLoadAction
    implements
    EditMaskLoadActionInterface
{

  public ActionForward preLoadTabValues( EditMaskContext editMaskContext,
                                         GenericEditMaskActionForm actionForm,
                                         HttpServletRequest request,
                                         SessionController sessionController,
                                         ActionMapping mapping )
      throws Exception
  {
    ActionForward actionForward = null;

    // Everything below comes from the logged-in user rather than from a selected object, so the
    // tab always shows the current user's own settings.
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    InfoUserProfileObjectClientBean infoUser = user.getInfoUserProfile();

    // propertyforms
    actionForm.setObjectIds( user.getId().toString() );
    actionForm.setAttribute( "name", user.getName() );

    // valdator:roiwebui:maxlistcount
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile( "webui",
        "valdator.roiwebui.MaxListCount" );
    // Without a MaxListCount profile the value comes from RoiWebUIProperties; a stored value is
    // passed on unchecked.
    String maxListCount = null;
    if ( aupocb != null )
    {
      maxListCount = aupocb.getAppValue();

    }
    else
    {
      RoiWebUIProperties rwuip = new RoiWebUIProperties();
      maxListCount = rwuip.getMaxListCount();
    }
    actionForm.setAttribute( "maxListCount", maxListCount );

    // valdator:roiwebui:ShowEventAssistanceListInNewTab
    aupocb = user.getApplicationUserProfile( "webui", "valdator.roiwebui.ShowEventAssistanceListInNewTab" );
    // Defaults without a profile differ per setting: "false" here, but "true" for
    // ShowSearchListInNewTab and ShowViewInRightPane.
    String showEventAssistanceListInNewTab = "false";
    if ( aupocb != null )
    {
      showEventAssistanceListInNewTab = aupocb.getAppValue();
    }
    actionForm.setAttribute( "showEventAssistanceListInNewTab", showEventAssistanceListInNewTab );

    // valdator:roiwebui:ShowSearchListInNewTab
    aupocb = user.getApplicationUserProfile( "webui", "valdator.roiwebui.ShowSearchListInNewTab" );
    String showSearchListInNewTab = "true";
    if ( aupocb != null )
    {
      showSearchListInNewTab = aupocb.getAppValue();
    }
    actionForm.setAttribute( "showSearchListInNewTab", showSearchListInNewTab );

    // valdator:roiwebui:ShowViewInRightPane
    aupocb = user.getApplicationUserProfile( "webui", "valdator.roiwebui.ShowViewInRightPane" );
    String showViewInRightPane = "true";
    if ( aupocb != null )
    {
      showViewInRightPane = aupocb.getAppValue();
    }
    actionForm.setAttribute( "showViewInRightPane", showViewInRightPane );

    // languages
    ArrayList languagesList = new ArrayList();
    try
    {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      // Each entry name under this MetaDb path is used as a short language code, and the first
      // element of its property value becomes the display name.
      String[] languagesArr = metaDb.listSimplePropertyEntry( "MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages" );
      if ( languagesArr != null )
      {
        // Matching is case-insensitive: with entries de and en and a user language of EN, only en
        // is flagged. If nothing matches, no entry is flagged.
        String defaultLang = infoUser.getLanguage();
        int langLen = languagesArr.length;
        for ( int i = 0; i < langLen; i++ )
        {
          String langShort = languagesArr[i];
          String langFull = metaDb.getSimplePropertyValue( "MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages/"
                                                           + langShort )[0];
          LanguageBean langBean = new LanguageBean( langShort, langFull );
          if ( langShort.equalsIgnoreCase( defaultLang ) )
          {
            langBean.setDefaultLang( true );
          }
          languagesList.add( langBean );
        }
      }
    }
    catch ( Throwable e )
    {
      // no appropriate languages in properties
    }
    // A Throwable during the MetaDb reads ends the loop early, so the list may be empty or hold
    // only the languages read before the failure; the attribute is set either way.
    actionForm.setAttribute( "languagesList", languagesList );

    return actionForward;
  }

  /**
   * Nothing is done after loading; returns null.
   */
  public ActionForward postLoadTabValues( EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request,
                                          SessionController sessionController,
                                          ActionMapping mapping )
      throws Exception
  {

    return null;
  }
}
