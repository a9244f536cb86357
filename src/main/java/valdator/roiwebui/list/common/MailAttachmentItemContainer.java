package valdator.roiwebui.list.common;

/**
 * An attachment of a mail.
 */
public class MailAttachmentItemContainer extends BaseOpenItemContainer
{

	public MailAttachmentItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "MailAttachment");
	}
}
