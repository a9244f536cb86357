package valdator.roiwebui.pagecontrol.beans;

/**
 * An OpenDocumentByFileExtensionController entry: the ParameterController entry that opens
 * documents with the extension.
 */
public class OpenDocumentByFileExtensionControlBean
{
	private String extension = null;
	private String parameterIdentifier = null;

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getParameterIdentifier()
	{
		return parameterIdentifier;
	}

	public void setParameterIdentifier(String parameterIdentifier)
	{
		this.parameterIdentifier = parameterIdentifier;
	}
}
