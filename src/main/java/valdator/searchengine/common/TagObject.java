/*
 * Mutable holder for a tag value with storage flag, data type and array marker; clear restores the
 * constructor defaults so one instance can be reused.
 */
package valdator.searchengine.common;

public class TagObject
{
	public Object value;
	public boolean storeContent;
	public String dataType;
	public boolean array;

	public TagObject()
	{	
		storeContent = true;
		dataType = null;
		array = false;
	}
	
	public void clear()
	{
		value = null;
		storeContent = true;
		dataType = null;
		array = false;
	}
	
	public boolean isEmpty()
	{
		// Empty means null or the empty string; any other object counts as filled.
		if( this.value == null )
			return true;
		
		if( this.value instanceof String )
		{
			String s = (String) this.value;
			return s.equals("");
		}
		
		return false;
	}	
	
	public void trim()
	{
		if( this.value != null && this.value instanceof String )
		{
			String s = (String) this.value;
			this.value = s.trim();
		}		
	}
}
