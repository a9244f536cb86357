/*
 * Serves a stylesheet by forwarding to a mandator-specific copy under /css/<variant> when the
 * request locale has a variant and that resource exists, and otherwise to the copy under
 * /css/default. The requested name is the request URI with the context and servlet path removed.
 * The opened stream is used only to test whether the resource exists.
 */
package valdator.roiwebui.servlets;

import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CssLoaderServlet extends HttpServlet {
    
    public void init(ServletConfig config) throws ServletException {
        super.init(config);     
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String cssName = getCssName(request);
        String fileName = cssName.substring(cssName.lastIndexOf("/") + 1);
        InputStream input = null;
        String uri = null;

        // look, if mandator specific css exists first
        WebContext webContext = WebContext.getInstance(request);
        // The mandator ident is the variant of the locale that WebContext holds for this request;
        // an empty variant goes straight to the default directory.
        if (webContext.getLocale() != null) {
            String mandatorIdent = webContext.getLocale().getVariant();
            if (mandatorIdent != null && mandatorIdent.length() > 0) {
                try {
                    input = getServletContext().getResourceAsStream("/css/" + mandatorIdent + "/" + cssName);
                    uri = "/css/" + mandatorIdent + cssName;
                } catch (Exception e) {
                }
            }
        }

        // use css from default dir as fallback
        if (input == null) {
            input = getServletContext().getResourceAsStream("/css/default/" + cssName);
            uri = "/css/default" + cssName;
        }
        
        System.err.println("Forward to " + uri);
        // The forward hands the request back to the container, which serves the static file
        // itself.
        RequestDispatcher rd = getServletContext().getRequestDispatcher(uri);
        rd.forward(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }
    
    private String getCssName(HttpServletRequest request) {
        String contextPath = request.getContextPath();
        String servletName = request.getServletPath();
        String requestURI = request.getRequestURI();
        String servletPath = contextPath + servletName;
        
        String sRet = null;
        // Removes the servlet prefix: context "/app", servlet "/css" and URI "/app/css/main.css"
        // give "/main.css", keeping the leading slash.
        sRet = requestURI.substring(servletPath.length());
        
        return sRet;
    }

}
