/*
 * Stand-in for BaseAjaxAction of the AJAX JSP Tag Library (ajaxtags 1.x), which no registry serves
 * here: a Struts action that answers with the XML its subclass makes in getXmlContent (nothing when
 * that is null), as the library does.
 */
package org.ajaxtags.servlets;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class BaseAjaxAction extends Action
{
  @Override
  public final ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception
  {
    String xml = getXmlContent(mapping, form, request, response);
    if (xml != null)
    {
      response.setContentType("text/xml; charset=UTF-8");
      response.setHeader("Cache-Control", "no-cache");
      PrintWriter pw = response.getWriter();
      pw.write(xml);
      pw.close();
    }
    return null;
  }

  public abstract String getXmlContent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception;
}
