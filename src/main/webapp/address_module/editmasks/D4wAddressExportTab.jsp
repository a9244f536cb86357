<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %>
<%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %>
<%-- The tab of the address export (D4wAddressExportMainTabSaveAction: a CSV file of the addresses addressIds): the mask's
     fields, with the addresses checked in the list (objectIds; the function passes multipleIds) as addressIds when none
     are given, and a second button making a mailing list of them instead (d4wAddressExportMailingListAction.do, whose form
     D4wAddressExportActionForm takes the same addressIds). --%>
<% GenericEditMaskActionForm form = (GenericEditMaskActionForm) request.getAttribute("GenericEditMaskActionForm");
   Object addressIds = form.getAttribute("addressIds");
   if ((addressIds == null || "".equals(addressIds)) && form.getObjectIds() != null) form.setAttribute("addressIds", form.getObjectIds()); %>
<jsp:include page="/roiwebui_module/editmasks/EditMaskTab.jsp"/>
<p><input type="button" id="mailingList" value="<%= html(text(request, "valdator.d4w.area.AddressMailingList")) %>"
  onclick="var f = this.form; f.elements['attribute(addressIds)'].name = 'addressIds'; f.action = '<%= request.getContextPath() %>/address_module/d4wAddressExportMailingListAction.do'; f.submit();"></p>
