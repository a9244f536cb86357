<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%@ page import="java.util.*, java.lang.reflect.Method, valdator.roiwebui.list.actionforms.*, valdator.webcomponents.common.WebContext,
                 valdator.webcomponents.filelist.actionforms.*, valdator.webcomponents.filelist.common.*, valdator.webcomponents.filelist.entrybeans.ListEntryBean,
                 valdator.webcomponents.pulldownmenu.common.*" %>
<%!
  /** a column of a row: the entry's attribute of that name, else its bean property (name, size, date ...) */
  private Object cell(ListEntryBean entry, String attribute) {
    Object v = entry.getAttribute(attribute);
    if (v != null || attribute == null || attribute.length() == 0) return v;
    String p = Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
    for (String prefix : new String[] { "get", "is", "getIs" }) {
      try {
        Method m = entry.getClass().getMethod(prefix + p);
        return m.invoke(entry);
      } catch (Exception e) {
      }
    }
    return null;
  }
  /** an entry of the toolbar (MenuHelper: MenuBean a sub menu, MenuEntryBean type 3 separator, 4 break, 5 entry) */
  private String menuEntry(HttpServletRequest request, Object o) {
    if (o instanceof valdator.roiwebui.common.MenuBean) {
      valdator.roiwebui.common.MenuBean menu = (valdator.roiwebui.common.MenuBean) o;
      StringBuilder b = new StringBuilder("<span class=\"subMenu\"><b>").append(html(text(request, menu.getTextKey()))).append("</b>: ");
      if (menu.getMenuEntries() != null) for (Object e : menu.getMenuEntries()) b.append(menuEntry(request, e));
      return b.append("</span> ").toString();
    }
    valdator.roiwebui.common.MenuEntryBean e = (valdator.roiwebui.common.MenuEntryBean) o;
    if (e.getType() == 3) return " | ";
    if (e.getType() == 4) return "<br>";
    if (!e.getIsActive()) return "<span class=\"inactive\">" + html(text(request, e.getTextKey())) + "</span> ";
    String pi = e.getParameterIdentifier() == null ? "" : e.getParameterIdentifier();
    String href = pi.toLowerCase().startsWith("javascript:") ? pi : "JavaScript:runMenuEntry('" + pi + "')";
    return "<a class=\"menuEntry\" data-parameter=\"" + html(pi) + "\" href=\"" + html(href) + "\">" + html(text(request, e.getTextKey())) + "</a> ";
  }
  /** the field of the ACL's list (DefaultRoleListHolderActionForm, roleListSaveAction) a permission column posts, by its title */
  private static final String[][] PERMISSIONS = { { "HEADER.Revoked", "revoked", "revoked" }, { "HEADER.Read", "pbRead", "pbRead" },
      { "HEADER.CheckOut", "pbCheckOut", "pbCheckOut" }, { "HEADER.Protected", "pbProtected", "pbProtected" },
      { "HEADER.Write", "pbWrite", "pbWrite" }, { "HEADER.All", "pbAll", "pbAll" } };
  private String[] permission(ListHeaderTitleBean column) {
    for (String[] p : PERMISSIONS) if (column.getTitle() != null && column.getTitle().endsWith("ROLELIST." + p[0])) return p;
    return null;
  }
  /** the id of the object of a row */
  private String objectId(ListEntryBean entry) {
    if (entry.getId() != null) return entry.getId();
    try {
      return String.valueOf(entry.getObject().getClass().getMethod("getId").invoke(entry.getObject()));
    } catch (Exception e) {
      return null;
    }
  }
%>
<%-- A list (the *ListLoadAction of a folder's area, sorting and paging: ListSortAction, ListNavigationAction): the list
     form kept for the window (BaseListHolderActionForm.storedListActionForm): path, menus, the header's columns
     (sortable), the rows of the page shown (filled by their display controllers), the paging. A folder's row opens its
     list (listSelectAction.do), a document's row downloads it (RoiDownloadServlet /files). --%>
<% String m = request.getContextPath() + "/roiwebui_module/";
   Object holderObject = actionForm(request);
   ListActionForm list = null;
   if (holderObject instanceof BaseListHolderActionForm) list = ((BaseListHolderActionForm) holderObject).getStoredListActionForm();
   if (list == null && holderObject instanceof ListHolderActionForm) list = new ListHolderHelper(request).getSessionActionForm((ListHolderActionForm) holderObject, null);
   if (list == null && holderObject instanceof ListActionForm) list = (ListActionForm) holderObject;
   BaseListActionForm base = list instanceof BaseListActionForm ? (BaseListActionForm) list : null;
   String windowId = holderObject instanceof ListHolderActionForm && ((ListHolderActionForm) holderObject).getWindowId() != null ? "&windowId=" + html(((ListHolderActionForm) holderObject).getWindowId()) : "";
   String folderId = base == null ? "" : html(base.getFolderId());
   String startFolderId = base == null ? "" : html(base.getStartFolderId());
   WebContext webContext = WebContext.getInstance(request); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %>
<script type="text/javascript">
  /* runs a menu entry on the folder and the rows checked */
  function runMenuEntry(parameterIdentifier) {
    var ids = [], boxes = document.getElementsByName('objectIds');
    for (var i = 0; i < boxes.length; i++) if (boxes[i].checked) ids.push(boxes[i].value);
    executeParameter(parameterIdentifier, '<%= folderId %>', ids.join(','));
  }
</script></head>
<body id="list">
<% if (list == null) { %><p class="error"><%= text(request, "valdator.roiwebui.list.Expired") %></p><% } else { %>
<% if (base != null && base.getPathNavigation() != null) { %><div id="path"><% for (Object o : base.getPathNavigation()) { valdator.roiwebui.list.common.PathNavigationBean p = (valdator.roiwebui.list.common.PathNavigationBean) o; %>
 / <a href="<%= m %>listSelectAction.do?folderId=<%= html(p.getFolderId()) %>&chainId=<%= html(p.getChainId()) %>&startFolderId=<%= startFolderId %><%= windowId %>"><%= html(p.getName()) %></a><% } %></div><% } %>
<% if (base != null && base.getToolbarMenuBean() != null && base.getToolbarMenuBean().getMainMenus() != null) { %>
<div class="menu" id="toolbar"><% for (Object o : base.getToolbarMenuBean().getMainMenus()) { %><%= menuEntry(request, o) %><% } %></div>
<% } %>
<% PullDownMenuBean[] menus = base == null ? new PullDownMenuBean[0] : new PullDownMenuBean[] { base.getMenuBean() };
   for (PullDownMenuBean menu : menus) { if (menu == null || menu.getMainMenus() == null) continue; %>
<div class="menu"><% for (Object o : menu.getMainMenus()) { PullDownMainMenuBean main = (PullDownMainMenuBean) o; %>
  <span class="mainMenu"><b><%= html(text(request, main.getMenuTextKey())) %></b>:
  <% if (main.getSubMenu() != null && main.getSubMenu().getMenuItems() != null) for (Object i : main.getSubMenu().getMenuItems()) { PullDownMenuItemBean item = (PullDownMenuItemBean) i;
       if (item.isIsSeperator()) { %> | <% continue; }
       if (!item.isIsActive()) { %><span class="inactive"><%= html(text(request, item.getMenuTextKey())) %></span><% continue; } %>
    <a class="menuEntry" data-parameter="<%= html(item.getParameterIdentifier()) %>" href="JavaScript:runMenuEntry('<%= html(item.getParameterIdentifier()) %>')"><%= html(text(request, item.getMenuTextKey())) %></a>
  <% } %></span>
<% } %></div>
<% } %>
<% List<ListHeaderTitleBean> columns = list.getListHeader() == null || list.getListHeader().getHeaderTitleBeans() == null ? new ArrayList<ListHeaderTitleBean>() : list.getListHeader().getHeaderTitleBeans();
   List items = list.getItemList() == null ? new ArrayList() : list.getItemList();
   ListNavigationBean nav = list.getListNavigation();
   int from = nav == null ? 0 : nav.getStartPos(), to = nav == null ? items.size() : Math.min(items.size(), nav.getEndPos()); %>
<% boolean acl = holderObject instanceof DefaultRoleListHolderActionForm && !items.isEmpty() && items.get(0) instanceof valdator.roiwebui.list.entrybeans.AccessControlEntryObjectEntryBean;
   if (acl) { // the entries of an ACL: their permissions are edited in the list and saved together %>
<form method="post" action="<%= m %>roleListSaveAction.do" id="aclForm">
<input type="hidden" name="folderId" value="<%= folderId %>"><input type="hidden" name="startFolderId" value="<%= startFolderId %>">
<% if (holderObject instanceof ListHolderActionForm && ((ListHolderActionForm) holderObject).getWindowId() != null) { %><input type="hidden" name="windowId" value="<%= html(((ListHolderActionForm) holderObject).getWindowId()) %>"><% } %>
<% } %>
<table class="list" id="items">
<tr><th></th><% for (ListHeaderTitleBean c : columns) { %><th><% if (c.isSortable()) { %><a href="<%= m %>listSortAction.do?sortAttribute=<%= html(c.getAttributeName()) %><%= windowId %>"><%= html(text(request, c.getTitle())) %></a><%= c.isSorted() ? (c.getSortDirection() == ListHeaderTitleBean.SORT_DIRECTION_ASC ? " &#9650;" : " &#9660;") : "" %><% } else { %><%= html(text(request, c.getTitle())) %><% } %></th><% } %></tr>
<% for (int r = from; r < to; r++) { ListEntryBean entry = (ListEntryBean) items.get(r);
     if (entry == null) continue;
     try { if (entry.getDisplayController() != null) entry.getDisplayController().fillEntryBean(webContext, entry); } catch (Exception e) { e.printStackTrace(System.err); }
     String id = objectId(entry);
     Object object = entry.getObject();
     // a folder (a group, an ACL) opens its list, a row given a parameter identifier by its display controller that, an
     // object of a class with a mask of its own that mask, a document downloads, any other object its view
     boolean document = entry instanceof valdator.roiwebui.list.entrybeans.DefaultEntryBean ? ((valdator.roiwebui.list.entrybeans.DefaultEntryBean) entry).getIsDocument()
         : object instanceof valdator.roi.ejb.common.ContentInterface;
     boolean folder = !document && (object instanceof valdator.roi.ejb.client.beans.FolderObjectClientBean || object instanceof valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean
         || object instanceof valdator.roi.ejb.client.beans.AccessControlListObjectClientBean);
     // a class that opens in a mask of its own (a forum topic, an address: ClassNameActionController "open" with a Url)
     valdator.roiwebui.pagecontrol.beans.ClassNameActionControlBean open = folder || !(object instanceof valdator.roi.ejb.client.beans.SuperObjectClientBean) ? null
         : new valdator.roiwebui.pagecontrol.xmlcontroller.ClassNameActionControllerConfigurator(request).getClassNameActionControlBean(((valdator.roi.ejb.client.beans.SuperObjectClientBean) object).getClassName(), "open");
     boolean classOpen = open != null && open.getUrl() != null;
     // the parameter identifier its display controller gave the row (a draft or an erroring mail: the mail mask)
     String webAction = entry instanceof valdator.webcomponents.filelist.entrybeans.FileListEntryBean ? ((valdator.webcomponents.filelist.entrybeans.FileListEntryBean) entry).getWebAction() : null;
     String name = String.valueOf(cell(entry, "name"));
     // the path of the row's folder: the entry's own chain, else the list's chain and the row
     Object chain = cell(entry, "chainId");
     if (chain == null && folder && base != null && base.getChainId() != null) {
       java.util.Vector ids = valdator.webcomponents.common.PathHolder.getInstance(request).getChainIdsFromChainId(base.getChainId());
       if (ids != null) {
         ids = (java.util.Vector) ids.clone();
         ids.addElement(id);
         chain = valdator.webcomponents.common.PathHolder.getInstance(request).getPathChainId(ids);
       }
     } %>
<tr class="item">
  <td><input type="checkbox" name="objectIds" value="<%= html(id) %>"><% if (entry.getSymbol() != null) { %><img class="symbol" src="<%= request.getContextPath() %>/imageservlet/<%= html(entry.getSymbol()) %>" alt="<%= html(entry.getSymbol()) %>"><% } %></td>
<% for (int c = 0; c < columns.size(); c++) {
     String[] perm = acl ? permission(columns.get(c)) : null;
     if (perm != null) { Object set = cell(entry, perm[2]); %>
  <td><input type="checkbox" name="<%= perm[1] %>" value="<%= r %>" <%= Boolean.TRUE.equals(set) ? "checked" : "" %>></td>
<%   continue; }
     Object v = cell(entry, columns.get(c).getAttributeName());
     // a text key (an object's text key as its name, a yes/no of the display controllers) shows its text
     if (v instanceof String && ((String) v).startsWith("valdator.")) v = text(request, (String) v); %>
  <td><% if (c == 0 && folder) { %><a class="folder" href="<%= m %>listSelectAction.do?folderId=<%= html(id) %>&startFolderId=<%= startFolderId %><%= chain == null ? "" : "&chainId=" + html(chain) %><%= windowId %>"><%= html(v) %></a><%
        } else if ("restoreIcon".equals(columns.get(c).getAttributeName()) && cell(entry, "folderId") != null) {
          // the trash: restores the object into the folder it was deleted from (RestoreDeletedObjectsAction) %><a class="restore" href="<%= m %>restoreDeletedObjectsAction.do?objectIds=<%= html(id) %>&folderId=<%= html(cell(entry, "folderId")) %>"><%= html(text(request, "valdator.roiwebui.trashcan.Restore")) %></a><%
        } else if (c == 0 && webAction != null) { %><a class="object" href="<%= m %>executeAction.do?parameterIdentifier=<%= html(webAction) %>&p=<%= java.net.URLEncoder.encode("objectIds||" + id, "UTF-8") %>&p=<%= java.net.URLEncoder.encode("folderId||" + folderId, "UTF-8") %>"><%= html(v) %></a><%
        } else if (c == 0 && classOpen) { %><a class="object" href="<%= m %>executeAction.do?parameterIdentifier=parameter.class.Open&p=<%= java.net.URLEncoder.encode("objectIds||" + id, "UTF-8") %>&p=<%= java.net.URLEncoder.encode("folderId||" + folderId, "UTF-8") %>"><%= html(v) %></a><%
        } else if (c == 0 && document) { %><a class="document" href="<%= request.getContextPath() %>/files/<%= html(java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20")) %>/:<%= html(id) %>"><%= html(v) %></a><%
        } else if (c == 0 && id != null) { %><a class="object" href="<%= m %>executeAction.do?parameterIdentifier=parameter.class.View&p=<%= java.net.URLEncoder.encode("objectIds||" + id, "UTF-8") %>&p=<%= java.net.URLEncoder.encode("folderId||" + folderId, "UTF-8") %>"><%= html(v) %></a><%
        } else { %><%= v instanceof Date ? html(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, webContext.getLocale()).format((Date) v))
                     : html(v) %><% } %></td>
<% } %>
<% if (entry instanceof valdator.roiwebui.list.entrybeans.DefaultEntryBean && ((valdator.roiwebui.list.entrybeans.DefaultEntryBean) entry).getSubPanelsRight() != null) {
     request.setAttribute("listEntry", entry);
     for (Object sp : ((valdator.roiwebui.list.entrybeans.DefaultEntryBean) entry).getSubPanelsRight()) {
       String tile = ((valdator.roiwebui.list.entrybeans.SubPanelsBean) sp).getTileName();
       if (tile == null || application.getResource(tile) == null) continue; %>
  <td><jsp:include page="<%= tile %>"/></td>
<% } } %>
</tr>
<% } %>
</table>
<% if (acl) { %><p><input type="submit" id="save" value="<%= text(request, "valdator.roiwebui.button.ButtonSave") %>"></p></form><% } %>
<% if (nav != null && nav.getPageCount() > 1) { %>
<p id="navigation">
<% if (nav.getHasPrevious()) { %><a href="<%= m %>listNavigationAction.do?position=<%= nav.getPreviousPos() %><%= windowId %>">&lt;</a><% } %>
<%= nav.getCurrentPage() %> / <%= nav.getPageCount() %>
<% if (nav.getHasNext()) { %><a href="<%= m %>listNavigationAction.do?position=<%= nav.getNextPos() %><%= windowId %>">&gt;</a><% } %>
</p>
<% } %>
<% } %>
</body></html>
