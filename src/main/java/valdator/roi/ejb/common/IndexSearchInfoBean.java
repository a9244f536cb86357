package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Element 0 of a search result asked for with info: the number of hits the search engine found.
 */
public class IndexSearchInfoBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private long searchCount;

   public long getSearchCount() {
      return searchCount;
   }

   public void setSearchCount(long searchCount) {
      this.searchCount = searchCount;
   }
}
