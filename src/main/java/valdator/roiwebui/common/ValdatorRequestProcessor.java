/*
 * Extends Struts form population. Before the standard step it copies the request cookies into the
 * session and defaults the request encoding to UTF-8. After that step it copies every parameter
 * into ValdatorActionForm forms. It then converts edit-mask attribute strings to typed values,
 * using the matching "dataType:" and "useNullValue:" entries. When collectItemsId is present, it
 * fills objectIds, folderIds and eaId from a shared GenericCache. getObjectFromString converts
 * each single value.
 */
package valdator.roiwebui.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.ValdatorActionForm;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;

public class ValdatorRequestProcessor extends RequestProcessor
{
  @Override
  protected void processPopulate(HttpServletRequest request,
                                 HttpServletResponse response, 
                                 ActionForm form, 
                                 ActionMapping mapping) throws ServletException
  {
    // Runs first, so CookieNames and CookieValues match this request even if population later
    // throws.
    handleCookies(request);
    // the pages send their forms in UTF-8 (contentType of the controller); the multipart
    // handler reads the parts in the request's encoding, without one as ISO-8859-1
    try
    {
      // Must come before super.processPopulate reads parameters, because the servlet API ignores
      // an encoding set after the body has been read. An encoding the client sent is kept.
      if (request.getCharacterEncoding() == null)
        request.setCharacterEncoding("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new ServletException(e);
    }
    super.processPopulate(request,response,form,mapping);
    
    // copy all parameters to form
    if (form instanceof ValdatorActionForm)
    {
      ValdatorActionForm aaf = (ValdatorActionForm)form;
      Map m = request.getParameterMap();
      Set set = m.keySet();
      Iterator iter = set.iterator();
      while (iter.hasNext())
      {
        String name = (String)iter.next();
        Object value = m.get(name);
        if (value != null && value instanceof String[])
        {
          String[] sArr = (String[])value;
          // A single value is unwrapped to a String. For example, a=1 gives "1", while a=1&a=2
          // gives the String[] {"1","2"}.
          if (sArr.length == 1)
          {
            aaf.setAttribute(name,sArr[0]);
          }
          else
          {
            aaf.setAttribute(name,value);
          }
        }
        else
        {
          aaf.setAttribute(name,value);
        }
      }
    }

    
    boolean ignoreInvalidValues = false;
    try
    {
      // A missing parameter throws a NullPointerException, which is caught here and leaves false.
      // Only "true", in any case, turns the flag on.
      ignoreInvalidValues = request.getParameter("ignoreInvalidValues").equalsIgnoreCase("true");
    }
    catch (Exception e)
    {}

    // Attributwerte anhand des zugehoerigen "dataType:"-Attributs in den
    // passenden Datentyp umwandeln.
    if (form instanceof GenericEditMaskActionForm)
    {
      GenericEditMaskActionForm gemaf = (GenericEditMaskActionForm)form;
      Hashtable attributes = gemaf.getAttributes();
      Enumeration namesEnum = attributes.keys();
      while (namesEnum.hasMoreElements())
      {
        String name = (String)namesEnum.nextElement();
        Object value = attributes.get(name);
        // Skips the "dataType:" entries themselves. A value with no matching dataType entry stays
        // unchanged.
        if (value != null && !name.startsWith("dataType:"))
        {
          String dataTypeName = "dataType:" + name;
          String dataType = (String)attributes.get(dataTypeName);
          if (dataType != null && dataType.length() > 0)
          {
            // Examples: "Date" becomes "java.util.Date", "Integer[]" becomes
            // "java.lang.Integer[]", and "NameOfObject" stays as it is. "CUSTOMMASK" becomes
            // "java.lang.CUSTOMMASK", which getObjectFromString matches.
            if (dataType.startsWith("Date"))
            {
              dataType = "java.util." + dataType;
            }
            else if (dataType.equals("NameOfObject") ||
                     dataType.equals("GlobalObject"))
            {
              // no prefix for these
            }
            else
            {
              // all other with java.lang prefix
              dataType = "java.lang." + dataType;
            }
          }
          else
          {
            dataType = null;
          }
          // ggf. ein echtes Objekt des Datentyps erzeugen
          if (dataType != null)
          {
            String unvName = "useNullValue:" + name;
            boolean useNullValue = false;
            if (attributes.containsKey(unvName))
            {
              // useNullValue holds only when the companion value is "true", ignoring case.
              if (((String)attributes.get(unvName)).equalsIgnoreCase("true"))
              {
                useNullValue = true;
              }
            }
            Object newValue = null;
            try
            {
              // For arrays, "[]" is removed and the value is split on "$//$". For example,
              // "1$//$2" with "Integer[]" gives Integer[]{1,2}. The element type must be a
              // loadable class name, because Class.forName builds the array.
              if (dataType.endsWith("[]"))
              {
                // array behandeln ...
                dataType = dataType.substring(0,dataType.length()-2);
                String[] values = ((String) value).split("\\$//\\$");
                int len = values.length;
                newValue = Array.newInstance(Class.forName(dataType), len);
                for (int i=0;i<len;i++)
                {
                  ((Object[])newValue)[i] = getObjectFromString(values[i], dataType, useNullValue, ignoreInvalidValues, request);
                }
              }
              else
              {
                newValue = getObjectFromString((String)value, dataType, useNullValue, ignoreInvalidValues, request);
              }
            }
            catch (Exception e)
            {
              // Conversion errors reach the caller as ServletException, and population stops
              // there.
              throw new ServletException(e);
            }
            
            // Hashtable rejects null values, so a null result removes the attribute instead of
            // storing it.
            attributes.remove(name);
            if (newValue != null)
              attributes.put(name,newValue);
            
            // den dataType auch entfernen
            attributes.remove(dataTypeName);
          }
        }
      }
      // Stores the converted table back on the form.
      gemaf.setAttributes(attributes);
    }

    // if we have a collectItemsId here, then get the data from the GenericCache.
    if (request.getParameter("collectItemsId") != null)
    {
      GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache",
                                               Integer.MAX_VALUE, 
                                               10000, 
                                               600000);

      // Cache entries are read under this id plus a suffix. For example, the id "42" reads
      // "42_objectIds", "42_folderIds" and "42_eaIds".
      String uId = request.getParameter("collectItemsId");
      
      String objectIds = (String)gc.get(uId + "_objectIds");
      String folderIds = (String)gc.get(uId + "_folderIds");
      String eaIds = (String)gc.get(uId + "_eaIds");

      try
      {
        // Each property is set on its own and its failure is ignored, so a form without one
        // property still gets the others. eaIds goes into the property "eaId".
        if (objectIds != null && objectIds.length() > 0)
          BeanUtils.setProperty(form, "objectIds", objectIds);
      }
      catch (Exception e)
      {
      }

      try
      {
        if (folderIds != null && folderIds.length() > 0)
          BeanUtils.setProperty(form, "folderIds", folderIds);
      }
      catch (Exception e)
      {
      }

      try
      {
        if (eaIds != null && eaIds.length() > 0)
          BeanUtils.setProperty(form, "eaId", eaIds);
      }
      catch (Exception e)
      {
      }
    }
  }
  
  /**
   * Die Cookies in der Session speichern.
   * @param request
   * @throws ServletException
   */
  private void handleCookies(HttpServletRequest request) throws ServletException
  {
    Cookie[] cookies = request.getCookies();
    String cookieNames = "";
    String cookieValues = "";
    String sep = "";
    if (cookies != null)
    {
      int len = cookies.length;
      for (int i=0;i<len;i++)
      {
        // Names and values are joined with "||". For example, the cookies a=1 and b=2 give "a||b"
        // and "1||2". No cookies gives two empty strings.
        cookieNames += sep + cookies[i].getName();
        cookieValues += sep + cookies[i].getValue();
        sep = "||";
      }
    }
    WebHelper.getSession(request).removeAttribute("CookieNames");
    WebHelper.getSession(request).setAttribute("CookieNames", cookieNames);
    WebHelper.getSession(request).removeAttribute("CookieValues");
    WebHelper.getSession(request).setAttribute("CookieValues", cookieValues);
  }
  
  /**
   * Ein Objekt aus einem String erzeugen und zurueckliefern.
   * 
   * @param value
   * @param dataType
   * @param useNullValue
   * @param ignoreInvalidValues
   * @param request
   * @return Das erzeugte Objekt aus dem String.
   * @throws Exception
   */
  private Object getObjectFromString(String value, String dataType, boolean useNullValue, boolean ignoreInvalidValues, HttpServletRequest request) throws Exception
  {
    Object retValue = null;
    // Matches the fully qualified names that processPopulate built from the "dataType:" entries.
    if (dataType.equals("java.lang.String"))
    {
      retValue = value;
    }
    else if (dataType.equals("java.util.Date"))
    { 
      SimpleDateFormat sdf = null;
      try
      {
        // Only 8 characters (yyyyMMdd) or 12 characters (yyyyMMddHHmm) are parsed. Any other
        // non-empty length gives null without an error.
        if (value.length()==8)
        {
          // f. jahr/monat/tag
          sdf = new SimpleDateFormat("yyyyMMdd");
          retValue = sdf.parse(value);
        }
        else if (value.length()==12)
        {
          // dito mit uhrzeit
          sdf = new SimpleDateFormat("yyyyMMddHHmm");
          retValue = sdf.parse(value);
        }
        else if (value.length()==0)
        {
          // nix drin
          retValue = null;
        }
      }
      catch (Exception e)
      {
        // A parse error is rethrown unless invalid values are ignored, in which case the result is
        // null.
        if (!ignoreInvalidValues)
          throw e;
      }
    }
    else if (dataType.equals("java.lang.Integer"))
    {
      try
      {
        // An empty value gives null with useNullValue and 0 otherwise. For example, "abc" with
        // ignoreInvalidValues set and useNullValue off gives 0.
        if (value.length()>0)
          retValue = new Integer(value);
        else if (useNullValue)
          retValue = null;
        else
          retValue = new Integer(0);
      }
      catch (Exception e)
      {
        if (!ignoreInvalidValues)
          throw e;
        if (!useNullValue)
          retValue = new Integer(0);
      }
    }
    else if (dataType.equals("java.lang.Long"))
    {
      try
      {
        if (value.length()>0)
          retValue = new Long(value);
        else if (useNullValue)
          retValue = null;
        else
          retValue = new Long(0);
      }
      catch (Exception e)
      {
        if (!ignoreInvalidValues)
          throw e;
        if (!useNullValue)
          retValue = new Long(0);
      }
    }
    else if (dataType.equals("java.lang.Double"))
    {
      try
      {
        if (value.length()>0)
        {
          // Commas become dots, so "1,5" parses as 1.5.
          value = value.replaceAll(",", ".");
          retValue = new Double(value);
        }
        else if (useNullValue)
          retValue = null;
        else
          retValue = new Double(0.0d);
      }
      catch (Exception e)
      {
        if (!ignoreInvalidValues)
          throw e;
        if (!useNullValue)
          retValue = new Double(0.0d);
      }
    }
    else if (dataType.equals("java.lang.Boolean"))
    {
      // Only "true", ignoring case, gives TRUE. Any other text, including empty, gives FALSE.
      try
      {
        // soviel ich weiss, kann new Boolean() keine Exception werfen...
        retValue = new Boolean(value);
      }
      catch (Exception e)
      {
        if (!ignoreInvalidValues)
          throw e;
      }
    }
    else if (dataType.equals("NameOfObject"))
    { 
      try
      {
        // The value is read as an object id and replaced by that object's name. Errors are printed
        // and leave null, whatever ignoreInvalidValues says.
        Long userId = new Long(value);
        RoiWebUILogin login = RoiWebUILogin.getInstance(request);
        SessionController sc = login.getSessionController();
        retValue = sc.getGlobalObjectById(userId).getName();
      }
      catch (Exception e)
      {
        // tritt auf, wenn der nutzer auf dem Client einen 
        // illegalen Wert eingetragen hat, den man nicht auf 
        // einen Long casten kann !! 
        e.printStackTrace(System.err);
      }
    }
    else if (dataType.equals("GlobalObject"))
    { 
      try
      {
        // Resolves the id to the object itself through the logged-in user's session controller.
        Long objectId = new Long(value);
        RoiWebUILogin login = RoiWebUILogin.getInstance(request);
        SessionController sc = login.getSessionController();
        retValue = sc.getGlobalObjectById(objectId);
      }
      catch (Exception e)
      {
        // tritt auf, wenn der nutzer auf dem Client einen 
        // illegalen Wert eingetragen hat, den man nicht auf 
        // einen Long casten kann !! 
        e.printStackTrace(System.err);
      }
    }
    else if (dataType.equals("java.lang.CUSTOMMASK"))
    {
      // Custom-mask values pass through as the raw string.
      retValue = value;
    }
    else
    {
      try
      {
        // Any other type is built through its public String constructor. For example,
        // "java.lang.Short" with "7" gives 7, and an empty value gives null.
        Class clazz = Class.forName(dataType);
        if (value.length()>0)
        {
          retValue = clazz.getConstructor(new Class[] {String.class}).newInstance(new Object[] {value});
        }
        else
        {
          retValue = null;
        }
      }
      catch (Exception e)
      {
        if (!ignoreInvalidValues)
          throw e;
      }
    }
    return retValue;
  }
}
