package valdator.roiwebui.pagecontrol.beans;

/**
 * A StyleSheetController entry: a named style sheet's text.
 */
public class StyleSheetControlBean
{
	private String name = null;
	private StringBuffer styleSheet = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public StringBuffer getStyleSheet()
	{
		return styleSheet;
	}

	public void setStyleSheet(StringBuffer styleSheet)
	{
		this.styleSheet = styleSheet;
	}
}
