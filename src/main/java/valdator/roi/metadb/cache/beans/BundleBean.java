package valdator.roi.metadb.cache.beans;

/**
 * A MetaDb bundle as the cache hands it out.
 */
public class BundleBean extends NodeBean {
}
