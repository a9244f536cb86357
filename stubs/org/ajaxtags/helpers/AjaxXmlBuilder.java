/*
 * Stand-in for AjaxXmlBuilder of the AJAX JSP Tag Library (ajaxtags 1.x), which no registry serves
 * here: only what the web UI's ajax actions call (addItem, toString). It writes the library's
 * response format, <ajax-response><response><item><name/><value/></item>...</response></ajax-response>;
 * names and values are taken as given (the callers escape them).
 */
package org.ajaxtags.helpers;

import java.util.ArrayList;
import java.util.List;

public class AjaxXmlBuilder
{
  private final List<String[]> items = new ArrayList<String[]>();

  public AjaxXmlBuilder addItem(String name, String value)
  {
    items.add(new String[] {name, value});
    return this;
  }

  @Override
  public String toString()
  {
    StringBuilder xml = new StringBuilder();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    xml.append("<ajax-response><response>");
    for (String[] item : items)
    {
      xml.append("<item><name>").append(item[0] == null ? "" : item[0]).append("</name>");
      xml.append("<value>").append(item[1] == null ? "" : item[1]).append("</value></item>");
    }
    xml.append("</response></ajax-response>");
    return xml.toString();
  }
}
