/*
 * Streams an image named by the rest of the request URI. It takes the image from /images/<variant>
 * when the request locale has a mandator variant and that resource exists, and otherwise from
 * /images/default. It answers 404 when neither exists. The content type is chosen from the file
 * extension, and the bytes are copied straight to the response.
 */
package valdator.roiwebui.servlets;

import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageLoaderServlet extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String imageName = getImageName(request);
        // Only the last path segment is used for the MIME type and the Content-Disposition
        // filename: "/icons/logo.png" gives "logo.png".
        String fileName = imageName.substring(imageName.lastIndexOf("/") + 1);
        InputStream input = null;

        // look, if mandator specific image exists first
        WebContext webContext = WebContext.getInstance(request);
        if (webContext.getLocale() != null) {
            String mandatorIdent = webContext.getLocale().getVariant();
            if (mandatorIdent != null && mandatorIdent.length() > 0) {
                try {
                    input = getServletContext().getResourceAsStream("/images/" + mandatorIdent + "/" + imageName);
                } catch (Exception e) {
                }
            }
        }

        // use image from default dir as fallback
        if (input == null) {
            input = getServletContext().getResourceAsStream("/images/default/" + imageName);
        }
        // Both lookups return null for a missing resource, so this is the only not-found check.
        if (input == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Extensions other than the four listed leave the bare prefix "image/" as the content
        // type. Matching is case-sensitive, so ".PNG" also falls through.
        String mimeType = "image/";
        if (fileName.endsWith(".gif")) {
            mimeType += "gif";
        } else if (fileName.endsWith(".jpg")) {
            mimeType += "jpeg";
        } else if (fileName.endsWith(".png")) {
            mimeType += "png";
        } else if (fileName.endsWith(".svg")) {
            mimeType += "svg+xml";
        }

        response.setContentType(mimeType);
        response.setDateHeader("Last-Modified", new java.util.Date().getTime());
        // The name is URL-encoded so the header value holds no raw spaces or separators; a space
        // becomes "+".
        response.setHeader("Content-Disposition", "inline; filename=" + URLEncoder.encode(fileName));
        OutputStream out = response.getOutputStream();
        int bufLen = 1024;
        byte[] buffer = new byte[bufLen];
        // Copies in 1024-byte chunks until read returns -1.
        for (int i = 0; (i = input.read(buffer, 0, bufLen)) != -1;) {
            out.write(buffer, 0, i);
        }
        input.close();
        out.close();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    private String getImageName(HttpServletRequest request) {
        String contextPath = request.getContextPath();
        String servletName = request.getServletPath();
        String requestURI = request.getRequestURI();
        String servletPath = contextPath + servletName;

        String sRet = null;
        sRet = requestURI.substring(servletPath.length());

        return sRet;
    }
}
