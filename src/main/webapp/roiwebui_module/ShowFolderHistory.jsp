<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.net.URLEncoder, valdator.roiwebui.actionforms.ShowFolderHistoryActionForm" %>
<%-- The history of a folder (ShowFolderHistoryActionForm): its query runs in the search list, as the portal footer's quick search does. --%>
<% ShowFolderHistoryActionForm form = (ShowFolderHistoryActionForm) request.getAttribute("ShowFolderHistoryActionForm");
   if (form != null) response.sendRedirect(request.getContextPath() + "/roiwebui_module/searchListLoadAction.do?areaName=Search&query="
       + URLEncoder.encode(form.getQuery(), "UTF-8")); %>
