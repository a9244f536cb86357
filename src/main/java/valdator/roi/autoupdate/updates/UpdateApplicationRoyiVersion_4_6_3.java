/*
 * Finds each time-phased action whose Class property is SetTimePhasedAction and adds two entries
 * to its Parameters folder. #Filter holds an array of two file-name patterns, and #FilterExclude
 * holds "true". Each entry is created through its own MetaDbPropertyEntryObjectSessionFacade with
 * a transaction. Any Throwable from these steps is printed to System.err and rethrown as a plain
 * Exception that carries its message.
 */
package valdator.roi.autoupdate.updates;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

public class UpdateApplicationRoyiVersion_4_6_3 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        try
        {
            MetaDb metaDb = sessionController.getMetaDbInstance();

            // Hole alle TimePhasedActions:
            String[] timePhasedActions = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/timephasedaction/control");
            if (timePhasedActions != null)
            {
                int len = timePhasedActions.length;
                for (int i = 0; i < len; i++)
                {
                    // Feststellen ob die TimePhased Action eine SetTimePhasedAction ist.
                    String[] clazz = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + timePhasedActions[i] + "/Class");
                    // The Class value must be non-null and hold exactly one element that equals
                    // the class name, ignoring case. An action with a missing Class property or
                    // more than one value is skipped.
                    if ((clazz != null) && (clazz.length == 1) && (clazz[0].equalsIgnoreCase("valdator.roi.timephasedaction.actions.SetTimePhasedAction")))
                    {
                        // Lege die Parameter #Filter und #FilterExclude an:
                        FolderObjectClientBean folder = null;
                        // A failed lookup of the Parameters folder is swallowed and leaves folder
                        // null. That action is then skipped, and the rest of the update goes on.
                        try
                        {
                            folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + timePhasedActions[i]
                                    + "/Parameters");
                        }
                        catch (Exception e)
                        {
                        }
                        if (folder != null)
                        {
                            System.out.println("Update TimePhasedAction '" + folder.getDisplayName() + "'");
                            MetaDbPropertyEntryObjectSessionFacade filterSF = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
                            filterSF.setWithTransaction(true);
                            filterSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "#Filter");
                            // In the Java literal the double backslash becomes \. in the pattern,
                            // so the dot is literal and the patterns match names that end in .doc
                            // or .xls.
                            filterSF.setAttribute("STRINGARRAYVALUE", new String[] { ".*\\.doc", ".*\\.xls" });
                            // The array entry uses data type 64, while the single string entries
                            // in these updates use 1.
                            filterSF.setAttribute("ENTRYDATATYPE", new Long(64L));
                            filterSF.setDestinationFolder(folder);
                            filterSF.create();
                            MetaDbPropertyEntryObjectSessionFacade excludeSF = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
                            excludeSF.setWithTransaction(true);
                            excludeSF.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "#FilterExclude");
                            excludeSF.setAttribute("STRINGVALUE", "true");
                            excludeSF.setAttribute("ENTRYDATATYPE", new Long(1L));
                            excludeSF.setDestinationFolder(folder);
                            // #FilterExclude is created after #Filter, so if this create throws,
                            // #Filter already exists for this action.
                            excludeSF.create();
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace(System.err);
            // Callers get only the original message; the stack trace appears only in the
            // System.err output above.
            throw new Exception(t.getMessage());
        }
    }
}
