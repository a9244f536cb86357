/*
 * Stores the mail tab edits for the logged-in user. The DeleteDrafts and AppendMailFooter flags go
 * to the user's webui application profiles, and one footer text file per sender address goes into
 * /Home/<user>/MyAdmin/Mail. Each profile is updated when the user already has one under that
 * keyword and created otherwise, with a fresh session facade per keyword. The footer loop fetches
 * the address list from MailUtils again. It reads each footer from the form attribute named
 * "mailFooter_" plus the address with dots turned into dollar signs, the masking the load action
 * uses.
 */
package valdator.roiwebui.editmasks.appuserprofileobject.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.common.beans.SenderAddressBean;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectMailTabSaveAction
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
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();

    // The facade is bound to the existing profile only if the lookup finds one; otherwise it is
    // left unbound and later creates a new profile.
    AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade( sessionController );
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile( "webui",
                                                                            "valdator.roiwebui.DeleteDrafts" );

    boolean create = true;

    if ( aupocb != null )
    {
      auposf.setGlobalObject( aupocb );
      create = false;
    }

    // Only an attribute equal to the exact string "true" stores "true"; a missing attribute or any
    // other value, such as "TRUE", stores "false".
    String deleteDrafts = "false";
    if ( actionForm.getAttribute( "deleteDrafts" ) != null
         && actionForm.getAttribute( "deleteDrafts" ).equals( "true" ) )
    {
      deleteDrafts = "true";
    }

    // Keyword, application and owner are set on both the create and the update path, so a new
    // profile carries the same identity the lookup above searches for.
    auposf.setWithTransaction( true );
    auposf.setValue( deleteDrafts );
    auposf.setKeyword( "valdator.roiwebui.DeleteDrafts" );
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

    // AppendMailFooter
    auposf = new AppUserProfileObjectSessionFacade( sessionController );
    // A new facade is used here so the binding to the DeleteDrafts profile does not carry over to
    // this keyword.
    aupocb = user.getApplicationUserProfile( "webui",
                                             "valdator.roiwebui.AppendMailFooter" );

    create = true;

    if ( aupocb != null )
    {
      auposf.setGlobalObject( aupocb );
      create = false;
    }

    // Same exact-"true" rule as deleteDrafts.
    String appendMailFooter = "false";
    if ( actionForm.getAttribute( "appendMailFooter" ) != null
         && actionForm.getAttribute( "appendMailFooter" ).equals( "true" ) )
    {
      appendMailFooter = "true";
    }

    auposf.setWithTransaction( true );
    auposf.setValue( appendMailFooter );
    auposf.setKeyword( "valdator.roiwebui.AppendMailFooter" );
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

    // mailFooterList

    MailUtils mailUtils = new MailUtils( sessionController );
    // The address list is fetched again rather than taken from the form, so footers are written
    // only for addresses MailUtils currently returns; form fields for other addresses are ignored.
    ArrayList mailAddressList = mailUtils.getAllSenderAddresses();

    String userName = user.getName();

    // This is the folder in which the load action looks for footer files.
    FolderObjectClientBean myAdminMailFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath( "/Home/"
                                                                                                                  + userName
                                                                                                                  + "/MyAdmin/Mail" );
    // A missing folder is created together with any missing parent folders; an exception there is
    // swallowed and the loop still runs.
    if ( myAdminMailFolder == null )
    {
      try
      {
        RoiFileSystem rfs = new RoiFileSystem( sessionController );
        myAdminMailFolder = rfs.createFullpath( "/Home/" + userName
                                                + "/MyAdmin/Mail" );
      }
      catch ( Exception e )
      {}
    }

    int len = mailAddressList.size();
    for ( int i = 0; i < len; i++ )
    {
      FileObjectClientBean footerObject = null;
      String mailAddress = ( (SenderAddressBean) mailAddressList.get( i ) ).getFromAddress();
      // Example: for an address x.y the form attribute is mailFooter_x$y and the file is
      // MailFooter_x.y.txt.
      String attributeName = "mailFooter_" + mailAddress.replace( '.', '$' );
      String footerName = "MailFooter_" + mailAddress + ".txt";

      FileObjectSessionFacade foSf = new FileObjectSessionFacade( sessionController );
      foSf.setWithTransaction( true );
      try
      {
        footerObject = (FileObjectClientBean) sessionController.findGlobalObjectByPath( "/Home/"
                                                                                        + userName
                                                                                        + "/MyAdmin/Mail/"
                                                                                        + footerName );
      }
      catch ( Exception e )
      {}

      // An existing footer file is overwritten in place; otherwise a new file is created in the
      // MyAdmin/Mail folder. A lookup exception counts as not found and leads to create.
      boolean update = false;
      if ( footerObject == null )
      {
        foSf.setDestinationFolder( myAdminMailFolder );
      }
      else
      {
        foSf.setGlobalObject( footerObject );
        update = true;
      }
      // The name is set on both paths, so an update also writes the file name, unchanged.
      foSf.setAttribute( GlobalObjectClientBean.NAME_ATTRIBUTE, footerName );
      foSf.setContentStream( StringConverterUtils.toStream( (String) actionForm.getAttribute( attributeName ) ) );
      if ( update )
      {
        foSf.update();
      }
      else
      {
        foSf.create();
      }
    }

    return null;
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
