<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean" %>
<%-- The main tile of a view mask: the tiles of its tabs, the open tab first. --%>
<% GenericViewMaskActionForm form = (GenericViewMaskActionForm) request.getAttribute("GenericViewMaskActionForm");
   List tabs = form == null || form.getTabs() == null ? new ArrayList() : new ArrayList(form.getTabs());
   for (int i = 0; i < tabs.size(); i++) if (((TabInfoBean) tabs.get(i)).getIsActiveTab()) { tabs.add(0, tabs.remove(i)); break; } %>
<% for (Object t : tabs) { TabInfoBean tab = (TabInfoBean) t; request.setAttribute("viewMaskTab", tab);
     String tile = tab.getTabTile() == null ? "/roiwebui_module/viewmasks/ViewMaskTab.jsp" : tab.getTabTile(); %>
<fieldset id="<%= html(tab.getTabName()) %>"><legend><%= html(text(request, tab.getTabTextKey())) %></legend>
<jsp:include page="<%= tile %>"/>
</fieldset>
<% } %>
