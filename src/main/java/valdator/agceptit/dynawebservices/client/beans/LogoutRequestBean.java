package valdator.agceptit.dynawebservices.client.beans;

/**
 * Request of StaticNgOsService.logout.
 */
public class LogoutRequestBean extends DynaGenericRequestBean
{
}
