package valdator.roi.ejb.common;

import valdator.roi.ejb.interfaces.home.RoiSequenceIdEntityHome;
import valdator.roi.ejb.interfaces.remote.RoiSequenceIdEntityRemote;

/**
 * The new ids of a logged-in server: ROI_SEQUENCE reserved in blocks, handed out one by one.
 */
public class SequenceIdController {

   private static final long BLOCK = 100;

   private static SequenceIdController instance;
   private static RoiSequenceIdEntityRemote sequence;
   private static long next;
   private static long end;

   public static synchronized SequenceIdController getInstance() throws Exception {
      if (instance == null) {
         RoiSequenceIdEntityHome home = (RoiSequenceIdEntityHome) EJBHomeHolder.getHome("ejb/RoiSequenceIdEntity");
         DbRoiSequencePrimaryKey pk = new DbRoiSequencePrimaryKey();
         pk.setSequnceIdentifier("ROI_SEQUENCE");
         sequence = home.findByPrimaryKey(pk);
         instance = new SequenceIdController();
      }
      return instance;
   }

   public static synchronized Long getSequenceId() throws Exception {
      if (next >= end) {
         next = sequence.getSequenceId(BLOCK).longValue();
         end = next + BLOCK;
      }
      return new Long(next++);
   }
}
