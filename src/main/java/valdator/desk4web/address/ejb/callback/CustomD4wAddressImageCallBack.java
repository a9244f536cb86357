/*
 * Empty subclass that inherits every D4wAddressImageCallBack hook unchanged.
 */
package valdator.desk4web.address.ejb.callback;

public class CustomD4wAddressImageCallBack extends D4wAddressImageCallBack {
}
