/*
 * Runs a script file from a folder through the ROI scripting engine and records the outcome next
 * to it. The session controller, under four names, and the file's first parent folder are bound
 * into the engine before the UTF-8 content is evaluated. Success removes an earlier error file;
 * failure writes the stack trace into ".<name>.parseError.txt" in the same folder.
 */
package valdator.roi.ejb.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.scripting.EngineContext;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ContentTaskJsConverter implements ContentTaskInterface
{

  @Override
  public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete) throws Exception
  {
    if (!(contentInterface instanceof GlobalObjectClientBean))
    {
      return;
    }
    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) contentInterface;
    
    FolderObjectClientBean folder = null;
    try
    {
      // A missing parent throws and is swallowed; the task then ends without running anything.
      folder = globalObject.getParents()[0];
    }
    catch (Exception ex)
    {
    }
    if (folder == null)
    {
      return;
    }
    String name = contentInterface.getName();
    String parseErrorName = "." + name + ".parseError.txt";

    EngineContext context = new EngineContext(false, sessionController);
    try
    {
      // Hier muss dann noch was für utils dazu gepackt werden 
      context.put("sessionController", sessionController);
      context.put("sc", sessionController);
      context.put("sessionControllerAdmin", sessionController);
      context.put("sca", sessionController);
      context.put("folder", folder);

      InputStreamReader reader = new InputStreamReader(contentInterface.getContentStream(), "UTF-8");
      context.eval(reader, name);
      // This is reached only when evaluation succeeded, so a stale error report from an earlier
      // run is removed.
      deleteFile(sessionController, parseErrorName, folder);
    }
    catch (Exception e)
    {
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));
      // If writing the error file fails, that exception leaves the method after the context is
      // released, and the deferred delete below is skipped.
      createFile(sessionController, parseErrorName, folder, sw.toString());
    }
    finally
    {
      context.release();
    }
    // The script file is scheduled for deletion whether evaluation succeeded or not.
    if (doDelete)
    {
      globalObject.deleteDeferred();
    }

  }

  private FileObjectClientBean createFile(SessionController sessionController, String name, FolderObjectClientBean folder, String content)
      throws Exception
  {
    // An existing error file is updated with the new text; otherwise a new one is created in the
    // folder.
    GlobalObjectClientBean existing = folder.getItem(name);
    FileObjectSessionFacade fso = new FileObjectSessionFacade(sessionController);
    if (existing != null)
    {
      fso.setGlobalObject(existing);
    }
    fso.setWithTransaction(true);
    fso.setDestinationFolder(folder);
    fso.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    fso.setContentStream(new StringUtils().stringToStream(content, "UTF-8"));
    if (existing == null)
    {
      return (FileObjectClientBean) fso.create();
    }
    else
    {
      return (FileObjectClientBean) fso.update();
    }
  }

  private void deleteFile(SessionController sessionController, String name, FolderObjectClientBean folder) throws Exception
  {
    GlobalObjectClientBean existing = folder.getItem(name);
    if (existing != null)
    {
      SuperObjectClientBeanDefinition def = existing.getDefinition(sessionController);
      // The folder is handed to the delete as the parent folder of the deleted object.
      def.setSystemOption("parentFolderOfDeleteObject", folder);
      existing.delete(def);
    }
  }

}
