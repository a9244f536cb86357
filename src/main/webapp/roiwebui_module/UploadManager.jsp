<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The upload manager (UploadManagerActionForm): several files chosen and uploaded into the folder, one after the other,
     each through the file transfer servlet (/filetransfer, aktion=uploadFile: the request's body the file's content, the
     web session's login; a file of the same name in the folder gets the new content; getId: the answer is its id). --%>
<% valdator.roiwebui.actionforms.UploadManagerActionForm form = (valdator.roiwebui.actionforms.UploadManagerActionForm) actionForm(request);
   String upload = request.getContextPath() + "/filetransfer/upload?aktion=uploadFile&getId=true&folderId=" + form.getFolderId(); %>
<html><head><%@ include file="common/Head.jspf" %>
<script type="text/javascript">
  /* uploads the chosen files one after the other; each row: the file, its progress, then its id or the error */
  function startUpload() {
    var files = document.getElementById('files').files, list = document.getElementById('uploaded'), i = 0;
    var url = document.getElementById('uploadForm').action;
    function next() {
      if (i >= files.length) return;
      var file = files[i++], row = list.insertRow(-1);
      row.insertCell(0).appendChild(document.createTextNode(file.name));
      var state = row.insertCell(1), xhr = new XMLHttpRequest();
      xhr.open('POST', url + '&name=' + encodeURIComponent(file.name));
      xhr.setRequestHeader('Content-Type', 'application/octet-stream');
      xhr.upload.onprogress = function(e) { if (e.lengthComputable) state.textContent = Math.round(e.loaded * 100 / e.total) + ' %'; };
      xhr.onload = function() {
        state.textContent = xhr.status == 200 && /^\d+\s*$/.test(xhr.responseText) ? xhr.responseText : '<%= html(text(request, "valdator.roiwebui.UnknownError")) %>';
        next();
      };
      xhr.onerror = function() { state.textContent = '<%= html(text(request, "valdator.roiwebui.UnknownError")) %>'; next(); };
      xhr.send(file);
    }
    next();
  }
</script></head>
<body id="uploadManager">
<div id="path"><%= html(form.getPath()) %></div>
<form id="uploadForm" action="<%= html(upload) %>" onsubmit="startUpload(); return false;">
  <input type="file" id="files" multiple>
  <input type="submit" value="<%= html(text(request, "valdator.roiwebui.uploadmanager.Start")) %>">
</form>
<table class="list" id="uploaded"></table>
</body></html>
