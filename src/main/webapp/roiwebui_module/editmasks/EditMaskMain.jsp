<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean" %>
<%-- The main tile of an edit mask: one form (sent to genericEditMaskSaveAction.do, which saves every tab) with the
     mask's ids, the values the tabs' load actions set (attribute(name)) and the tiles of its tabs, the open tab first. --%>
<% GenericEditMaskActionForm form = (GenericEditMaskActionForm) request.getAttribute("GenericEditMaskActionForm");
   List tabs = form == null || form.getTabs() == null ? new ArrayList() : new ArrayList(form.getTabs());
   for (int i = 0; i < tabs.size(); i++) if (((TabInfoBean) tabs.get(i)).getIsActiveTab()) { tabs.add(0, tabs.remove(i)); break; }
   Set shown = new HashSet();
   request.setAttribute("editMaskShownFields", shown); %>
<% if (form != null) { %>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/roiwebui_module/genericEditMaskSaveAction.do" id="editMaskForm">
<input type="hidden" name="editMaskName" value="<%= html(form.getEditMaskName()) %>">
<% String[][] ids = { { "objectIds", form.getObjectIds() }, { "objectId", form.getObjectId() }, { "folderId", form.getFolderId() }, { "folderIds", form.getFolderIds() },
                      { "portalTabNumber", form.getPortalTabNumber() }, { "myTabNumber", form.getMyTabNumber() }, { "windowId", form.getWindowId() } };
   for (String[] id : ids) if (id[1] != null) { %><input type="hidden" name="<%= id[0] %>" value="<%= html(id[1]) %>">
<% } %>
<% for (Object t : tabs) { TabInfoBean tab = (TabInfoBean) t; request.setAttribute("editMaskTab", tab);
     String tile = tab.getTabTile() == null ? "/roiwebui_module/editmasks/EditMaskTab.jsp" : tab.getTabTile(); %>
<fieldset id="<%= html(tab.getTabName()) %>"><legend><%= html(text(request, tab.getTabTextKey())) %></legend>
<jsp:include page="<%= tile %>"/>
</fieldset>
<% } %>
<% for (Object e : form.getAttributes().entrySet()) { Map.Entry a = (Map.Entry) e;
     if (a.getValue() instanceof String && !shown.contains(a.getKey())) { %><input type="hidden" name="attribute(<%= html(a.getKey()) %>)" value="<%= html(a.getValue()) %>">
<% } } %>
<% if (!"false".equals(form.getHasSave())) { %><p><input type="submit" id="save" value="<%= text(request, "valdator.roiwebui.button.ButtonSave") %>"></p><% } %>
</form>
<% } %>
