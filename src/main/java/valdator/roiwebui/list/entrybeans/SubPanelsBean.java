/*
 * Tile name of a sub panel; addSubPanelsRight uses it to skip duplicates.
 */
package valdator.roiwebui.list.entrybeans;

public class SubPanelsBean
{
	private String tileName;

	public String getTileName()
	{
		return this.tileName;
	}

	public void setTileName(String tileName)
	{
		this.tileName = tileName;
	}
}
