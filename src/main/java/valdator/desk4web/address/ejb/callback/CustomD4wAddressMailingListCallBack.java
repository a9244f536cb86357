package valdator.desk4web.address.ejb.callback;

/**
 * Callback of the class D4WADDRESSMAILINGLIST; adds nothing to D4wAddressMailingListCallBack.
 */
public class CustomD4wAddressMailingListCallBack extends D4wAddressMailingListCallBack {
}
