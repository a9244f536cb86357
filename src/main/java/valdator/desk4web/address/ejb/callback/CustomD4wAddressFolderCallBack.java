package valdator.desk4web.address.ejb.callback;

/**
 * Callback of the class D4WADDRESSFOLDER: an address folder is handled like an address.
 */
public class CustomD4wAddressFolderCallBack extends D4wAddressCallBack {
}
