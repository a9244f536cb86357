/*
 * Empty subclass that inherits every D4wAddressImageRelationCallBack hook unchanged.
 */
package valdator.desk4web.address.ejb.callback;

public class CustomD4wAddressImageRelationCallBack extends D4wAddressImageRelationCallBack {
}
