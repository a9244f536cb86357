package valdator.desk4web.address.ejb.callback;

import valdator.roi.ejb.callback.CustomRelationObjectCallBack;

/**
 * Callback of the class D4WADDRESSMAILINGLISTRELATION: the relations of mailing lists to their members are plain relations.
 */
public class CustomD4wAddressMailingListRelationCallBack extends CustomRelationObjectCallBack {
}
