package valdator.roi.ejb.interfaces.remote;

/**
 * The session bean of files; the content itself goes through ContentRemote.
 */
public interface FileObjectRemote extends GlobalObjectRemote {

}
