package valdator.roi.ejb.interfaces.remote;

public interface GlobalObjectEntityRemote extends SuperObjectEntityRemote {

}
