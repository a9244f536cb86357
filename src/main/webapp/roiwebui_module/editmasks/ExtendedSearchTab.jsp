<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %>
<%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %>
<%-- The tab of the extended search (ExtendedSearchMainTabSaveAction): the search handlers (attributeList) and the one
     chosen (selectedTab), then the fields of the handlers' forms (<handler>_<field>, parameter Fields). --%>
<% GenericEditMaskActionForm form = (GenericEditMaskActionForm) request.getAttribute("GenericEditMaskActionForm");
   String[][] handlers = { { valdator.roi.extendedsearch.ExtendedSearchFileImpl.class.getName(), "valdator.roiwebui.editmask.field.files" }, { valdator.roi.extendedsearch.ExtendedSearchFolderImpl.class.getName(), "valdator.roiwebui.editmask.field.folder" },
                           { valdator.roi.extendedsearch.ExtendedSearchMailImpl.class.getName(), "valdator.roiwebui.editmask.field.mail" }, { valdator.desk4web.address.extendedsearch.ExtendedSearchAddressImpl.class.getName(), "valdator.roiwebui.editmask.field.address" } };
   Object selected = form.getAttribute("selectedTab"); %>
<% for (String[] h : handlers) { %><input type="hidden" name="attributeList" value="<%= h[0] %>">
<% } %><p><label for="selectedTab"><%= html(text(request, "valdator.roiwebui.editmask.field.selectedTab")) %></label> <select name="attribute(selectedTab)" id="selectedTab">
<% for (int i = 0; i < handlers.length; i++) { %><option value="<%= i %>" <%= String.valueOf(i).equals(String.valueOf(selected)) ? "selected" : "" %>><%= html(text(request, handlers[i][1])) %></option>
<% } %></select></p>
<jsp:include page="EditMaskTab.jsp"/>
