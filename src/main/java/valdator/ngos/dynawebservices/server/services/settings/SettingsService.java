/*
 * Reads and writes a per-user setting, identified by an area and a name, stored as an application
 * profile object of the logged-in user. Each public method hands its request and a fresh response
 * bean to the inherited invoke. The Impl methods take the same request plus the web-service
 * session and SessionController, look the profile up on the login user, and report failures
 * through handleException on the response instead of throwing them.
 */
package valdator.ngos.dynawebservices.server.services.settings;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.ngos.dynawebservices.client.beans.settings.GetUserSettingRequestBean;
import valdator.ngos.dynawebservices.client.beans.settings.GetUserSettingResponseBean;
import valdator.ngos.dynawebservices.client.beans.settings.SetUserSettingRequestBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

public class SettingsService extends DynaWebservicesNgOsHandlerImpl {

    public DynaGenericResponseBean setUserSetting(SetUserSettingRequestBean requestBean) throws DynaWebservicesException {
        return super.invoke(requestBean, new DynaGenericResponseBean());
    }

    public GetUserSettingResponseBean getUserSetting(GetUserSettingRequestBean requestBean) throws DynaWebservicesException {
        return (GetUserSettingResponseBean) super.invoke(requestBean, new GetUserSettingResponseBean());
    }

    public DynaGenericResponseBean setUserSettingImpl(SetUserSettingRequestBean requestBean,
            WebServiceSessionBean wsSessionBean,
            SessionController sessionController) throws DynaWebservicesException {
        DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
        try {

            AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);

            // A null result means the user has no profile yet for this area and name, and that
            // decides between create and update below.
            AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile(
                    requestBean.getArea(),
                    requestBean.getName());

            boolean create = true;

            // An existing profile is bound to the facade, and the write switches from create to
            // update.
            if (aupocb != null) {
                auposf.setGlobalObject(aupocb);
                create = false;
            }

            auposf.setWithTransaction(true);
            auposf.setValue(requestBean.getValue());

            // Keyword and application are set on both paths, so an update rewrites them with the
            // same name and area that found the profile.
            auposf.setKeyword(requestBean.getName());
            auposf.setApplication(requestBean.getArea());
            auposf.setDirectoryUserObject(sessionController.getLoginUser());

            if (create) {
                auposf.create();
            } else {
                auposf.update();
            }

        } catch (Exception e) {
            // Exceptions are not rethrown here; handleException receives the response bean, which
            // is still returned below.
            handleException(e, responseBean);
        }
        return responseBean;
    }

    public GetUserSettingResponseBean getUserSettingImpl(GetUserSettingRequestBean requestBean,
            WebServiceSessionBean wsSessionBean,
            SessionController sessionController) throws DynaWebservicesException {
        GetUserSettingResponseBean responseBean = new GetUserSettingResponseBean();
        try {
            AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile(
                    requestBean.getArea(),
                    requestBean.getName());
            // When no profile is stored, the response value stays unset.
            if (aupocb != null) {
                responseBean.setValue(aupocb.getAppValue());
            }

        } catch (Exception e) {
            handleException(e, responseBean);
        }
        return responseBean;
    }
}
