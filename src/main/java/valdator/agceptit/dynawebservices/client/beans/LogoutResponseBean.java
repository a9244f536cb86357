package valdator.agceptit.dynawebservices.client.beans;

/**
 * Response of StaticNgOsService.logout.
 */
public class LogoutResponseBean extends DynaGenericResponseBean
{
}
