/*
 * Image callback with no members, using CustomFileObjectCallBack's behaviour unchanged.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.roi.ejb.callback.CustomFileObjectCallBack;

public class D4wAddressImageCallBack extends CustomFileObjectCallBack {

}
