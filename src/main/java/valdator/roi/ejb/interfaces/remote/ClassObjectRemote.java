package valdator.roi.ejb.interfaces.remote;

public interface ClassObjectRemote extends DataBaseObjectRemote {

}
