/*
 * Brings each file object's stored format into line with the format the session controller derives
 * from the object's name, and logs progress and every change to standard error. runUpdate ignores
 * the deploy path and hands the session controller to update_4_2_1. That method runs one joined
 * search and closes it, then walks the returned array and writes a new format only where the
 * comparison below selects it.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

public class UpdateApplicationRoyiVersion_4_2_1 implements UpdateApplicationModuleInterface
{

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        update_4_2_1(sessionController);
    }

    public void update_4_2_1(SessionController sessionController) throws Exception
    {
        // The search is bound, spans the global and file object classes and joins the two, so it
        // returns global beans; file objects are picked out of them below with instanceof.
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        sc.setClassname(new String[]
        { GlobalObjectClientBean.CLASS_NAME, FileObjectClientBean.CLASS_NAME });
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, FileObjectClientBean.CLASS_NAME, null);

        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        GlobalObjectClientBean[] goRet = sc.getItems();
        sc.closeSearch();
        if (goRet != null)
        {
            int len = goRet.length;
            System.err.println("Check " + len + " FileObjects");
            int changed = 0;
            for (int i = 0; i < len; i++)
            {
                // Prints a progress line at i = 0, 100, 200 and so on.
                if (i % 100 == 0)
                    System.err.println("Check FileObject Number : " + i);
                if (goRet[i] != null && goRet[i] instanceof FileObjectClientBean)
                {
                    FileObjectClientBean fileObject = (FileObjectClientBean) goRet[i];
                    FormatObjectClientBean format = fileObject.getFormat();
                    FormatObjectClientBean thisFormat = sessionController.getFormatByFileName(fileObject.getName());
                    // The format is replaced when none is stored, or when both exist with
                    // different ids, for example stored id 5 against derived id 7. A stored format
                    // is kept when none can be derived from the name. When neither exists, null is
                    // written and still counted as a change.
                    if (format == null || (thisFormat != null && format.getId().longValue() != thisFormat.getId().longValue()))
                    {
                        fileObject.setFormat(thisFormat);
                        changed++;
                        System.err.println("change Format from ObjectName : " + fileObject.getName() + " (From: "
                            + (format == null ? "null" : format.getMimeType()) 
                            + " to:" + (thisFormat == null ? "null" : thisFormat.getMimeType()) + ")");
                    }
                }
            }
            System.err.println("Has changed " + changed + " from " + len + " FileObjects");
        }
        else
        {
            System.err.println("no FileObjects found");
        }
    }

}
