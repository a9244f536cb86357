<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean, valdator.roiwebui.pagecontrol.beans.*, valdator.roiwebui.pagecontrol.xmlcontroller.EditMaskControllerConfigurator" %>
<%-- A tab of an edit mask (request attribute editMaskTab): the fields its load and save actions use, named in the
     tab's parameter Fields of the mask's configuration (name[:text|password|file|checkbox|textarea|hidden|select|list|user|submit],...), with
     the values of the form's attributes; select: the entries (action, name, selected) of the attribute <name>sList, "-1||" none,
     else the sender addresses of <name>List (the mail mask's fromAddressList, its default selected); a date as yyyyMMddHHmm;
     list: the entries of a list, shown; user: the id of the user chosen among those the user search (userSearchAction) finds by the text typed;
     a list as its save action parses it (entries(): e-mail addresses, links, phone numbers, mail filter conditions, attachments), a text
     field without a value the list its load action left in <name>Temp (the mail mask's fileListTemp); submit: a second
     save button that saves with the form's action attribute set to the field's name (the mail mask's save: a draft). --%>
<%!
  /** the entries of a list, separated by $//$: an address's e-mail id||-||default||address and link id||-||default||subject||link
      ("-": unchanged), phone id||-||default||type||country code||prefix||number[||direct access], a mail filter's condition
      attribute;value (';' masked), a mail's attachment object id||name */
  private String entries(List list) {
    StringBuilder b = new StringBuilder();
    for (Object o : list) {
      String entry = null;
      if (o instanceof valdator.desk4web.address.editmasks.d4waddressemail.beans.AddressEmailBean) {
        valdator.desk4web.address.editmasks.d4waddressemail.beans.AddressEmailBean e = (valdator.desk4web.address.editmasks.d4waddressemail.beans.AddressEmailBean) o;
        entry = e.getEmailId() + "||-||" + e.getDefaultEmail() + "||" + e.getEmail();
      } else if (o instanceof valdator.desk4web.address.editmasks.d4waddresslink.beans.AddressLinkBean) {
        valdator.desk4web.address.editmasks.d4waddresslink.beans.AddressLinkBean l = (valdator.desk4web.address.editmasks.d4waddresslink.beans.AddressLinkBean) o;
        entry = l.getLinkId() + "||-||" + l.getDefaultLink() + "||" + l.getSubject() + "||" + l.getLink();
      } else if (o instanceof valdator.desk4web.address.editmasks.d4waddressphone.beans.AddressPhoneBean) {
        valdator.desk4web.address.editmasks.d4waddressphone.beans.AddressPhoneBean p = (valdator.desk4web.address.editmasks.d4waddressphone.beans.AddressPhoneBean) o;
        entry = p.getPhoneId() + "||-||" + p.getDefaultNumber() + "||" + p.getPhoneType() + "||" + p.getCountryCode() + "||" + p.getPrefix() + "||" + p.getNumber()
            + (p.getDirectAccess() == null || p.getDirectAccess().length() == 0 ? "" : "||" + p.getDirectAccess());
      } else if (o instanceof valdator.roiwebui.editmasks.mailfilterobject.common.MailFilterBean) {
        valdator.roiwebui.editmasks.mailfilterobject.common.MailFilterBean f = (valdator.roiwebui.editmasks.mailfilterobject.common.MailFilterBean) o;
        entry = f.getAttribute() + ";" + f.getValue();
      } else if (o instanceof valdator.roiwebui.editmasks.mailobject.beans.AttachmentEntryBean) {
        valdator.roiwebui.editmasks.mailobject.beans.AttachmentEntryBean a = (valdator.roiwebui.editmasks.mailobject.beans.AttachmentEntryBean) o;
        entry = a.getObjectId() + "||" + a.getName();
      }
      if (entry != null) b.append(b.length() > 0 ? "$//$" : "").append(entry);
    }
    return b.toString();
  }
%>
<% GenericEditMaskActionForm form = (GenericEditMaskActionForm) request.getAttribute("GenericEditMaskActionForm");
   TabInfoBean tab = (TabInfoBean) request.getAttribute("editMaskTab");
   Set shown = (Set) request.getAttribute("editMaskShownFields");
   String fields = null;
   EditMaskControlBean mask = new EditMaskControllerConfigurator(request).getEditMaskControlBean(form.getEditMaskName());
   if (mask != null && mask.getTabs() != null) for (Object o : mask.getTabs()) {
     EditMaskTabControlBean t = (EditMaskTabControlBean) o;
     if (t.getName() != null && ("Tab_" + t.getName()).equals(tab.getTabName()) && t.getParameterBean() != null) fields = (String) t.getParameterBean().getParameter("Fields");
   }
   if (fields != null) for (String f : fields.split(",")) {
     f = f.trim(); if (f.length() == 0) continue;
     String name = f.indexOf(':') == -1 ? f : f.substring(0, f.indexOf(':'));
     String type = f.indexOf(':') == -1 ? "text" : f.substring(f.indexOf(':') + 1);
     Object value = form.getAttribute(name) == null ? form.getAttribute(name + "Temp") : form.getAttribute(name);
     String param = "formFile".equals(name) ? name : "attribute(" + name + ")";
     shown.add(name); %>
<% if ("hidden".equals(type)) { %><input type="hidden" name="<%= param %>" value="<%= html(value) %>">
<% } else if ("submit".equals(type)) { %><p><input type="submit" value="<%= html(text(request, "valdator.roiwebui.editmask.field." + name)) %>" onclick="this.form.elements['attribute(action)'].value = '<%= html(name) %>';"></p>
<% } else { %><p><label for="<%= html(name) %>"><%= html(text(request, "valdator.roiwebui.editmask.field." + name)) %></label>
<% if ("textarea".equals(type)) { %><textarea name="<%= param %>" id="<%= html(name) %>" rows="4" cols="50"><%= html(value) %></textarea>
<% } else if ("checkbox".equals(type)) { %><input type="checkbox" name="<%= param %>" id="<%= html(name) %>" value="true" <%= "true".equals(String.valueOf(value)) ? "checked" : "" %>>
<% } else if ("select".equals(type) && form.getAttribute(name + "List") instanceof List) { %><select name="<%= param %>" id="<%= html(name) %>">
<% for (Object o : (List) form.getAttribute(name + "List")) { valdator.roi.common.beans.SenderAddressBean b = (valdator.roi.common.beans.SenderAddressBean) o; %><option value="<%= html(b.getFromAddress()) %>" <%= b.isDefaultFromAddress() ? "selected" : "" %>><%= html(b.getFromAddress()) %></option>
<% } %></select>
<% } else if ("select".equals(type)) { List opts = form.getAttribute(name + "sList") instanceof List ? (List) form.getAttribute(name + "sList") : new ArrayList(); %><select name="<%= param %>" id="<%= html(name) %>"><option value="-1||">-</option>
<% for (Object o : opts) { valdator.roiwebui.editmasks.timephasedactionstab.beans.TimePhasedActionBean b = (valdator.roiwebui.editmasks.timephasedactionstab.beans.TimePhasedActionBean) o; %><option value="<%= html(b.getAction()) %>" <%= b.getSelected() ? "selected" : "" %>><%= html(text(request, b.getName())) %></option>
<% } %></select>
<% } else if ("list".equals(type)) { %><ul id="<%= html(name) %>"><% for (Object o : value instanceof List ? (List) value : new ArrayList()) { %><li><%= html(o) %></li><% } %></ul>
<% } else if ("user".equals(type)) { %><input type="text" id="<%= html(name) %>Query" oninput="userSearch('<%= html(name) %>')"> <select name="<%= param %>" id="<%= html(name) %>"></select>
<script type="text/javascript">
  function userSearch(name) {
    var r = new XMLHttpRequest();
    r.open('GET', '<%= response.encodeURL(request.getContextPath() + "/roiwebui_module/userSearchAction.do") %>?query=' + encodeURIComponent(document.getElementById(name + 'Query').value));
    r.onload = function() {
      var select = document.getElementById(name), items = new DOMParser().parseFromString(r.responseText, 'text/html').querySelectorAll('#result li');
      select.options.length = 0;
      select.options.add(new Option('-', ''));
      for (var i = 0; i < items.length; i++) { var td = items[i].getElementsByTagName('td'); select.options.add(new Option(td[1].textContent, td[0].textContent)); }
    };
    r.send();
  }
  userSearch('<%= html(name) %>');
</script>
<% } else if ("file".equals(type)) { %><input type="file" name="<%= param %>" id="<%= html(name) %>">
<% } else { %><input type="<%= "password".equals(type) ? "password" : "text" %>" name="<%= param %>" id="<%= html(name) %>" value="<%= value instanceof Date ? new java.text.SimpleDateFormat("yyyyMMddHHmm").format((Date) value) : "password".equals(type) || value == null ? "" : value instanceof List ? html(entries((List) value)) : !(value instanceof String || value instanceof Number || value instanceof Boolean) ? "" : html(value) %>">
<% } %></p>
<% } } %>
