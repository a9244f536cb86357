<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.msgbox.beans.*" %>
<%-- The question of a paste whose objects have other ACLs than the folder (ClipBoardPasteAction.showAclAskMsgBox,
     forward showClipBoardAskMsgBox): keep the objects' ACLs (handleAcl KEEP) or give them the folder's (INHERIT). Its OK
     button calls submit(action, folderId, tabNumber, pasteWithLinks), which runs the paste again with the answer. --%>
<% String id = (String) request.getAttribute("uniqueMsgBoxId");
   MsgBoxBean box = id == null ? null : (MsgBoxBean) session.getAttribute(id); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %>
<script type="text/javascript">
  function submit(action, folderId, tabNumber, pasteWithLinks) {
    var acl = document.getElementById('aclInherit').checked ? 'INHERIT' : 'KEEP';
    window.location.href = '<%= request.getContextPath() %>/roiwebui_module/' + action + '.do?folderId=' + folderId
        + '&portalTabNumber=' + tabNumber + '&pasteWithLinks=' + pasteWithLinks + '&handleAcl=' + acl;
  }
</script></head>
<body id="clipBoardAskMsgBox">
<h3 id="headerText"><%= html(request.getAttribute("headerText")) %></h3>
<% if (box != null) { %>
<p id="msgKey1"><%= html(text(request, box.getMsgKey1())) %></p>
<p><label><input type="radio" name="handleAcl" id="aclKeep" value="KEEP" checked> <%= text(request, "valdator.roiwebui.clipboard.message.AclKeep") %></label><br>
<label><input type="radio" name="handleAcl" id="aclInherit" value="INHERIT"> <%= text(request, "valdator.roiwebui.clipboard.message.AclInherit") %></label></p>
<p class="menu"><% if (box.getButtons() != null) for (Object o : box.getButtons()) { MsgBoxButtonBean b = (MsgBoxButtonBean) o; %>
  <a class="button" href="<%= html(b.getButtonCmd().replace("\\'", "'")) %>"><%= html(text(request, b.getButtonKey())) %></a><% } %></p>
<% } %>
</body></html>
