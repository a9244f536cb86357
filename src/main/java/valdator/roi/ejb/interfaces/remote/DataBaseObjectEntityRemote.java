package valdator.roi.ejb.interfaces.remote;

public interface DataBaseObjectEntityRemote extends SuperObjectEntityRemote {

}
