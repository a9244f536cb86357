/*
 * Returns the objects on the session clipboard as JSON. After the session timeout check, the
 * "getObjects" command reads an optional limit and an optional comma-separated class-name filter
 * from the form. It then walks the clipboard container named "ClipBoard__HtmlListClipBoard_Paste"
 * and writes each accepted object with its id, class name, name and folder paths. The body is
 * always {"objects": [...]}, and the list is empty for any other command.
 */
package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.ajax.actionforms.ClipBoardQueryActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ClipBoardQueryAction extends Action
{
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      ActionForward actionForward = login.checkSessionTimeOut(mapping);
      if (actionForward == null)
      {
        ClipBoardQueryActionForm actionForm = (ClipBoardQueryActionForm) form;

        String command = actionForm.getCommand();

        JSONArray jsonObjects = new JSONArray();
        // A null command throws here; the exception is caught below, and the method returns null
        // with no body.
        if (command.equalsIgnoreCase("getObjects"))
        {
          // A value of -1 means unlimited, and it stays -1 when the limit is missing or not a
          // number.
          long limit = -1;
          try
          {
            limit = Long.parseLong(actionForm.getLimit());
          } catch (Exception e)
          {
          }

          Set classNameSet = new HashSet();
          // A missing class-name string fails on split and leaves the set empty, which means no
          // filtering. Entries are trimmed and lower-cased, so " Document " matches a class named
          // "document".
          try
          {
            String[] classNameArray = actionForm.getClassNames().split(",");
            for (int i = 0; i < classNameArray.length; i++)
            {
              classNameSet.add(classNameArray[i].trim().toLowerCase());
            }
          } catch (Exception e)
          {
          }

          getObjects(request, jsonObjects, classNameSet, limit);
        }

        JSONObject jsonResponse = new JSONObject();        
        jsonResponse.put("objects", jsonObjects);

        response.addHeader("Content-type", "application/json; charset=UTF-8");
        // The JSON is written straight to the response; actionForward is null at this point, so
        // Struts forwards nowhere afterwards.
        response.getOutputStream().write(jsonResponse.toString().getBytes("UTF-8"));
      }
      return actionForward;
    } catch (Exception e)
    {
      e.printStackTrace(System.err);
    }
    return null;
  }

  private void getObjects(HttpServletRequest request, JSONArray jsonObjects, Set classNameSet, long limit) throws Exception
  {
    ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, "ClipBoard__HtmlListClipBoard_Paste");
    ClipBoardItemBean clipBoardItemBean = null;

    // The loop runs until the container returns null.
    while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null)
    {
      GlobalObjectClientBean obj = clipBoardItemBean.getGlobalObject();

      if (classNameSet.size() > 0)
      {
        if (!classNameSet.contains(obj.getClassName().toLowerCase()))
        {
          continue;
        }
      }

      jsonObjects.add(getJSONObject(obj));

      // Only objects actually added are counted, so a limit of 3 stops after three. Because the
      // check follows the add, limits of 0 and 1 both stop after the first object.
      if (limit >= 0)
      {
        limit--;
        if (limit <= 0)
        {
          break;
        }
      }
    }
  }

  private JSONObject getJSONObject(GlobalObjectClientBean obj) throws Exception
  {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("id", obj.getId());
    jsonObject.put("className", obj.getClassName());
    jsonObject.put("name", obj.getName());

    JSONArray folderPaths = new JSONArray();
    // Each folder path of the object becomes one string in the JSON array.
    String[] folderPathArray = obj.getAllFolderPath();
    int len = folderPathArray.length;
    for (int i = 0; i < len; i++)
    {
      folderPaths.add(folderPathArray[i]);
    }

    jsonObject.put("folderPaths", folderPaths);

    return jsonObject;
  }

}
