/*
 * Holds the options of a preview request as plain bean fields: width, height, longest-side size, a
 * page number and two flags. Unset dimensions stay at -1 and the page stays at 1, so an omitted
 * dimension can be told apart from any real positive value.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PreviewRequest")
public class PreviewRequest extends BaseRequest {

	/**
	 * -1 marks the value as not given; height and size use the same sentinel.
	 */
	@ApiDocParam(desc = "width of new preview, default is width of master image", required = false)
	private int width = -1;
	
	@ApiDocParam(desc = "height of new preview, default is width of master image", required = false)
	private int height = -1;
	
	@ApiDocParam(desc = "page of the to be created preview, default page 1", required = false)
	private int page = 1;
	
	@ApiDocParam(desc = "true:new created preview will be persisted<br />false (default)", required = false)
	private boolean cached;
	
	@ApiDocParam(desc = "size of the longest side\tdefault is size of master image, default size of master image", required = false)
	private int size = -1;

	@ApiDocParam(desc = "true: create a preview if not exist<br />false (default): only existing previews", required = false)
	private boolean onlycreated;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
	
	/**
	 * These accessors are named get/setOnlyCreated while the field is onlycreated. The flag
	 * defaults to false.
	 */
	public boolean getOnlyCreated() {
		return this.onlycreated;
	}
	
	public void setOnlyCreated(boolean create) {
		this.onlycreated = create;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
