package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of ClientExecute.getQuickSearch: the quick searches.
 */
public class GetQuickSearchResponseBean extends DynaGenericResponseBean {

  private QuickSearchItemBean[] quickSearchItems = null;

  public QuickSearchItemBean[] getQuickSearchItems() {
    return quickSearchItems;
  }

  public void setQuickSearchItems(QuickSearchItemBean[] quickSearchItems) {
    this.quickSearchItems = quickSearchItems;
  }
}
