/*
 * Carries out phase 1 of index recreation. When RecreateIndexHelper holds phase 1 info naming a
 * search engine, it recreates the index over the DatabaseTools connection and reports progress to
 * stdout and the start log. It then replaces the phase 1 info with phase 2 info for the same
 * engine, which RecreateIndexPhase2 reads.
 */
package valdator.searchengine.autoupdate.recurring;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.autoupdate.common.RecreateIndexHelper;

/**
 * Recreates the search index if phase 1 recreation info exists and hands over to phase 2.
 * 
 */
public class RecreateIndexPhase1 implements UpdateModuleInterface
{

   /** {@inheritDoc} */
   @Override
   public void runUpdate(DatabaseTools databaseTools, String deployPath) throws Exception
   {
      String engine = RecreateIndexHelper.getRecreateInfo(1);
      if (engine != null)
      {
         ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
         String msg = "Found recreation info, recreating index with: " + engine;
         System.out.println(msg);
         startLog.writeDescToFile("Recreation of search index", msg);
         RecreateIndexHelper.recreateIndex(databaseTools.getConnection(), startLog);
         startLog.writeDescToFile("Recreation of search index", "Finished");
         // Removal and handover come after recreation, so if recreateIndex throws, the phase 1
         // info stays and no phase 2 info is created.
         RecreateIndexHelper.removeRecreateInfo(1);
         RecreateIndexHelper.createRecreateInfo(2, engine);
      }
   }

}
