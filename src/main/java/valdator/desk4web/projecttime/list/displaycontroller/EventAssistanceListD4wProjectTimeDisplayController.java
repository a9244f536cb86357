package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.EventAssistanceListDisplayController;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Display controller for event-assistance list entries whose global object is a project-time bean.
 * It fills the status, hoursOfWork, workDate, workman, customerName and description fields and
 * adds the project-time data tile.
 */
public class EventAssistanceListD4wProjectTimeDisplayController extends EventAssistanceListDisplayController {

  private SessionController sessionController = null;

  /**
   * Fills the given entry bean
   */
  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);

    // get user login
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    // The session controller is refreshed on every call, so the null check in fillStatus only
    // matters when fillStatus is called directly.
    sessionController = login.getSessionController();

    // The fill methods work on the inherited listEntryBean field, not on the entryBean parameter.
    // Each one skips its field if it is already non-null, so repeated calls never overwrite
    // earlier values.
    fillStatus();
    fillHoursOfWork();
    fillWorkDate();
    fillWorkman();
    fillCustomerName();
    fillDescription();

    // set pane jsp tile
    SubPanelsBean subPanel = new SubPanelsBean();
    subPanel.setTileName("/projecttime_module/list/TileEventAssistanceListProjectTimeData.jsp");
    // Index 0 makes this the first panel on the right.
    listEntryBean.addSubPanelsRight(0, subPanel); // set projecttime detail_bar to main-display
  }

  /**
   * Fills the status attribute that can be read with EL command <b>$

   * {entryBean.attributes['status']}
   */
  public synchronized void fillStatus() {
    // get event assistance bean
    EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
    // A failing getGlobalObject is swallowed and leaves null here. The method call on null later
    // throws inside the try, so the field falls back to "".
    GlobalObjectClientBean globalObject = null;
    try {
      globalObject = eventBean.getGlobalObject();
    } catch (Exception e) {}
    // get eventAssistanceEntryBean
    EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean)listEntryBean;

    // check if already filled
    if (eventEntryBean.getAttribute("status") == null) {
      try {
        // get session controller if it's not set
        if (sessionController == null) {
          // get user login
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }

        // get option list text
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList");
        // Flags are looked up by their decimal text, e.g. flags 2 gives the value "2". Any failure
        // in the lookup stores "".
        String status = optionListHelper.getTextByValue(new Integer(globalObject.getFlags()).toString());

        eventEntryBean.setAttribute("status", status);
      } catch (Exception e) {
        eventEntryBean.setAttribute("status", "");
      }
    }
  }
  
  /**
   * Fills the hoursOfWork attribute that can be read with EL command <b>$

   * {entryBean.attributes['hoursOfWork']}
   */
   public synchronized void fillHoursOfWork() {
     // get event assistance bean
     EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
     GlobalObjectClientBean globalObject = null;
     try {
       globalObject = eventBean.getGlobalObject();
     } catch (Exception e) {}
     // get eventAssistanceEntryBean
     EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean)listEntryBean;

     // check if already filled
     if (eventEntryBean.getAttribute("hoursOfWork") == null) {
       // The cast throws ClassCastException for a global object of another type, which stores "".
       // The attribute therefore holds either a Double or a String.
       try {
       	 // get hoursOfWork
         eventEntryBean.setAttribute("hoursOfWork", new Double(((D4wProjectTimeClientBean)globalObject).getHoursOfWork()));
       } catch (Exception e) {
         eventEntryBean.setAttribute("hoursOfWork", "");
       }
     }
   }
   
   /**
    * Fills the workDate attribute that can be read with EL command <b>$

    * {entryBean.attributes['workDate']}
    */
   public synchronized void fillWorkDate() {
     // get event assistance bean
     EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
     GlobalObjectClientBean globalObject = null;
     try {
       globalObject = eventBean.getGlobalObject();
     } catch (Exception e) {}
     // get eventAssistanceEntryBean
     EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean)listEntryBean;

     // check if already filled
     if (eventEntryBean.getAttribute("workDate") == null) {
       try {
       	 // get workDate
         eventEntryBean.setAttribute("workDate", ((D4wProjectTimeClientBean)globalObject).getWorkDate());
       } catch (Exception e) {
         eventEntryBean.setAttribute("workDate", "");
       }
     }
   }
   
   /**
    * Fills the workman attribute that can be read with EL command <b>$

    * {entryBean.attributes['workman']}
    */
   public synchronized void fillWorkman() {
     // get event assistance bean
     EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
     GlobalObjectClientBean globalObject = null;
     try {
       globalObject = eventBean.getGlobalObject();
     } catch (Exception e) {}
     // get eventAssistanceEntryBean
     EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean)listEntryBean;

     // check if already filled
     if (eventEntryBean.getAttribute("workman") == null) {
       try {
       	 // get workman
         eventEntryBean.setAttribute("workman", ((D4wProjectTimeClientBean)globalObject).getWorkman());
       } catch (Exception e) {
         eventEntryBean.setAttribute("workman", "");
       }
     }
   }
   
   /**
    * Fills the customerName attribute that can be read with EL command <b>$

    * {entryBean.attributes['customerName']}
    */
   public synchronized void fillCustomerName() {
     // get event assistance bean
     EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
     GlobalObjectClientBean globalObject = null;
     try {
       globalObject = eventBean.getGlobalObject();
     } catch (Exception e) {}
     // get eventAssistanceEntryBean
     EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean)listEntryBean;

     // check if already filled
     if (eventEntryBean.getAttribute("customerName") == null) {
       try {
       	 // get customerName
         eventEntryBean.setAttribute("customerName", ((D4wProjectTimeClientBean)globalObject).getCustomerName());
       } catch (Exception e) {
         eventEntryBean.setAttribute("customerName", "");
       }
     }
   }

   /**
    * Fills the description attribute
    */
   public synchronized void fillDescription() {
     // get event assistance bean
	 EventAssistanceBean eventBean = (EventAssistanceBean)listEntryBean.getObject();
     GlobalObjectClientBean globalObject = null;
     try {
       globalObject = eventBean.getGlobalObject();
     } catch (Exception e) {}
     // get eventAssistanceEntryBean
     EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean)listEntryBean;

     // check if already filled
     if (eventEntryBean.getDescription() == null) {
       // Description has its own null check through getDescription instead of an attribute.
       try {
         // convert line breaks to html line breaks
         StringUtils su = new StringUtils();
         String description = globalObject.getDescription();
         // Escaping runs before the newline replacement so the inserted <br> tags stay markup. For
         // example, "a<b\nc" becomes "a&lt;b<br>c". A "\r" is kept as is.
         if (description != null)
           description = su.strReplace(escapeHtml(description), "\n", "<br>");
         else
           description = "";
         eventEntryBean.setDescription(description);
       } catch (Exception e) {
         eventEntryBean.setDescription("");
       }
     }
   }

   /**
    * Replaces the five HTML-special characters with entities and copies all others unchanged. Text
    * must not be null.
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
