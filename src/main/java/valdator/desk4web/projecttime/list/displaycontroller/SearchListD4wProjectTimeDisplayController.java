/*
 * Builds the display data for one project-time row in a search list. After the parent fills the
 * row, each fill method copies one value from the row's D4wProjectTimeClientBean into a named
 * attribute or the description, and a JSP tile is added to the row's right sub-panels. The fill
 * methods read the inherited listEntryBean and share the sessionController field, which
 * fillEntryBean sets before they run; fillStatus reloads it from the session only when it is still
 * null. Each fill method does nothing if its value is already present and writes a fallback if
 * reading it throws, so a bad row gives blank fields rather than an error.
 */
package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.SearchListDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListD4wProjectTimeDisplayController extends SearchListDisplayController {

    /**
     * Kept per controller instance; it is overwritten on every fillEntryBean call and used by
     * fillStatus to build the OptionListHelper.
     */
    private SessionController sessionController = null;

    @Override
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
        // The parent call runs first; the fill methods below read listEntryBean, which is never
        // assigned in this class.
        super.fillEntryBean(webContext, entryBean);
        
        // get user login
        RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
        sessionController = login.getSessionController();
        
        // The order of these calls does not matter: each one reads the entry object on its own and
        // writes only its own attribute.
        fillStatus();
        fillHoursOfWork();
        fillWorkDate();
        fillWorkman();
        fillCustomerName();
        fillDescription();
        
        // set pane jsp tile
        SubPanelsBean subPanel = new SubPanelsBean();
        subPanel.setTileName("/projecttime_module/list/TileSearchListProjectTimeData.jsp");
        ((DefaultEntryBean)entryBean).addSubPanelsRight(0, subPanel); // set projecttime detail_bar to main-display
    }

    /**
     * Looks up the display text for the object's flags in the status option list, keyed by the
     * flags as a decimal string; for example, flags 3 is looked up as "3". Any failure, including
     * a wrong object type or a failed lookup, stores an empty string.
     */
    public synchronized void fillStatus() {
        // check if already filled
        if (listEntryBean.getAttribute("status") == null) {
            try {
                // get session controller if it's not set
                if (sessionController == null) {
                    // get user login
                    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
                    sessionController = login.getSessionController();
                }

                // get option list text
                D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)listEntryBean.getObject();
                OptionListHelper optionListHelper = new OptionListHelper(sessionController);
                optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList");
                String status = optionListHelper.getTextByValue(new Integer(projectTimeObject.getFlags()).toString());
                listEntryBean.setAttribute("status", status);
            } catch (Exception e) {
                listEntryBean.setAttribute("status", "");
            }
        }
    }
    
    /**
     * Stores the hours as a Double; if reading fails the fallback is 0 rather than an empty
     * string, so the attribute stays numeric.
     */
    public synchronized void fillHoursOfWork() {
        // check if already filled
        if (listEntryBean.getAttribute("hoursOfWork") == null) {
            try {
                D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)listEntryBean.getObject();
                listEntryBean.setAttribute("hoursOfWork", new Double(projectTimeObject.getHoursOfWork()));
            } catch (Exception e) {
                listEntryBean.setAttribute("hoursOfWork", new Double(0));
            }
        }
    }
    
    /**
     * Unlike the text attributes, the fallback here is null, not an empty string.
     */
    public synchronized void fillWorkDate() {
        // check if already filled
        if (listEntryBean.getAttribute("workDate") == null) {
            try {
                D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)listEntryBean.getObject();
                listEntryBean.setAttribute("workDate", projectTimeObject.getWorkDate());
            } catch (Exception e) {
                listEntryBean.setAttribute("workDate", null);
            }
        }
    }
    
    public synchronized void fillWorkman() {
        // check if already filled
        if (listEntryBean.getAttribute("workman") == null) {
            try {
                D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)listEntryBean.getObject();
                listEntryBean.setAttribute("workman", projectTimeObject.getWorkman());
            } catch (Exception e) {
                listEntryBean.setAttribute("workman", "");
            }
        }
    }
    
    public synchronized void fillCustomerName() {
        // check if already filled
        if (listEntryBean.getAttribute("customerName") == null) {
            try {
                D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)listEntryBean.getObject();
                listEntryBean.setAttribute("customerName", projectTimeObject.getCustomerName());
            } catch (Exception e) {
                listEntryBean.setAttribute("customerName", "");
            }
        }
    }

    /**
     * Sets the entry's description rather than an attribute. The text is HTML-escaped first and
     * only then are newlines turned into <br>, so the inserted tags are not escaped: "Tom's\nnote"
     * becomes "Tom&#39;s<br>note". A null description becomes an empty string.
     */
    public synchronized void fillDescription() {
        // check if already filled
        if (listEntryBean.getDescription() == null) {
            try {
                // convert line breaks to html line breaks
                D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean)listEntryBean.getObject();
                StringUtils su = new StringUtils();
                String description = projectTimeObject.getDescription();
                if (description != null)
                    description = su.strReplace(escapeHtml(description), "\n", "<br>");
                else
                    description = "";
                listEntryBean.setDescription(description);
            } catch (Exception e) {
                listEntryBean.setDescription("");
            }
        }
    }

    /**
     * Replaces the five characters &, <, >, double quote and single quote with their HTML entities
     * and copies every other character unchanged; the builder starts at the input length because
     * the output is never shorter.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
