/*
 * Prepares the mail tab of the logged-in user's profile mask. It reads two on/off preferences from
 * the user's webui application profiles. It then builds one footer entry per sender address that
 * MailUtils returns. Each entry holds the address, a copy with dots turned into dollar signs, and
 * a default flag. When a matching text file exists under the user's MyAdmin/Mail folder, the entry
 * also holds that file's content. All results go into form attributes that the mail tab save
 * action reads back under matching names.
 */
package valdator.roiwebui.editmasks.appuserprofileobject.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.common.beans.SenderAddressBean;
import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.appuserprofileobject.beans.MailFooterBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AppUserProfileObjectMailTabLoadAction
    implements
    EditMaskLoadActionInterface
{

  /**
   * Always returns null; all output goes into the actionForm attributes deleteDrafts,
   * appendMailFooter and mailFooterList.
   */
  public ActionForward preLoadTabValues( EditMaskContext editMaskContext,
                                         GenericEditMaskActionForm actionForm,
                                         HttpServletRequest request,
                                         SessionController sessionController,
                                         ActionMapping mapping )
      throws Exception
  {
    DirectoryUserObjectClientBean user = sessionController.getLoginUser();
    AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile( "webui",
                                                                            "valdator.roiwebui.DeleteDrafts" );
    // Without a DeleteDrafts profile the tab shows "true"; a stored profile value is passed on as
    // is, whatever text it holds.
    String deleteDrafts = "true";
    if ( aupocb != null )
    {
      deleteDrafts = aupocb.getAppValue();
    }
    actionForm.setAttribute( "deleteDrafts", deleteDrafts );

    AppUserProfileObjectClientBean appendFooterProfile = user.getApplicationUserProfile( "webui",
                                                                                         "valdator.roiwebui.AppendMailFooter" );
    // Same default-to-"true" rule as deleteDrafts, here for the AppendMailFooter profile.
    String appendMailFooter = "true";
    if ( appendFooterProfile != null )
    {
      appendMailFooter = appendFooterProfile.getAppValue();
    }
    actionForm.setAttribute( "appendMailFooter", appendMailFooter );

    String userName = sessionController.getLoginUser().getName();
    MailUtils mailUtils = new MailUtils( sessionController );
    List<SenderAddressBean> fromAddressList = mailUtils.getAllSenderAddresses();

    List<MailFooterBean> mailFooterList = new ArrayList<MailFooterBean>();
    boolean hasDefault = false;
    int len = fromAddressList.size();
    for ( int i = 0; i < len; i++ )
    {
      SenderAddressBean senderBean = fromAddressList.get( i );
      MailFooterBean actFooter = new MailFooterBean();
      actFooter.setFromAddress( senderBean.getFromAddress() );
      actFooter.setDefaultFromAddress( senderBean.isDefaultFromAddress() );
      // The save action reads the edited footer from "mailFooter_" plus this masked form, so both
      // sides must mask alike, e.g. x.y becomes x$y.
      actFooter.setFromAddressMasked( senderBean.getFromAddress().replace( '.', '$' ) );
      if ( actFooter.isDefaultFromAddress() )
      {
        hasDefault = true;
      }

      FileObjectClientBean footerObject = null;
      try
      {
        // The file name embeds the unmasked address, e.g. MailFooter_x.y.txt, the same name the
        // save action writes.
        String footerName = "MailFooter_" + actFooter.getFromAddress()
                            + ".txt";
        footerObject = (FileObjectClientBean) sessionController.findGlobalObjectByPath( "/Home/"
                                                                                        + userName
                                                                                        + "/MyAdmin/Mail/"
                                                                                        + footerName );
      }
      catch ( Exception e )
      {}

      // Any exception from the path lookup leaves footerObject null, so a failed lookup is handled
      // like a missing file and the entry keeps no footer text.
      if ( footerObject != null )
      {
        StringUtils stringUtils = new StringUtils();
        String mailFooterText = stringUtils.streamToString( footerObject.getContentStream() );
        actFooter.setMailFooterText( mailFooterText );
      }

      // Entries keep the order in which MailUtils returned the addresses, so index 0 below is its
      // first address.
      mailFooterList.add( actFooter );
    }

    // If no sender address is flagged as default, the first entry (if any) is marked, so the form
    // has one preselected.
    if ( !hasDefault && !mailFooterList.isEmpty() )
    {
      mailFooterList.get( 0 ).setDefaultFromAddress( true );
    }
    actionForm.setAttribute( "mailFooterList", mailFooterList );

    return null;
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
