package valdator.roi.ejb.interfaces.remote;

/**
 * The session bean of internal objects (formats, relations, entries ...).
 */
public interface InternalObjectRemote extends SuperObjectRemote {

}
