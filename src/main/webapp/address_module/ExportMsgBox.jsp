<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %>
<%@ page import="java.util.*, java.beans.*, valdator.roiwebui.msgbox.beans.*" %>
<%-- The message box of the groupware's exports (MsgBoxHelper.generateMsgBox): the file made (its list holds the
     CSV file beans of the export, name and download url; a mailing list has none, its name is shown without a link) and the buttons (copy to the clipboard, close; their commands are written for a JavaScript string: \' is a quote). --%>
<% String id = (String) request.getAttribute("uniqueMsgBoxId");
   MsgBoxBean box = id == null ? null : (MsgBoxBean) session.getAttribute(id); %>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %><%@ include file="/roiwebui_module/common/Script.jspf" %></head>
<body id="exportMsgBox">
<h3 id="headerText"><%= html(request.getAttribute("headerText")) %></h3>
<% if (box != null) { %>
<p id="msgKey1"><%= html(text(request, box.getMsgKey1())) %></p>
<% if (box.getList() != null) { %><ul id="files"><% for (Object o : box.getList()) {
     String name = null, url = null;
     for (PropertyDescriptor pd : Introspector.getBeanInfo(o.getClass(), Object.class).getPropertyDescriptors()) {
       if ("name".equals(pd.getName())) name = (String) pd.getReadMethod().invoke(o);
       if ("url".equals(pd.getName())) url = (String) pd.getReadMethod().invoke(o);
     } %>
  <li><% if (url != null && url.length() > 0) { %><a class="file" href="<%= html(url) %>"><%= html(name) %></a><% } else { %><span class="file"><%= html(name) %></span><% } %></li><% } %></ul><% } %>
<p class="menu"><% if (box.getButtons() != null) for (Object o : box.getButtons()) { MsgBoxButtonBean b = (MsgBoxButtonBean) o; %>
  <a class="button" href="<%= html(b.getButtonCmd() == null ? null : b.getButtonCmd().replace("\\'", "'")) %>"><%= html(text(request, b.getButtonKey())) %></a><% } %></p>
<% } %>
</body></html>
