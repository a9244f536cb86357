/*
 * Fills the display values of one project-time list row after the base controller has filled the
 * common ones. fillEntryBean takes the SessionController from the login stored in the HTTP session
 * and then calls one fill method per column. Each fill method reads the row bean from the
 * inherited listEntryBean field and only queries the underlying object while that value is still
 * unset, meaning null for text and 0 for numbers. Any exception there stores an empty string or 0
 * instead, except the work date, which stays null. The status column is the text an option list
 * holds for the object's flags, and the description is HTML-escaped.
 */
package valdator.desk4web.projecttime.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.list.entrybeans.D4wProjectTimeEntryBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wProjectTimeDisplayController extends DefaultDisplayController
{
  /**
   * Set on every fillEntryBean call; fillStatus also fetches it itself when it is still null,
   * since the fill methods are public and can run on their own.
   */
  private SessionController sessionController = null;

  public D4wProjectTimeDisplayController()
  {
  }

  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
  {
    // The base class runs first; the fill methods below rely on the inherited listEntryBean and
    // webContext fields.
    super.fillEntryBean(webContext, entryBean);
    RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
    sessionController = login.getSessionController();
    // fill specialized values
    fillStatus();
    fillHoursOfWork();
    fillWorkDate();
    fillWorkClassification();
    fillWorkman();
    fillWorkmanCompany();
    fillCustomerName();
    fillActivityType();
    fillPayScale();
    fillWorkSkill();
    fillTravelTime();
    fillTravelRange();
    fillDescription();
  }

  /**
   * The object's integer flags are turned into a string and used as an option value, so flags 2 is
   * looked up as "2" in the status option list and its display text is stored. A lookup failure
   * stores an empty string, which is non-null and so is not retried.
   */
  public synchronized void fillStatus()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getStatus() == null)
    {
      try
      {
        if (sessionController == null)
        {
          RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
          sessionController = login.getSessionController();
        }
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList");
        String status = optionListHelper.getTextByValue(new Integer(projectTimeObject.getFlags()).toString());
        entryBean.setStatus(status);
      } catch (Exception e)
      {
        entryBean.setStatus("");
      }
    }
  }

  public synchronized void fillHoursOfWork()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    // A stored value of 0 cannot be told apart from unset, so a row with zero hours reads the
    // object again on every call.
    if (entryBean.getHoursOfWork() == 0)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setHoursOfWork(projectTimeObject.getHoursOfWork());
      } catch (Exception e)
      {
        entryBean.setHoursOfWork(0);
      }
    }
  }

  public synchronized void fillWorkDate()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkDate() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkDate(projectTimeObject.getWorkDate());
      } catch (Exception e)
      {
        // Unlike the text columns, a failure leaves the work date null, so the next call tries the
        // object again.
        entryBean.setWorkDate(null);
      }
    }
  }

  /**
   * Text columns use null as unset; on failure an empty string is stored, which stops further
   * attempts for this row.
   */
  public synchronized void fillWorkClassification()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkClassification() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkClassification(projectTimeObject.getWorkClassification());
      } catch (Exception e)
      {
        entryBean.setWorkClassification("");
      }
    }
  }

  public synchronized void fillWorkman()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkman() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkman(projectTimeObject.getWorkman());
      } catch (Exception e)
      {
        entryBean.setWorkman("");
      }
    }
  }

  public synchronized void fillWorkmanCompany()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkmanCompany() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkmanCompany(projectTimeObject.getWorkmanCompany());
      } catch (Exception e)
      {
        entryBean.setWorkmanCompany("");
      }
    }
  }

  public synchronized void fillCustomerName()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getCustomerName() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setCustomerName(projectTimeObject.getCustomerName());
      } catch (Exception e)
      {
        entryBean.setCustomerName("");
      }
    }
  }

  public synchronized void fillActivityType()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getActivityType() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setActivityType(projectTimeObject.getActivityType());
      } catch (Exception e)
      {
        entryBean.setActivityType("");
      }
    }
  }

  public synchronized void fillPayScale()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getPayScale() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setPayScale(projectTimeObject.getPayScale());
      } catch (Exception e)
      {
        entryBean.setPayScale("");
      }
    }
  }

  public synchronized void fillWorkSkill()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getWorkSkill() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setWorkSkill(projectTimeObject.getWorkSkill());
      } catch (Exception e)
      {
        entryBean.setWorkSkill("");
      }
    }
  }

  /**
   * Same zero-as-unset rule as the hours: a travel time of 0 is re-read on each call.
   */
  public synchronized void fillTravelTime()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getTravelTime() == 0)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setTravelTime(projectTimeObject.getTravelTime());
      } catch (Exception e)
      {
        entryBean.setTravelTime(0);
      }
    }
  }

  /**
   * A travel range of 0 also counts as unset and is fetched again each time.
   */
  public synchronized void fillTravelRange()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getTravelRange() == 0)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        entryBean.setTravelRange(projectTimeObject.getTravelRange());
      } catch (Exception e)
      {
        entryBean.setTravelRange(0);
      }
    }
  }

  /**
   * The description is HTML-escaped for display. For example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;.
   */
  public synchronized void fillDescription()
  {
    D4wProjectTimeEntryBean entryBean = (D4wProjectTimeEntryBean) listEntryBean;
    if (entryBean.getDescription() == null)
    {
      try
      {
        D4wProjectTimeClientBean projectTimeObject = (D4wProjectTimeClientBean) entryBean.getObject();
        StringUtils su = new StringUtils();
        String description = projectTimeObject.getDescription();
        if (description != null)
        {
          // The ampersand is replaced first; done last, the "&lt;" produced for "<" would turn
          // into "&amp;lt;".
          description = su.strReplace(description, "&", "&amp;");
          description = su.strReplace(description, "<", "&lt;");
          description = su.strReplace(description, ">", "&gt;");
          description = su.strReplace(description, "\"", "&quot;");
          description = su.strReplace(description, "'", "&#39;");
          // Newlines become line breaks only after escaping, so the inserted tags are not escaped
          // themselves.
          description = su.strReplace(description, "\n", "<br>");
        } else
        {
          // A missing description becomes an empty string, which marks the column as filled.
          description = "";
        }
        entryBean.setDescription(description);
      } catch (Exception e)
      {
        entryBean.setDescription("");
      }
    }
  }
}
