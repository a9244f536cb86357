/*
 * Parses RegisterTimephasedActionCronjob.xml first and then lists every time-phased action under
 * MAIN_MODULE_MANAGEMENT/timephasedaction/control. It adds a RunOnEvents entry set to "false" in
 * each action's folder. It then writes the comma-joined action names into the ParameterValues
 * entry of the DefaultTimePhasedActionCron cron job. The XML step runs outside the try block, so
 * its exceptions pass through unchanged. Any Throwable from the later steps is printed and
 * rethrown as a plain Exception.
 */
package valdator.roi.autoupdate.updates;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

public class UpdateApplicationRoyiVersion_4_6_1 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_6_1/" + "RegisterTimephasedActionCronjob.xml");
        try
        {
            MetaDb metaDb = sessionController.getMetaDbInstance();

            // Hole alle TimePhasedActions:
            String[] timePhasedActions = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/timephasedaction/control");
            if (timePhasedActions != null)
            {
                int len = timePhasedActions.length;
                String taList = "";
                // colon starts empty and becomes "," after the first name, so the actions A, B and
                // C give "A,B,C" with no leading or trailing comma.
                String colon = "";
                for (int i = 0; i < len; i++)
                {
                    taList += colon + timePhasedActions[i];
                    colon = ",";
                    // Erzeuge RunOnEvents Eigenschaft im Folder der TimePhasedAction:
                    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/timephasedaction/control/" + timePhasedActions[i]);
                    // An action whose folder lookup returns null still goes into taList but gets
                    // no RunOnEvents entry.
                    if (folder != null)
                    {
                        // A new facade with its own transaction is built for each folder, so each
                        // RunOnEvents entry is created on its own.
                        MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
                        entryFacade.setWithTransaction(true);
                        entryFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "RunOnEvents");
                        entryFacade.setAttribute("STRINGVALUE", "false");
                        entryFacade.setAttribute("ENTRYDATATYPE", new Long(1L));
                        entryFacade.setDestinationFolder(folder);
                        entryFacade.create();
                    }
                }
                // Aktualisiere ParameterValue einer vorhandenen DefaultTimePhasedActionCron:
                MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) (Object) sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/cronjob/control"
                        + "/[ TimePhasedAction ]" + "/" + "DefaultTimePhasedActionCron" + "/" + "ParameterValues");
                // The cron entry is written only when the action list is non-null; an empty list
                // writes an empty string. The entry must exist, because there is no null check.
                entry.setStringValue(taList);
                entry.setEntryDataType(1L);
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
