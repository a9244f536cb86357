/*
 * Finishes the index recreation handed over by phase 1. If phase 2 info names an engine, it marks
 * that engine as loaded in LuceneUtils, parses the engine's XML file and commits by restarting the
 * thread transaction. It then removes the info and flushes exported indexes through the default
 * index handler. Whether or not that info exists, it then resets IndexHelper and unlocks all
 * indexes.
 */
package valdator.searchengine.autoupdate.recurring;

import valdator.roi.autoupdate.common.RecreateIndexHelper;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.searchengine.common.LuceneUtils;

/**
 * Applies the settings of the search engine chosen in phase 1 and flushes the exported indexes;
 * always unlocks all indexes afterwards.
 * 
 */
public class RecreateIndexPhase2 implements UpdateApplicationModuleInterface
{

   /** {@inheritDoc} */
   @Override
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      String engine = RecreateIndexHelper.getRecreateInfo(2);
      if (engine != null)
      {
         LuceneUtils.searchEngine = engine;
         LuceneUtils.searchEngineLoaded = true;
         InstallUtil iu = new InstallUtil();


         // Prints the IndexHandler setting before and after each step, so the console output shows
         // when the new value takes effect.
         System.out.println("IndexHandler before XML: "
               + sessionController.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/textindexservice/control/IndexHandler"));
         // The file is chosen by engine name: an engine value abc loads abc.xml from the recurring
         // folder.
         iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/searchengine_application_version_recurring/" + engine + ".xml");
         System.out.println("IndexHandler after XML: "
               + sessionController.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/textindexservice/control/IndexHandler"));

         // Ending and beginning the thread's transaction commits the settings written by the XML
         // before IndexHelper is reset and a handler is obtained.
         RoiTransactionHandler rth = RoiTransactionHandler.getThreadTransaction();
         rth.end();
         rth.begin();

         System.out.println("IndexHandler after commit: "
               + sessionController.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/textindexservice/control/IndexHandler"));

         // The phase 2 info is removed only after the commit, so a failure before this point
         // leaves the info in place.
         RecreateIndexHelper.removeRecreateInfo(2);
         IndexHelper.reset();
         System.out.println("IndexHandler after reset: "
               + sessionController.getMetaDbInstance().getString("MAIN_MODULE_MANAGEMENT/textindexservice/control/IndexHandler"));

         // try-with-resources closes each handler after its single call.
         try (IndexHandlerInterface indexHelper = IndexHelper.getIndexHandlerDefault())
         {
            indexHelper.flushExportedIndexes(sessionController);
         }
      }
      // Runs even without phase 2 info, so each call unlocks all indexes.
      IndexHelper.reset();
      try (IndexHandlerInterface indexHelper = IndexHelper.getIndexHandlerDefault())
      {
         indexHelper.unlockAll(sessionController);
      }
   }

}
