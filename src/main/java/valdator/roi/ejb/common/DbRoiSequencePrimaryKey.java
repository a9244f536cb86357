package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Key of a sequence of SEQUENCE_T.
 */
public class DbRoiSequencePrimaryKey implements Serializable {

   private static final long serialVersionUID = 1L;

   private String sequnceIdentifier;

   public String getSequnceIdentifier() {
      return sequnceIdentifier;
   }

   public void setSequnceIdentifier(String sequnceIdentifier) {
      this.sequnceIdentifier = sequnceIdentifier;
   }

   public int hashCode() {
      return (sequnceIdentifier == null) ? 0 : sequnceIdentifier.hashCode();
   }

   public boolean equals(Object o) {
      return o instanceof DbRoiSequencePrimaryKey
            && String.valueOf(sequnceIdentifier).equals(String.valueOf(((DbRoiSequencePrimaryKey) o).sequnceIdentifier));
   }
}
