<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.msgbox.beans.*" %>
<%-- A message box (MsgBoxHelper): the MsgBoxBean in the session under the request's uniqueMsgBoxId, its texts, list
     and buttons (their commands are scripts of the page: common/Script.jspf). --%>
<% String id = (String) request.getAttribute("uniqueMsgBoxId");
   MsgBoxBean box = id == null ? null : (MsgBoxBean) session.getAttribute(id); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="msgBox">
<h3 id="headerText"><%= html(request.getAttribute("headerText")) %></h3>
<% if (box != null) { %>
<p id="msgKey1"><%= html(text(request, box.getMsgKey1())) %></p>
<% if (box.getMsgKey2() != null) { %><p id="msgKey2"><%= html(text(request, box.getMsgKey2())) %></p><% } %>
<% if (box.getList() != null) { %><ul id="list"><% for (Object o : box.getList()) { MsgBoxListBean e = (MsgBoxListBean) o; %>
  <li><% if (e.getLink() != null) { %><a href="<%= html(e.getLink()) %>"><%= html(e.getName()) %></a><% } else { %><%= html(e.getName()) %><% } %></li><% } %></ul><% } %>
<% if (box.getAskKey() != null) { %><p><label><input type="checkbox" id="ask" <%= "true".equals(box.getAskChecked()) ? "checked" : "" %>> <%= html(text(request, box.getAskKey())) %></label></p><% } %>
<p class="menu"><% if (box.getButtons() != null) for (Object o : box.getButtons()) { MsgBoxButtonBean b = (MsgBoxButtonBean) o; %>
  <a class="button" href="<%= html(b.getButtonCmd()) %>"><%= html(text(request, b.getButtonKey())) %></a><% } %></p>
<% } %>
</body></html>
