package valdator.roi.ejb.interfaces.remote;

public interface ClassObjectEntityRemote extends SuperObjectEntityRemote {

}
