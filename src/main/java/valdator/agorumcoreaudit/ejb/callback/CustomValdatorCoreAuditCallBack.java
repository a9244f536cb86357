/*
 * Empty subclass that inherits every behavior of ValdatorCoreAuditCallBack unchanged.
 */
package valdator.agorumcoreaudit.ejb.callback;

public class CustomValdatorCoreAuditCallBack extends ValdatorCoreAuditCallBack
{

}
