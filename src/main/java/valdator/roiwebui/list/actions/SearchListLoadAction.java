package valdator.roiwebui.list.actions;

import valdator.commons.string.StringUtils;
import valdator.org.apache.lucene19.queryParser.ParseException;
import valdator.org.apache.lucene19.search.BooleanQuery;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.IndexSearchInfoBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.SearchListActionForm;
import valdator.roiwebui.list.actionforms.SearchListHolderActionForm;
import valdator.roiwebui.list.common.BaseOpenListInfoBean;
import valdator.roiwebui.list.common.SearchListArrayList;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListControllerHelper;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListNavigationBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Liste laden für Suchergebnis Anzeige
 */
public class SearchListLoadAction extends BaseListLoadAction {

    /**
     * Methode zum Ausführen der Action
     *
     * @param mapping
     *            ActionMapping
     * @param form
     *            ActionForm
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     *
     * @return ActionForward
     *
     * @throws IOException
     *             bei IO-Fehlern
     * @throws ServletException
     *             bei Servlet-Fehlern
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);

            // Session checken ob Session abgelaufen ist
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            // blf stays null when the session has timed out. In that case the timeout forward is
            // returned without a search.
            BaseListActionForm blf = null;

            // Falls Session nicht abgelaufen ist, Suche durchführen
            if (actionForward == null) {

                // SessionController holen
                SessionController sessionController = login.getSessionController();

                SearchListHolderActionForm holderForm = (SearchListHolderActionForm) form;

                // StartPos aus dem Request holen
                int startPos = 0;
                if (holderForm.getNavigateStartPos() != null) {
                    // A missing start position means 0. A non-numeric value throws
                    // NumberFormatException, which is not a RoiException, so it is printed and
                    // null is returned.
                    startPos = Integer.parseInt(holderForm.getNavigateStartPos());
                }

                // Liste holen
                DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
                String query = holderForm.getQuery();
                // The placeholder tokens in the query are turned back into a quote, a backslash
                // and a dollar sign. The decoded text is stored back on the form and is what gets
                // searched.
                StringUtils stringUtils = new StringUtils();
                // aus XXXhokoXXX ein " machen
                query = stringUtils.strReplace(query, "XXXhokoXXX", "\"");
                // aus XXXbackslashXXX ein \ machen
                query = stringUtils.strReplace(query, "XXXbackslashXXX", "\\");
                // aus XXXdollarXXX ein $ machen
                query = stringUtils.strReplace(query, "XXXdollarXXX", "$");
                // query wieder in die holderForm geben
                holderForm.setQuery(query);

                // DisplayQuery verkürzen
                String displayQuery = query;
                // Long queries are shortened for display only. A 60-character query shows its
                // first 48 characters plus "..", 50 in all. A query of exactly 50 characters is
                // shown unchanged.
                if (query.length() > 50) {
                    displayQuery = displayQuery.substring(0, 48) + "..";
                }

                // Für die anzeige auf der Seite den DisplayQuery in das HolderForm geben
                holderForm.setDisplayQuery(displayQuery);

                // Hole das ActionForm
                blf = listHelper.getSessionActionForm(request, new SearchListActionForm(), form);

                // Extrehiere/Instantiere die ItemList
                SearchListActionForm searchListForm = (SearchListActionForm) blf;

                // The stored preference is read first. A pending toggle request inverts it once
                // and clears the flag, so a repeated request does not flip it again.
                boolean showHighlighting = getShowHighlighting(sessionController);

                if (holderForm.isChangeHighlighting()) {
                    showHighlighting = !showHighlighting;
                    holderForm.setChangeHighlighting(false);
                }

                searchListForm.setShowHighlighting(showHighlighting);
                // The preference is written back on every search, even when it has not changed.
                setShowHighlighting(sessionController, showHighlighting);


                // Führe die Suche durch.
                ArrayList resultList = performSearch(sessionController, searchListForm);

                // Extrahiere die Liste
                BaseOpenListInfoBean openListInfoBean = new BaseOpenListInfoBean(searchListForm.getDisplayIdentifier());
                openListInfoBean.setSessionController(sessionController);
                openListInfoBean.setControllerHelper(new ListControllerHelper(request));
                // The list is built from the ids returned by performSearch, with the info bean
                // that carries the session controller.
                SearchListArrayList searchList = new SearchListArrayList(WebContext.getInstance(request), resultList, openListInfoBean);

                // AreaName der Liste setzen
                searchList.setAreaName(searchListForm.getAreaName());

                // ListControllerConfigurator erstellen und als Attribut ablegen
                AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
                searchList.setConfigurator(configurator);
                // The configurator is also stored in the session under its class name, so it
                // outlives this request.
                WebHelper.getSession(request).setAttribute(AreaNameControllerConfigurator.class.getName(), configurator);

                // Liste in die ActionForm zurückgeben
                searchListForm.setItemList(searchList);

                // Hole WebServiceSessionId vom SessionController und setze sie in das ActionForm
                searchListForm.setWsSessionId(sessionController.getWebServiceSessionId());

                // den Listenkopf erstellen
                blf.setListHeader(createFileListHeader(searchListForm));

                // Aktuelle Seiten Navigation
                int subItemsCount = searchList == null ? 0 : searchList.size();
                // Navigation is computed from the start position and the number of ids actually
                // loaded, which is capped by performSearch, not from the total hit count.
                ListNavigationBean listNavigationBean = listHelper.createListNavigation(startPos, subItemsCount, blf);
                searchList.setListNavigation(listNavigationBean);

                // ActionMenü
                listHelper.createPullDownMenu(request, blf, searchListForm.getAreaName(), null);

                // ToolbarMenü
                listHelper.createToolbarMenu(request, blf, searchListForm.getAreaName(), null);

                // The global list ident must be set before the thumbnail and extended-attribute
                // handlers below, which read it from blf.
                blf.setGlobalListIdent("SearchList");
                // Preview Thumbnails
                handlePreviewThumbnailsBeLoaded(searchListForm, blf.getToolbarMenuBean(), request, sessionController,
                                searchListForm.getAreaName(), true, blf.getGlobalListIdent());

                // ExtendedAttributes
                boolean display = handleExtendedAttributes(searchListForm, blf.getToolbarMenuBean(), request,
                                sessionController,
                                searchListForm.getAreaName(),
                                true, blf.getGlobalListIdent(), false);
                // Whether metadata is shown in the list is decided by handleExtendedAttributes and
                // is set on the info bean before preFill runs.
                openListInfoBean.setDisplayMetaDataInList(display);
                searchList.preFill();

                // List anzeigen
                actionForward = mapping.findForward("showResult");
            }
            return actionForward;
        } catch (Exception e) {

            // Only RoiExceptions get a user-facing answer. A nested parse error or
            // too-many-clauses error shows a message box, and any other RoiException shows the
            // error page. All other exceptions are printed and answered with a null forward.
            if (e instanceof RoiException) {
                RoiException roiException = (RoiException) e;

                // nested Exception check
                Throwable nestedException = roiException.getNestedException();
                MsgBoxHelper msgBox = new MsgBoxHelper(request, mapping);

                // wenn Query nicht korrekt Meldung
                if (nestedException instanceof ParseException) {
                    return msgBox.showActualFrameMsgBox("valdator.roiwebui.searchlist.message.ErrorInQuery", roiException.getErrorMessage(), null, "3");
                }

                // wenn zu viele Boolean Operationen durchgeführt wurden
                if (nestedException instanceof BooleanQuery.TooManyClauses) {
                    return msgBox.showActualFrameMsgBox("valdator.roiwebui.searchlist.message.TooManyClauses", null, null, "3");
                }

                WebHelper webHelper = new WebHelper();
                return webHelper.generateErrorPage(mapping, request, e);

            }

            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * performSearch - Methode zum Durchführen der (Lucene) Suche
     *
     * @param sessionController
     *            SessionController
     * @param searchListForm
     *            SearchListActionForm
     *
     * @return ArrayList
     *
     * @throws Exception
     */
    private ArrayList performSearch(SessionController sessionController, SearchListActionForm searchListForm) throws Exception {

        // Maximale Anzahl der Daten laden:
        AppUserProfileObjectClientBean appUp = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.MaxListCount");
        // Without a MaxListCount profile entry, or with a non-numeric one, at most 100 results are
        // loaded.
        int maxSearchResult = 100;

        // Falls eine Userspezifische Einstellung gefunden wird, nimm diese
        if (appUp != null) {
            try {
                // The limit is five times the user's list size. Example: a stored "20" loads up to
                // 100 results.
                maxSearchResult = Integer.parseInt(appUp.getAppValue()) * 5;
            } catch (Exception e) {
                // ungültiger Wert, Standard beibehalten
            }
        }

        // Durchführen der Suche
        Vector vResult = new Vector();
        vResult = sessionController.indexSearch(searchListForm.getQuery(), maxSearchResult, true);

        // Extraktion des Suchergebnis
        if (!vResult.isEmpty()) {
            // The first element is an info bean with the hit count. It is removed so that only ids
            // remain. On an empty result, the search count is left as it was.
            IndexSearchInfoBean isib = (IndexSearchInfoBean) vResult.elementAt(0);
            vResult.removeElementAt(0);
            searchListForm.setSearchCount(isib.getSearchCount());
        }

        // Erzeugen der Resultliste
        ArrayList resultList = new ArrayList();

        // Befüllen der Liste
        int len = vResult.size();
        for (int i = 0; i < len; i++) {
            // Each remaining element is converted through its string form. A value that is not a
            // number throws NumberFormatException out of performSearch.
            Long id = new Long(vResult.elementAt(i).toString());
            resultList.add(id);
        }

        // Anzeigen des Ergebnis
        return resultList;
    }

    /**
     * createFileListHeader - Methode zum erzeugen des Headers
     *
     * @param listForm
     *            BaseListActionForm
     *
     * @return ListHeaderBean
     */
    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
        // Header columns in order: name, admin columns, date, and an untitled column for the
        // pull-down.
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();

// Header für Namens Spalte
        ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.SEARCHLIST.HEADER.Name", false, "97%", "left", false);
        headerBean.setSortAttribute("name");
        alH.add(headerTitle);

// Header für Icon Spalten
        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);

// Header für Aktualisierungs Spalte
        alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.SEARCHLIST.HEADER.Date", false, "70", "left", false));

// Header für pull down
        alH.add(new ListHeaderTitleBean(headerBean, "dummy", "", false, "3%", "left", false));
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }

    /**
     * Anzeige von Highlighting setzen oder updaten, ob ein Datensatz exisitert oder nicht wird geprüft
     *
     * @param sessionController
     * @throws Exception
     */
    private void setShowHighlighting(SessionController sessionController, boolean showHighlighting) throws Exception {
        // erzeugt ein AppUserProfileObjectSessionFacade
        AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
        // With setWithTransaction(true), the create or update below runs with a transaction.
        auposf.setWithTransaction(true);

        // holt das User Objekt, wird später benötigt um zu sehen ob der Eintrag schon besteht
        DirectoryUserObjectClientBean user = sessionController.getLoginUser();
        AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowHighlighting");
        boolean create = true;

        // If an entry for the keyword already exists, it is updated. Otherwise a new entry is
        // created, so only one entry per user is written by this method.
        if (aupocb != null) {
            //updaten
            auposf.setGlobalObject(aupocb);
            create = false;
        } else {
            //create
            create = true;
        }

        // The value is stored as the text "true" or "false", which getShowHighlighting parses
        // back.
        auposf.setValue(new Boolean(showHighlighting).toString());
        auposf.setKeyword("valdator.roiwebui.ShowHighlighting");
        auposf.setApplication("webui");

        if (create) {
            auposf.create();
        } else {
            auposf.update();
        }
    }

    /**
     * Methode zum auslesen der Anzeige einstellungen
     *
     * @param sessionController
     * @return value
     * @throws Exception
     */
    private boolean getShowHighlighting(SessionController sessionController) throws Exception {

        // Liest das AppUserProfileObjectClientBean aus
        AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.ShowHighlighting");
        // Highlighting is on when the user has no stored entry.
        String value = aupocb != null ? aupocb.getAppValue() : "true";

        // A stored null or empty value means off. Any other text is on only if it reads "true",
        // ignoring case.
        if (value == null || "".equals(value)) {
            return false;
        } else {
            return new Boolean(value).booleanValue();
        }
    }
}
