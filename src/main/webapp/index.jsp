<%-- The entry page: the web UI's login (context /roiwebui). --%>
<% response.sendRedirect("/roiwebui/roiwebui_module/Login.jsp"); %>
