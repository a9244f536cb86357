<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %>
<%@ page import="valdator.roiwebui.list.entrybeans.DefaultEntryBean, java.beans.*" %>
<%-- The contact data of an address in a file list (the list row of List.jsp in the request attribute listEntry: the values its display controller put in the
     row, and the row's own properties of those names). --%>
<% Object e = request.getAttribute("listEntry");
   for (String k : new String[] {"organisation", "department", "street", "zip", "city", "country", "phoneList", "email", "link", "linkSubject"}) {
     Object v = e instanceof DefaultEntryBean ? ((DefaultEntryBean) e).getAttribute(k) : null;
     if (v == null) for (PropertyDescriptor pd : Introspector.getBeanInfo(e.getClass(), Object.class).getPropertyDescriptors())
       if (pd.getName().equals(k) && pd.getReadMethod() != null) v = pd.getReadMethod().invoke(e);
     if (v == null || "".equals(v) || v instanceof Boolean) continue;
     if (v instanceof java.util.List) { StringBuilder b = new StringBuilder();
       for (Object o : (java.util.List) v) for (PropertyDescriptor pd : Introspector.getBeanInfo(o.getClass(), Object.class).getPropertyDescriptors())
         if (pd.getName().equals("completeNumber")) b.append(pd.getReadMethod().invoke(o)).append(' ');
         else if (pd.getName().equals("phoneType")) b.append(text(request, (String) pd.getReadMethod().invoke(o))).append(' ');
       v = b.toString().trim(); } %>
<span class="<%= k %>"><%= html(v) %></span>
<% } %>
