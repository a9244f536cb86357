/*
 * Queues for re-indexing the objects whose index entries match the entity forms of &, < or >,
 * without rebuilding the whole index. runUpdate returns at once when the index handler supports
 * advanced search. Otherwise it runs one index search, then inserts each hit's id into
 * totextindex2 unless a row with that ID already exists, using one connection for all statements.
 * Progress goes to the start log under a fixed heading through log.
 */
package valdator.searchengine.autoupdate;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.searchengine.IndexHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.lucene.index.IndexNotFoundException;

/**
 * Easy way to reindex all affected objects, without doing a complete index recreation.
 * 
 */
public class UpdateApplicationSearchEngineVersion_1_0_3 implements UpdateApplicationModuleInterface
{
   private final ValdatorCoreStartDescLogger logger = new ValdatorCoreStartDescLogger();

   @SuppressWarnings("unused")
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      if (IndexHelper.getIndexHandler().supportsAdvancedSearch())
      {
         // search engines with advanced search need no fix, we are done here
         return;
      }

      this.log("Searching for affected objects");
      List<String> ids = null;
      try
      {
         // Integer.MAX_VALUE lifts the hit limit, so every matching object is returned.
         ids = sessionController.indexSearch("&amp; OR &lt; OR &gt;", Integer.MAX_VALUE);
      }
      catch (RoiException re)
      {
         // A missing index ends the update quietly; any other RoiException also leaves ids null,
         // so the check below ends it as well.
         Throwable t = re.getNestedException();
         if (t instanceof IndexNotFoundException)
            return;
      }

      if (ids == null)
         return;

      int current = 0;
      int total = ids.size();
      // queue the affected objects in the totextindex2 table
      try (Connection connection = new ConnectionUtils().getConnection())
      {
         for (String sId : ids)
         {
            // Logs once per 100 queued ids, counting from one: current 0 shows 1/total and current
            // 100 shows 101/total.
            if (current % 100 == 0)
            {
               this.log("Adding affected objects to index queue: " + (current + 1) + "/" + total);
            }
            // A non-numeric id throws NumberFormatException and stops the loop.
            long id = Long.parseLong(sId);
            // Skips an id already present in totextindex2, so a repeated run adds no duplicate
            // rows; a skipped id does not advance current.
            try (PreparedStatement ps = connection.prepareStatement("select * from totextindex2 where ID = ?"))
            {
               ps.setLong(1, id);
               try (ResultSet rs = ps.executeQuery())
               {
                  if (rs.next())
                     continue;
               }
            }

            try (PreparedStatement ps = connection.prepareStatement("insert into totextindex2 (ID) values (?)"))
            {
               ps.setLong(1, id);
               ps.execute();
            }
            current++;
         }
      }

      this.log("Done");
   }

   private void log(String message)
   {
      this.logger.writeDescToFile("Fixing indexing for &, < and >", message);
   }
}
