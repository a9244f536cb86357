package valdator.ngos.dynawebservices.client.beans.test;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the test provider TestAttachment.
 */
public class TestAttachmentResponseBean extends DynaGenericResponseBean
{
}
