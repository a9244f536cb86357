<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="valdator.roiwebui.list.entrybeans.MetaDbPropertyEntryObjectEntryBean" %>
<%-- The sub panel of a MetaDb property entry's row (MetaDbPropertyEntryObjectDisplayController): its value (HTML the
     display controller escaped and cut). --%>
<% Object entry = request.getAttribute("listEntry");
   if (entry instanceof MetaDbPropertyEntryObjectEntryBean && ((MetaDbPropertyEntryObjectEntryBean) entry).getValue() != null) { %>
<div class="subPanel"><%= ((MetaDbPropertyEntryObjectEntryBean) entry).getValue() %></div>
<% } %>
