<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The portal: the portal menu, the window the menu's functions open in, the quick searches. --%>
<% String m = request.getContextPath() + "/roiwebui_module/";
   // the function handed to the portal (parameter.PortalPage: CheckLoginExternalAction, LoginAction) runs in its window
   String main = m + "portalMainLoadAction.do";
   if (request.getParameter("nextAction") != null) {
     main = m + "executeAction.do?parameterIdentifier=" + java.net.URLEncoder.encode(request.getParameter("nextAction"), "UTF-8");
     String[] p = request.getParameterValues("p");
     for (int i = 0; p != null && i < p.length; i++) main += "&p=" + java.net.URLEncoder.encode(p[i], "UTF-8");
   } %>
<html><head><title><%= text(request, "valdator.roiwebui.portal.Title") %></title><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="portal">
<div><%= text(request, "valdator.roiwebui.portal.LoggedInAs") %> <b id="loginUser"><%= html(session.getAttribute("LoginUserName")) %></b>
  - <a id="logout" target="_top" href="<%= m %>Logout.jsp"><%= text(request, "valdator.roiwebui.logout.Title") %></a></div>
<table width="100%"><tr>
  <td valign="top" width="240"><iframe name="portalMenu" src="<%= m %>portalMenuLoadAction.do" width="240" height="600" frameborder="0"></iframe></td>
  <td valign="top"><iframe name="portalMain" src="<%= html(main) %>" width="100%" height="600" frameborder="0"></iframe></td>
</tr></table>
<iframe name="portalFooter" src="<%= m %>portalFooterLoadAction.do" width="100%" height="60" frameborder="0"></iframe>
<%-- the event assistance's check for new events (eventAssistanceManagerAction) in a hidden frame, again every minute; while
     it answers shouldAlert, a notice links to the event assistance list (whose load stores the user's last access time) --%>
<div id="newEvents" style="display:none"><a target="portalMain" href="<%= m %>executeAction.do?parameterIdentifier=parameter.portalmenu.EventAssistance"
  onclick="this.parentNode.style.display = 'none'"><%= text(request, "valdator.roiwebui.portal.NewEvents") %></a></div>
<script type="text/javascript">
  function eventAssistanceChecked(frame) {
    var shouldAlert = null;
    try { shouldAlert = frame.contentWindow.document.getElementById('shouldAlert'); } catch (e) {}
    document.getElementById('newEvents').style.display = shouldAlert && shouldAlert.innerHTML == 'true' ? '' : 'none';
    window.setTimeout(function() { frame.contentWindow.location.reload(); }, 60000);
  }
</script>
<iframe id="eventAssistanceManager" name="eventAssistanceManager" src="<%= m %>eventAssistanceManagerAction.do" style="display:none" onload="eventAssistanceChecked(this)"></iframe>
</body></html>
