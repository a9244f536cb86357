/*
 * Saves a cached report as files in the repository, using the SaveFolder, OutputFormats and
 * FileNameMask entries passed to init. save2 first looks up the destination folder by id, then by
 * path, and creates the path if neither lookup succeeds. It then renders the report once for each
 * comma-separated output format into a file named from the mask, updating a file of the same name
 * or creating a new one. All of this runs inside one RoiTransactionHandler transaction, which is
 * ended on success and aborted on any throwable.
 */
package valdator.reporting.common;

import valdator.commons.string.StringUtils;
import valdator.reporting.beans.ReportViewerBean;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultSaveHandler implements SaveHandlerInterface
{

    /**
     * Holds the configuration from init; save2 reads it, so init must run first.
     */
    private Hashtable parameters = null;

    @Override
    public void save(SessionController sessionController, String ticketNumber) throws Exception
    {
        save2(sessionController, ticketNumber);
    }

    public GlobalObjectClientBean save2(SessionController sessionController, String ticketNumber)
                    throws Exception
    {
        RoiTransactionHandler rth= new RoiTransactionHandler();

        // Holds the file written last, so with several formats the one for the final format is
        // returned.
        GlobalObjectClientBean returnObject = null;

        try
        {
            rth.begin();
            String saveFolder= (String)parameters.get("SaveFolder");
            FolderObjectClientBean destFolder= null;

            // A SaveFolder value that is not a number fails here silently and falls through to the
            // path lookup.
            try
            {
                Long folderId= new Long(saveFolder);
                destFolder= (FolderObjectClientBean) sessionController.getGlobalObjectById(folderId);
            }
            catch (Exception e)
            {
            }
            if (destFolder == null)
            {
                try
                {
                    destFolder= (FolderObjectClientBean) sessionController.findGlobalObjectByPath(saveFolder);
                }
                catch (Exception e)
                {
                }
            }
            if (destFolder == null)
            {
                
                RoiFileSystem rfs = new RoiFileSystem(sessionController);
                // Last resort: creates every missing folder along the path.
                destFolder=rfs.createFullpath(saveFolder);
            }
            
            if (destFolder != null)
            {

                ReportViewerBean viewerBean= ReportUtils.getViewerBean(ticketNumber);
                String outputFormats= (String)parameters.get("OutputFormats");
                String fileNameMask= (String)parameters.get("FileNameMask");

                JRHashDataSource ds= (JRHashDataSource)viewerBean.getEditDataSource();
                Map reportParams= viewerBean.getParameters();
                StringUtils su= new StringUtils();
                // $F{...} tokens are filled from the first data record and $P{...} tokens from the
                // report parameters, and only when the data source has at least one record; names
                // with no matching key stay in the mask.
                if (ds.getDataList().size() > 0)
                {
                    fileNameMask= replace(fileNameMask, "\\$F\\{", "\\}", ds.getHash(0));
                    fileNameMask= replace(fileNameMask, "\\$P\\{", "\\}", reportParams);
                }

                // Example: mask "Inv_$F{ID}.$V{Extension}" with ID "42" and formats "pdf,rtf"
                // gives the files "Inv_42.pdf" and "Inv_42.rtf".
                StringTokenizer st= new StringTokenizer(outputFormats, ",");
                while (st.hasMoreElements())
                {
                    String extension= (String)st.nextElement();
                    String fileName= fileNameMask.replaceAll("\\$V\\{Extension\\}", extension);
                    
                    FileObjectClientBean old= (FileObjectClientBean) destFolder.getItem(fileName);
                    FileObjectSessionFacade foSF = new FileObjectSessionFacade(sessionController);
                    foSF.setWithTransaction(true);
                    // Passing the existing file object makes the facade update it below instead of
                    // creating a second file.
                    if (old!=null)
                    {
                        foSF.setGlobalObject(old);
                    }
                    foSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
                    foSF.setDestinationFolder(destFolder);
                    if (old != null)
                    {
                        old = (FileObjectClientBean) foSF.update();
                    }                    
                    else
                    {
                                        
                        old = (FileObjectClientBean) foSF.create();
                    }
                    returnObject = old;
                    // The report is rendered straight into the file's content stream in the
                    // current format.
                    OutputStream os = old.getContentOutputStream();
                    ProcessReport processReport= new ProcessReport(sessionController);
                    processReport.process(viewerBean.getReportName(), viewerBean.getParameters(), extension,os, false);

                }
            }
            else
            {
                System.err.println("Folder not found: " + saveFolder);
            }
            rth.end();
            // Clearing the handler tells the finally block that the transaction ended normally; if
            // anything threw before this point, the handler is still set and gets aborted.
            rth = null;
        }
        catch (Throwable t)
        {
            t.printStackTrace(System.err);
            // Exceptions and Errors are rethrown unchanged; any other Throwable is wrapped in an
            // Exception.
            if (t instanceof Exception)
            {
                throw (Exception) t;
            }
            if (t instanceof Error)
            {
                throw (Error) t;
            }
            throw new Exception(t);
        }
        finally
        {
            if (rth != null)
            {
                rth.abort();
            }
        }

        return returnObject;

    }

    @Override
    public void init(Hashtable parameters) throws Exception
    {
        this.parameters= parameters;
    }

    /**
     * Finds each name between startS and endS, matched case-insensitively and non-greedily, and
     * replaces that token with the map's value when the key exists. Both delimiters are regular
     * expressions, so callers pass them escaped.
     */
    private String replace(String s, String startS, String endS, Map params)
                    throws Exception
    {
        String sRet= s;
        final int options= Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
        Pattern pattern= Pattern.compile(startS + "(.+?)" + endS, options);
        Matcher myMatcher= pattern.matcher(s);
        while (myMatcher.find())
        {
            String founder= myMatcher.group(1);
            if (params.containsKey(founder))
            {
                String value= (String)params.get(founder);
                sRet= sRet.replaceAll(startS + founder + endS, value);
            }
        }
        return sRet;
    }
}
