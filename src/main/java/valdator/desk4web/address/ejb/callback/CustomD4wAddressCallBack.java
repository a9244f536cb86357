package valdator.desk4web.address.ejb.callback;

/**
 * Callback of the class D4WADDRESS (and of the addresses without a callback of their own); adds nothing to D4wAddressCallBack.
 */
public class CustomD4wAddressCallBack extends D4wAddressCallBack {
}
