package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.conditionhandler.ComparatorInterface;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class ConditionHelper
{
  public static boolean checkCondition(ArrayList conditions, GlobalObjectClientBean globalObject, FolderObjectClientBean folderObject) throws Exception
  {
    return checkCondition(conditions,globalObject,folderObject,null);
  }
  /**
   * Ueberprueft die uebergebenen Conditions. Liefert true zurueck,
   * wenn keine Conditions angegeben oder alle erfuellt sind.
   * 
   * @param conditions
   * @param globalObject
   * @param folderObject
   * @param request
   * @return true, wenn die Conditions erfuellt sind
   * @exception Exception
   */
  public static boolean checkCondition(ArrayList conditions, GlobalObjectClientBean globalObject, FolderObjectClientBean folderObject, HttpServletRequest request) throws Exception
  {
    boolean isValid = true;
    if (conditions != null && conditions.size() > 0)
    {
      int len = conditions.size();
      isValid = false; // wer eine Condition definiert, will, dass sie fliegt/funktioniert
      for (int i=0;i<len;i++)
      {
        ConditionBean conditionBean = (ConditionBean)conditions.get(i);
        if (conditionBean != null)
        {
          String conditionHandler = conditionBean.getConditionHandler();
          Class conditionHandlerClass = Class.forName(conditionHandler);
          ComparatorInterface comparator = (ComparatorInterface)conditionHandlerClass.newInstance();
          isValid = comparator.compare(globalObject, folderObject, conditionBean, request);
          
          if (!isValid)
            return isValid;
        }
      }
    }
    return isValid;
  }
}
