package valdator.reporting.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Answer of printReport: only whether it failed (the error of DynaGenericResponseBean).
 */
public class PrintReportResponseBean extends DynaGenericResponseBean
{
}
