/*
 * Serves autocomplete suggestions from a CSV file object as ajaxtags XML. Once the typed text
 * reaches the minimum length, each request bumps a per-session counter, waits 500 ms, and searches
 * only if the counter has not moved in the meantime. As a result, only the last of several quick
 * requests in a session runs a search. Rows are parsed once for each file id and modification time
 * into CSVSearchBean items in a shared GenericCache. They are then scanned for case-insensitive
 * substring matches, and the matches (or a localized "nothing found" message) are written as
 * escaped text/value items.
 */
package valdator.roiwebui.ajax.actions;

import valdator.commons.cache.GenericCache;
import valdator.commons.utils.CSVParser;
import valdator.commons.utils.WaitThread;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.CSVSearchActionForm;
import valdator.roiwebui.ajax.actionforms.CSVSearchBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxAction;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CSVSearchAction extends BaseAjaxAction
{
  /**
   * A single lock for every session and request, guarding the read-and-write of the session
   * counter.
   */
  public static Object syncObject = new Object();

  @Override
  public String getXmlContent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null)
      {
        SessionController sessionController = login.getSessionController();
        CSVSearchActionForm actionForm = (CSVSearchActionForm) form;

        String field = actionForm.getField();
        String csvId = actionForm.getCsvId();
        // This default is used when the minimum is absent or not a number.
        int fieldLen = 3;
        try
        {
          fieldLen = Integer.parseInt(actionForm.getMinimumCharacters());
        } catch (Exception e)
        {

        }

        AjaxXmlBuilder builder = new AjaxXmlBuilder();

        // This test is the same as length >= fieldLen; with the default of 3, "ab" returns XML
        // with no items and "abc" searches.
        if (field.length() > (fieldLen - 1))
        {
          HttpSession session = WebHelper.getSession(request);

          long masC = 0;
          synchronized (syncObject)
          {
            // The first request in a session finds no counter and stores "0"; each later request
            // stores the old value plus one.
            String s = (String) session.getAttribute("CSVSearchCounter");
            if (s != null)
            {
              masC = Long.parseLong(s);
              masC = masC + 1;
              session.removeAttribute("CSVSearchCounter");
            }
            session.setAttribute("CSVSearchCounter", "" + masC);
            System.err.println("masC: " + masC);
          }

          // The pause gives a newer request in the same session time to replace the counter; the
          // value read afterwards decides whether this request is still the latest.
          WaitThread wt = new WaitThread(500);
          wt.doWait();
          System.err.println("end wait");

          boolean doGet = false;

          synchronized (syncObject)
          {
            String s = (String) session.getAttribute("CSVSearchCounter");
            if (s != null)
            {
              long masCNew = Long.parseLong(s);
              System.err.println("masC == mascNew ? " + masC + " == " + masCNew);
              // This is false when another request in the session bumped the counter during the
              // wait, for example when this request stored 4 and a later one stored 5.
              doGet = (masCNew == masC);
            }
          }

          if (doGet)
          {
            System.err.println("making request: " + field);

            FileObjectClientBean csvFile = (FileObjectClientBean) sessionController.getGlobalObjectById(new Long(csvId));
            GenericCache gc = GenericCache.getInstance("CSVSearchActionCache", Integer.MAX_VALUE, 10000, 60 * 1000);
            // The key combines the id with the modification time in milliseconds, so a file with a
            // new modify date gets a new key and is parsed again.
            String key = "" + csvFile.getId() + "_" + csvFile.getLastModifyDate().getTime();

            ArrayList csvList = null;
            if (gc.contains(key))
            {
              csvList = (ArrayList) gc.get(key);
            } else
            {
              csvList = new ArrayList();
              gc.put(key, csvList);

              CSVParser csvParser = new CSVParser();
              ArrayList csv = csvParser.parseCSV(csvFile.getContentStream(), false);

              for (int i = 0; i < csv.size();)
              {
                Hashtable entry = (Hashtable) csv.get(i);
                // Columns are read as "Column_1", "Column_2", and so on, up to the first missing
                // one. For example, "Smith" and "Bob" give the text "Smith, Bob" and the value
                // "Smith". A row without Column_1 gives empty text and a null value.
                int j = 1;
                String line = "";
                String col = null;
                String delim = "";
                String val = null;
                boolean first = true;
                while ((col = (String) entry.get("Column_" + j)) != null)
                {
                  if (first)
                  {
                    val = col;
                    first = false;
                  }
                  line = line + delim + col;
                  delim = ", ";
                  j++;
                }

                CSVSearchBean csvBean = new CSVSearchBean();
                csvBean.setText(line);
                csvBean.setValue(val);

                csvList.add(csvBean);

                i++;
              }
            }

            boolean foundSome = false;

            int count = 0;
            if (csvList != null && csvList.size() > 0)
            {
              int len = csvList.size();
              for (int i = 0; i < len; i++)
              {
                CSVSearchBean csvBean = (CSVSearchBean) csvList.get(i);
                String text = csvBean.getText();

                // The match is a case-insensitive substring test against the whole joined row, not
                // just the first column.
                if (text.toLowerCase().indexOf(field.toLowerCase()) != -1)
                {
                  String val = csvBean.getValue();
                  builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));
                  foundSome = true;

                  // The count is checked after each add, so up to 16 matches are returned.
                  if (++count > 15)
                  {
                    break;
                  }
                }
              }
            }

            if (!foundSome)
            {
              WebResourcesProperties wrp = WebResourcesProperties.getInstance();
              WebContext webContext = WebContext.getInstance(request);

              // we found nothing
              String text = wrp.getMessage(webContext.getLocale(), "valdator.roiwebui.ajax.mailsearch.NoAddressesFound");
              String val = "";
              if (val.length() == 0)
              {
                val = "";
              }
              builder.addItem(StringEscapeUtils.escapeXml(text), StringEscapeUtils.escapeXml(val));
            }
          } else
          {
            System.err.println("aborting request: " + field);
          }
        }

        // When the text is shorter than the minimum or the request was aborted after the wait,
        // this is XML with no items.
        return builder.toString();
      }
      // This is reached when the session has timed out, and no content is returned.
      return null;
    } catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    return null;
  }
}
