package valdator.desk4web.wiki.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.io.Serializable;

/**
 * A wiki mount point: the folder a wiki's pages (and its .media folder) are kept in.
 */
public class D4wWikiMountPointClientBean extends FolderObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WWIKIMOUNTPOINT";
}
