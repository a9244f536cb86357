package valdator.desk4web.address.ejb.callback;

import valdator.roi.ejb.callback.FolderRelationObjectCallBack;

/**
 * Callback of the class D4WADDRESSFOLDERRELATION: the relations of address folders to their items are folder relations.
 */
public class CustomD4wAddressFolderRelationCallBack extends FolderRelationObjectCallBack {
}
