/*
 * Keeps the result state of a preview operation in protected fields that subclasses fill and that
 * these getters expose to callers.
 */
package valdator.roi.preview;

import java.io.InputStream;

public abstract class PreviewBaseHelper implements PreviewInterface {
	
	protected InputStream returnStream=null;
	protected long returnSize=0;
	protected long returnCounter=0;
	protected int imageCount=0;
	protected int imageWidth=0;
	protected int imageHeight=0;
	/**
	 * Master dimensions start at -1, unlike the other sizes, which start at 0.
	 */
	protected int masterWidth=-1;
	protected int masterHeight=-1;

	public PreviewBaseHelper() {
		super();
	}
	
	public int getImageWidth()
	{
		return imageWidth;
	}
	
	public int getImageHeight()
	{
		return imageHeight;
	}
	
	public int getMasterWidth() {
		return masterWidth;
	}

	public int getMasterHeight() {
		return masterHeight;
	}

	public InputStream getReturnStream() {
		return returnStream;
	}
	
	public int getReturnImageCount() {
		return imageCount;
	}

	public long getReturnSize() {
		return returnSize;
	}

	public long getReturnCounter() {
		return returnCounter;
	}

}
