package valdator.roi.ejb.interfaces.remote;

public interface InternalObjectEntityRemote extends SuperObjectEntityRemote {

}
