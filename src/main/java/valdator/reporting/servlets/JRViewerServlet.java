/*
 * Serves a report over HTTP: the output type and a lookup key come from request parameters,
 * ReportUtils supplies the viewer bean that holds the report name and parameters, and
 * ProcessReport renders it with the session controller of the logged-in user. The output is first
 * written to a temporary file so that Content-Length can be set before the body is streamed back.
 * doPost delegates to doGet, so both HTTP methods behave the same, and any failure is answered
 * with 400 Bad Request.
 */
package valdator.reporting.servlets;

import valdator.commons.utils.TempFile;
import valdator.reporting.beans.ReportViewerBean;
import valdator.reporting.common.ReportUtils;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request reports from ROI by HTTP access.
 */
public class JRViewerServlet extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                                                                               throws ServletException, IOException {
        try {
            WebSessionHelper.getSession(request);
            String type = request.getParameter("type");
            String ticketNumber = request.getParameter("reportTicket");
            ReportViewerBean viewBean = ReportUtils.getViewerBean(ticketNumber);
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            SessionController sessionController = login.getSessionController();

            ProcessReport processReport = new ProcessReport(sessionController);
            // Process the report with the params given with the bean.
            boolean forEditing = false;
            // Only "html" turns on editing mode. A missing type parameter throws
            // NullPointerException here, which the outer catch turns into a 400 response.
            if (type.equals("html")) {
                forEditing = true;
            }
            // The 60L literal makes the product a long; its value is 600000.
            File tmpFile = TempFile.createTempFile(60L * 1000 * 10);
            FileOutputStream fos = null;
            ServletOutputStream stream = null;
            FileInputStream fis = null;
            try {
                fos = new FileOutputStream(tmpFile);
                processReport.process(viewBean.getReportName(),
                                      viewBean.getParameters(), type, fos,
                                      forEditing);
                // The stream is closed before the file length is read, so the length covers all
                // written output. A failure while closing is ignored.
                try {
                    fos.close();
                } catch (Exception e) {
                    // ignore
                }
                fos = null;
                // The header is set from the finished temporary file, before any body bytes are
                // written.
                response.setHeader("Content-Length", "" + tmpFile.length());
                String contentType = "";
                String fileName = "";
                // Types other than html, pdf and rtf leave the content type unset and send the
                // header "inline; filename=" with an empty name.
                if (type.equals("html")) {
                    contentType = "text/html";
                    fileName = "report.html";
                } else if (type.equals("pdf")) {
                    contentType = "application/pdf";
                    fileName = "report.pdf";
                } else if (type.equals("rtf")) {
                    contentType = "application/rtf";
                    fileName = "report.rtf";
                }
                if (contentType.length() > 0) {
                    response.setContentType(contentType);
                }

                response.setDateHeader("Last-Modified",
                                       System.currentTimeMillis());
                // The single-argument URLEncoder.encode uses the platform default encoding; these
                // ASCII file names pass through unchanged.
                response.setHeader("Content-Disposition", "inline; filename="
                                                          + URLEncoder
                                                                      .encode(fileName));

                stream = response.getOutputStream();
                byte[] buffer = new byte[10240];
                int read;
                fis = new FileInputStream(tmpFile);
                // Copies the file in 10 KB chunks until read returns -1 at end of file.
                while ((read = fis.read(buffer)) >= 0) {
                    stream.write(buffer, 0, read);
                }
                fis.close();
                fis = null;
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (fis != null) {
                    fis.close();
                }
                // Runs after both success and failure, so the temporary report file does not stay
                // behind on disk.
                tmpFile.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace(System.err);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
                                                                                throws ServletException, IOException {
        doGet(request, response);
    }
}
