/*
 * Serves a file transfer protocol over HTTP POST. Requests arrive either as a raw upload body,
 * selected by the "aktion" parameter, or as one Java-serialized request bean, and doPost
 * dispatches on the bean's class to one handler per operation. Handlers get the caller's
 * SessionController from the web session (upload may first use a web service session) and work on
 * repository objects through it or through the session facades. Most handlers reply with one
 * serialized response bean via sendObject; downloads and the getId upload variant write raw bytes
 * instead. Deserialization passes every class descriptor through isAcceptedClass, which admits
 * only the protocol bean package and a fixed set of JDK types.
 */
package valdator.roiwebui.filetransfer.servlets;

import valdator.roi.common.utils.FileCodingUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.filetransfer.protocol.beans.BaseResponseFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestCheckSessionFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestCreateFolderFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestDownloadFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestGetTextFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestLockFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.RequestObjectInfoFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseCheckSessionFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseCreateFolderFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseGetTextFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseLockFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseObjectInfoFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseUploadFileTransferBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;
import valdator.webcomponents.webservices.common.WebServiceUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileTransferServlet extends HttpServlet {

    /**
     * The trailing dot makes this a package-prefix match: it admits classes in this package and in
     * its subpackages, but not a sibling package whose name merely starts the same way.
     */
    private static final String PROTOCOL_BEANS_PACKAGE = "valdator.roiwebui.filetransfer.protocol.beans.";

    /**
     * Exact class names admitted besides the protocol beans: boxed primitives, String, and the
     * collection and date types the beans carry. Number is included because it is the serialized
     * superclass of the boxed numeric types.
     */
    private static final Set ACCEPTED_CLASSES = new HashSet(Arrays.asList(new String[] {
            "java.lang.String", "java.lang.Boolean", "java.lang.Byte", "java.lang.Short",
            "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
            "java.lang.Character", "java.lang.Number", "java.util.ArrayList",
            "java.util.Hashtable", "java.util.Date" }));

    /**
     * Decides whether a class name from a serialized stream may be resolved. Array names use
     * descriptor form, so the leading '[' characters are stripped first. For example, "[[I"
     * reduces to "I", whose length is 1, so it is a primitive array and is accepted.
     * "[Ljava.lang.String;" reduces to "java.lang.String", which is then checked against the
     * package prefix and the set. An array element form other than a primitive or "L...;" is
     * rejected.
     */
    private static boolean isAcceptedClass(String name) {
        if (name.startsWith("[")) {
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            if (name.length() == 1) {
                return true;
            }
            // Object arrays are judged by their element class, so an array is accepted exactly
            // when its element type would be.
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            } else {
                return false;
            }
        }
        return name.startsWith(PROTOCOL_BEANS_PACKAGE) || ACCEPTED_CLASSES.contains(name);
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * GET carries no protocol: it writes a fixed text message, closes the stream and logs the
     * call.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.getOutputStream().write(new String("doGet nicht implementier").getBytes());
        response.getOutputStream().flush();
        response.getOutputStream().close();
        System.err.println("In doGet");
    }

    /**
     * Entry point for all protocol traffic. Exceptions are only printed, so a failure while
     * reading the request or an unrecognised bean type leaves the response body empty.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            String aktion = request.getParameter("aktion");
            // An upload is recognised by the query parameter alone, because its body is the raw
            // file content and must not be deserialized.
            if (aktion != null && aktion.equals("uploadFile")) {
                uploadFile(request, response);
            } else {
                InputStream is = request.getInputStream();
                // resolveClass runs for each class descriptor read from the stream, including
                // those of field values and superclasses. Any name rejected by isAcceptedClass
                // aborts readObject with InvalidClassException, which the outer catch logs.
                ObjectInputStream ois = new ObjectInputStream(is) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException,
                            ClassNotFoundException {
                        if (!isAcceptedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "class not accepted");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // Exactly one request bean is read per POST.
                Object obj = ois.readObject();

                // Request types with no branch here get no reply at all.
                if (obj instanceof RequestObjectInfoFileTransferBean) {
                    getObjectInfo(obj, request, response);
                } else if (obj instanceof RequestCreateFolderFileTransferBean) {
                    createFolder(obj, request, response);
                } else if (obj instanceof RequestGetTextFileTransferBean) {
                    getText(obj, request, response);
                } else if (obj instanceof RequestDownloadFileTransferBean) {
                    downloadFile(obj, request, response);
                } else if (obj instanceof RequestLockFileTransferBean) {
                    lockFile(obj, request, response);
                } else if (obj instanceof RequestCheckSessionFileTransferBean) {
                    checkSession(obj, request, response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Looks up one repository object and reports its metadata. An object that is not found still
     * yields STATUS_OK with exists=false; STATUS_ERROR is used only when an exception occurs.
     */
    private void getObjectInfo(Object obj, HttpServletRequest request,
            HttpServletResponse response) {
        RequestObjectInfoFileTransferBean req = (RequestObjectInfoFileTransferBean) obj;
        ResponseObjectInfoFileTransferBean res = new ResponseObjectInfoFileTransferBean();
        try {
            GlobalObjectClientBean globalObject = null;
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            String relPath = req.getRelativePath();
            FileCodingUtils fcu = new FileCodingUtils();
            // The client's path is passed through encodeName before lookup, the same step
            // createFolder and uploadFile apply to names, so lookups and created names use the
            // same coding.
            relPath = fcu.encodeName(relPath);
            // Lookup priority: an explicit object id wins. Otherwise a folder id makes relPath
            // relative to that folder, and with no folder id relPath is resolved on its own. With
            // objectId and folderId both -1 and relPath null, globalObject stays null and the
            // reply says the object does not exist.
            if (req.getObjectId() != -1) {
                globalObject = sessionController.getGlobalObjectById(new Long(req.getObjectId()));
            } else if (req.getFolderId() != -1 || relPath != null) {
                if (req.getFolderId() != -1) {
                    globalObject = sessionController.findGlobalObjectByPath(
                            new Long(req.getFolderId()), relPath);
                } else {
                    globalObject = sessionController.findGlobalObjectByPath(relPath);
                }
            }
            if (globalObject != null) {
                res.setExists(true);
                res.setName(globalObject.getName());
                res.setLastModifyDate(globalObject.getLastModifyDate());
                res.setCreateDate(globalObject.getCreateDate());
                res.setId(globalObject.getId());
                res.setIsFolder(globalObject.getIsFolder());
                // Only FileObjectClientBean instances count as documents, and only they report a
                // content size.
                res.setIsDocument((globalObject instanceof FileObjectClientBean));
                if (globalObject instanceof FileObjectClientBean) {
                    FileObjectClientBean file = (FileObjectClientBean) globalObject;
                    res.setFileSize(file.getContentSize());
                }
                // The access and version flags are filled only when the client asks for them;
                // otherwise they keep the bean's defaults.
                if (req.isIncludeAccessInfo()) {
                    // todo access info setzen
                    res.setHasFullAccess(true);
                    res.setHasWriteAccess(true);
                    res.setHasProtectedAccess(true);
                    res.setHasReadAccess(true);
                    res.setIsVersioned(false);
                    res.setIsCheckedOut(false);
                    res.setIsCheckOutByUser(false);
                }
            } else {
                res.setExists(false);
            }
            res.setResponseStatus(BaseResponseFileTransferBean.STATUS_OK);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            res.setResponseStatus(BaseResponseFileTransferBean.STATUS_ERROR);
        } finally {
            try {
                OutputStream os = response.getOutputStream();
                sendObject(os, res);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Creates a subfolder by name under the folder with the given id, or returns the id of an
     * existing child with that name. Repeating the same request therefore yields the same folder
     * id instead of a second folder.
     */
    private void createFolder(Object obj, HttpServletRequest request,
            HttpServletResponse response) {
        RequestCreateFolderFileTransferBean req = (RequestCreateFolderFileTransferBean) obj;
        long folderId = req.getFolderId();
        String name = req.getName();
        
        // encoding Namens
        FileCodingUtils fcu = new FileCodingUtils();
        name = fcu.encodeName(name);
        
        ResponseCreateFolderFileTransferBean res = new ResponseCreateFolderFileTransferBean();
        try {
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            // If the id names something that is not a folder, this cast throws ClassCastException
            // and the reply carries STATUS_ERROR.
            FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(
                    folderId));
            GlobalObjectClientBean globalObject = null;
            try {
                // A failing lookup is treated the same as "not found", so the code proceeds to
                // create the folder.
                globalObject = sessionController.findGlobalObjectByPath(folder, name);
            } catch (Exception e) {
            }
            if (globalObject == null) {
                FolderObjectSessionFacade folderSessionFacade = new FolderObjectSessionFacade(
                        sessionController);
                folderSessionFacade.setWithTransaction(true);
                folderSessionFacade.setClassnameFromDestinationFolder(true);
                folderSessionFacade.setDestinationFolder(folder);
                folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
                folderSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "");
                // The new folder takes the parent's area name, and
                // setClassnameFromDestinationFolder tells the facade to take the class name from
                // the parent as well.
                folderSessionFacade.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE,
                        folder.getAreaName());
                globalObject = folderSessionFacade.create();
            }
            res.setResponseStatus(BaseResponseFileTransferBean.STATUS_OK);
            res.setFolderId(globalObject.getId());

        } catch (Exception e) {
            System.err.println("Ich bin hier");
            res.setResponseStatus(BaseResponseFileTransferBean.STATUS_ERROR);
        } finally {
            try {
                OutputStream os = response.getOutputStream();
                sendObject(os, res);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Stores the raw request body as file content. With a folderId, an existing child of that name
     * is overwritten, else a new file is created in the folder. With no folderId, an objectId
     * selects an existing file to overwrite. With no usable id, a new file without a destination
     * folder is created.
     */
    private void uploadFile(HttpServletRequest request, HttpServletResponse response) {
        boolean responseSent = false;
        FileOutputStream fos = null;
        ResponseUploadFileTransferBean res = new ResponseUploadFileTransferBean();
        // Upload names go through the same encodeName step as the other handlers.
        String name = request.getParameter("name");
        
        // encoding Namens
        FileCodingUtils fcu = new FileCodingUtils();
        name = fcu.encodeName(name);
        
        String folderId = request.getParameter("folderId");
        String objectId = request.getParameter("objectId");
        try {
            SessionController sessionController = null;
            // Zuerst versuchen wir die SessionController anhand einer
            // WebServiceSession zu bekommen (falls wsSessionId gesetzt ist)
            if (request.getParameter("wsSessionId") != null) {
                WebServiceUtils wsu = new WebServiceUtils();
                WebServiceSessionBean wsb = wsu.getWebServiceSession(request.getParameter("wsSessionId"));
                if (wsb != null) {
                    SessionController wsSessionController = (SessionController) wsb.getAttribute("SessionController");
                    try {
                        wsSessionController.isConnected();
                        sessionController = wsSessionController;
                    } catch (Exception e) {
                        // keine Verbindung mehr, SessionController wird nicht verwendet
                    }
                }
            }
            // Wenn wir hier keinen SessionController haben, versuchen wir ihn
            // normal aus der Session zu holen (also ueber JSESSIONID)
            if (sessionController == null) {
                sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            }
            GlobalObjectClientBean globalObject = null;
            FolderObjectClientBean folder = null;
            if (folderId != null) {
                // A folderId of "-1" leaves folder null, so the upload becomes a folder-less new
                // file. A non-numeric value makes new Long throw NumberFormatException, which ends
                // in a STATUS_ERROR reply.
                if (new Long(folderId).longValue() != -1) {
                    folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(
                            folderId));
                }
                try {
                    if (folder != null) {
                        globalObject = sessionController.findGlobalObjectByPath(folder, name);
                    }
                } catch (Exception e) {
                }
            } else if (objectId != null && new Long(objectId).longValue() != -1) {
                globalObject = sessionController.getGlobalObjectById(new Long(objectId));
            }
            if (globalObject != null) {
                FileObjectSessionFacade fsf = new FileObjectSessionFacade(sessionController);
                fsf.setWithTransaction(true);
                fsf.setGlobalObject(globalObject);
                // The servlet input stream is handed to the facade as the new content, which is
                // why this body was never deserialized.
                fsf.setContentStream(request.getInputStream());
                fsf.update();
            } else {
                FileObjectSessionFacade fsf = new FileObjectSessionFacade(sessionController);
                FileObjectClientBean f = null;
                fsf.setWithTransaction(true);
                if (folder != null) {
                    fsf.setClassnameFromDestinationFolder(true);
                    fsf.setDestinationFolder(folder);
                } else {
                    fsf.setClassnameFromDestinationFolder(false);
                }
                fsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
                fsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "");
                // Files created without a real destination folder get an expiration date one day
                // ahead: 1000*60*60*24 = 86,400,000 ms added to the current time.
                if (folderId == null || new Long(folderId).longValue() == -1) {
                    fsf.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date(
                            new Date().getTime() + (1000 * 60 * 60 * 24)));
                }
                fsf.setContentStream(request.getInputStream());
                globalObject = fsf.create();
            }

            // With the "getId" parameter the reply is the new or updated id as a plain text line,
            // for example "42\n". responseSent then stops the finally block from also writing a
            // serialized bean.
            if (request.getParameter("getId") != null) {
                OutputStream os = response.getOutputStream();
                os.write(("" + globalObject.getId() + "\n").getBytes());
                os.flush();
                responseSent = true;
            } else {
                res.setId(globalObject.getId());
                res.setResponseStatus(BaseResponseFileTransferBean.STATUS_OK);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            res.setResponseStatus(BaseResponseFileTransferBean.STATUS_ERROR);
        } finally {
            // Otherwise exactly one serialized response bean is sent, carrying either the id with
            // STATUS_OK or STATUS_ERROR.
            if (!responseSent) {
                try {
                    OutputStream os = response.getOutputStream();
                    sendObject(os, res);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        }
    }

    /**
     * Streams a file's content as raw bytes with no response bean. A missing id, a failed lookup
     * or a non-file object produces an empty body, so clients can only tell success from the bytes
     * they receive.
     */
    private void downloadFile(Object obj, HttpServletRequest request,
            HttpServletResponse response) {
        RequestDownloadFileTransferBean req = (RequestDownloadFileTransferBean) obj;
        long objectId = req.getObjectId();
        try {
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            GlobalObjectClientBean globalObject = null;
            try {
                globalObject = sessionController.getGlobalObjectById(new Long(objectId));
            } catch (Exception e) {
            }
            OutputStream outputStream = response.getOutputStream();
            if (globalObject != null && (globalObject instanceof FileObjectClientBean)) {
                FileObjectClientBean file = (FileObjectClientBean) globalObject;
                InputStream inputStream = file.getContentStream();
                byte[] buffer = new byte[1024];
                int read = 0;
                // Copies in 1024-byte chunks until read returns a non-positive count, then closes
                // the response and source streams.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();
            } else {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Locks the object for the current session, or unlocks it when shouldUnlock is set. A failed
     * lookup is swallowed, so an unknown id still gets STATUS_OK with nothing changed.
     */
    private void lockFile(Object obj, HttpServletRequest request, HttpServletResponse response) {
        RequestLockFileTransferBean req = (RequestLockFileTransferBean) obj;
        ResponseLockFileTransferBean responseLockFileBean = new ResponseLockFileTransferBean();
        long objectId = req.getObjectId();
        try {
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);

            GlobalObjectClientBean globalObject = null;
            try {
                globalObject = sessionController.getGlobalObjectById(new Long(objectId));
            } catch (Exception e) {
            }
            if (globalObject != null) {
                if (req.getShouldUnlock()) {
                    globalObject.unlock();
                } else {
                    globalObject.lock(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION);
                }
            }
            responseLockFileBean.setResponseStatus(BaseResponseFileTransferBean.STATUS_OK);
        } catch (Exception e) {
            responseLockFileBean.setResponseStatus(BaseResponseFileTransferBean.STATUS_ERROR);
            e.printStackTrace(System.err);
        } finally {
            try {
                OutputStream os = response.getOutputStream();
                sendObject(os, responseLockFileBean);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Resolves UI texts for the request's locale from WebResourcesProperties. A single textKey
     * takes precedence; otherwise every key in textList is resolved into a Hashtable from key to
     * text. A duplicate key in the list simply maps to the same entry again.
     */
    private void getText(Object obj, HttpServletRequest request, HttpServletResponse response) {
        ResponseGetTextFileTransferBean responseGetText = new ResponseGetTextFileTransferBean();
        try {
            RequestGetTextFileTransferBean requestGetText = (RequestGetTextFileTransferBean) obj;
            WebContext webContext = WebContext.getInstance(request);
            WebResourcesProperties webResources = WebResourcesProperties.getInstance();
            String textKey = requestGetText.getTextKey();
            if (textKey != null) {
                String text = webResources.getText(webContext.getLocale(), textKey);
                responseGetText.setText(text);
            } else {
                // When textKey is null, textList must be non-null: a null list throws here and the
                // reply carries STATUS_ERROR.
                ArrayList textList = requestGetText.getTextList();
                int len = textList.size();
                Hashtable textHash = new Hashtable();
                for (int i = 0; i < len; i++) {
                    textKey = (String) textList.get(i);
                    String text = webResources.getText(webContext.getLocale(), textKey);
                    textHash.put(textKey, text);
                }
                responseGetText.setTextHash(textHash);
            }
            responseGetText.setResponseStatus(BaseResponseFileTransferBean.STATUS_OK);
        } catch (Exception e) {
            e.printStackTrace(System.err);
            responseGetText.setResponseStatus(BaseResponseFileTransferBean.STATUS_ERROR);
        } finally {
            try {
                OutputStream os = response.getOutputStream();
                sendObject(os, responseGetText);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Reports whether the caller's session controller is still connected. isConnected() is called
     * only as a probe: any exception, including a missing controller, sets sessionIsAlive to
     * false.
     */
    private void checkSession(Object obj, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ResponseCheckSessionFileTransferBean responseCheckSession = new ResponseCheckSessionFileTransferBean();
        try {
            RequestCheckSessionFileTransferBean requestCheckSession = (RequestCheckSessionFileTransferBean) obj;
            SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
            sessionController.isConnected();
            responseCheckSession.setSessionIsAlive(true);
            responseCheckSession.setResponseStatus(BaseResponseFileTransferBean.STATUS_OK);
        } catch (Exception e) {
            responseCheckSession.setSessionIsAlive(false);
        } finally {
            try {
                OutputStream os = response.getOutputStream();
                sendObject(os, responseCheckSession);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Each call wraps the stream in a new ObjectOutputStream, which writes its own stream header.
     * Closing it also closes the servlet output stream, so a handler can send only one object per
     * response.
     */
    private void sendObject(OutputStream os, Object obj) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
    }
}
