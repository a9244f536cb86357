/*
 * Suggests mail addresses for an AJAX autocomplete field that may hold several addresses separated
 * by semicolons, and returns them as XML items. Only the text after the last semicolon is
 * searched, and each suggestion's value rebuilds the whole field with the chosen address appended.
 * Requests are debounced per session: each one bumps a counter in the session, waits half a
 * second, and searches only if no later request changed the counter in the meantime. Results are
 * capped with a trailing ellipsis item, and an empty result becomes a localized not-found item.
 */
package valdator.roiwebui.ajax.actions;

import valdator.commons.utils.WaitThread;
import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.MailAddressSearchActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ajaxtags.helpers.AjaxXmlBuilder;
import org.ajaxtags.servlets.BaseAjaxAction;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class MailAddressSearchAction extends BaseAjaxAction
{
  /**
   * A static lock shared by every request of this action in the JVM; it guards the read and update
   * of the session counter so that two requests cannot read the same value.
   */
  public static Object syncObject = new Object();
  
  public String getXmlContent(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception
  {
    try
    {
      RoiWebUILogin login=RoiWebUILogin.getInstance(request);
      if (login.checkSessionTimeOut(mapping)!=null)
      {
        return null;
      }

      SessionController sessionController=login.getSessionController();

      MailAddressSearchActionForm actionForm=(MailAddressSearchActionForm)form;

      String field=actionForm.getField();
      String mailAddress=field;
      String restAddress="";
      String semi="";

      if (mailAddress.indexOf(";")!=-1)
      {
        mailAddress=mailAddress.substring(mailAddress.lastIndexOf(";")+1).trim();
        restAddress=field.substring(0,field.lastIndexOf(";"));
        semi="; ";
      }

      System.err.println("mailAddress: "+mailAddress);
      System.err.println("restAddress: "+restAddress);

      AjaxXmlBuilder builder=new AjaxXmlBuilder();

      // Terms of two characters or fewer get an empty item list without any search.
      if (mailAddress.length()>2)
      {
        HttpSession session=WebHelper.getSession(request);
        
        long masC=0;
         
        synchronized (syncObject)
        {
           String s=(String)session.getAttribute("MailAddressSearchCounter");

           // The first request in a session finds no counter and stores 0; later ones store the
           // previous value plus one, so each request gets its own number.
           if (s!=null)
           {
              masC=Long.parseLong(s);
              
              masC++;
              
              session.removeAttribute("MailAddressSearchCounter");
           }

           session.setAttribute("MailAddressSearchCounter",""+masC);

           System.err.println("masC: "+masC);
        }           

        WaitThread wt = new WaitThread(500L);
        wt.doWait();
        
        System.err.println("end wait");
        
        boolean doGet=false;
        synchronized (syncObject)
        {
           String s=(String)session.getAttribute("MailAddressSearchCounter");

           if (s!=null)
           {
              long masCNew=Long.parseLong(s);

              System.err.println("masC == mascNew ? "+masC+" == "+masCNew);
              
              // Proceeding only while the counter still equals this request's number means that a
              // newer keystroke during the 500 ms wait makes this older request give up with an
              // empty list.
              if (masCNew==masC)
              {
                 doGet=true;
              }
           }
        }

        if (doGet)
        {
            System.err.println("making request: "+mailAddress);

            MailSearchUtils msu=new MailSearchUtils(sessionController);

            ArrayList sArr=msu.getMailAddresse(mailAddress);

            if (sArr!=null && sArr.size()>0)
            {
               int len=sArr.size();
               for (int i=0;i<len;i++)
               {
                  MailSearchBean msb=(MailSearchBean)sArr.get(i);

                  String completeAddress=msb.getCompleteAddress();

                  Pattern pattern = Pattern.compile("^\"TextKey:([a-zA-Z0-9.]+):.*");
                  Matcher matcher = pattern.matcher(completeAddress);

                  // A complete address that starts with a quote and TextKey:some.key: has that
                  // marker replaced by the message for some.key in the request's locale.
                  if (matcher.matches())
                  {
                     String textKey=matcher.group(1);

                     WebResourcesProperties wrp=WebResourcesProperties.getInstance();
                     WebContext wc=WebContext.getInstance(request);

                     completeAddress=completeAddress.replaceAll("TextKey:"+textKey+":",wrp.getMessage(wc.getLocale(), textKey));
                  }

                  String text=completeAddress;
                  // Choosing this item sets the field to the earlier addresses, then the chosen
                  // one, then a trailing separator, ready for the next entry.
                  String val=restAddress+semi+completeAddress+"; ";

                  builder.addItem(StringEscapeUtils.escapeXml(text),StringEscapeUtils.escapeXml(val));

                  // After the sixteenth item (index 15), if more remain, an ellipsis item is added
                  // whose value keeps only the earlier addresses, or a lone semicolon when there
                  // are none, and the list ends there.
                  if (i==(15) && len>(i+1))
                  {
                    val=restAddress+semi;

                    if (val.length()==0)
                      val=";";

                    builder.addItem(StringEscapeUtils.escapeXml("..."),StringEscapeUtils.escapeXml(val));
                    return builder.toString();
                  }
               }

               return builder.toString();
            }
            else
            {
               WebResourcesProperties wrp=WebResourcesProperties.getInstance(); 
               WebContext wc=WebContext.getInstance(request);

               String text=wrp.getMessage(wc.getLocale(), "valdator.roiwebui.ajax.mailsearch.NoAddressesFound");
               // The not-found item keeps the typed text as its value, so selecting it does not
               // erase what the user entered.
               String val=restAddress+semi+mailAddress;

               if (val.length()==0)
                 val="";

               builder.addItem(StringEscapeUtils.escapeXml(text),StringEscapeUtils.escapeXml(val));
            }  
        }
        else
        {
          System.err.println("aborting request: "+mailAddress);
        }
      }  

      return builder.toString();
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
      return null;
    }
  }
}
