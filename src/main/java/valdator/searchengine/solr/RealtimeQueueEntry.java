package valdator.searchengine.solr;

public class RealtimeQueueEntry {

    /**
     * Either id or uuid is used, not both
     */
    Long id;

    /**
     * Either id or uuid is used, not both
     */
    String uuid;

    boolean delete;

    /**
     * uuid wins when set; with both fields null this throws.
     */
    public String idString() {
        return uuid == null ? id.toString() : uuid;
    }

}
