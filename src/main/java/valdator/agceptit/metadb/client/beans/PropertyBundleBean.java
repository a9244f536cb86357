package valdator.agceptit.metadb.client.beans;

/**
 * A bundle of the MetaDb: holds entries and other bundles.
 */
public class PropertyBundleBean extends PropertyElementBean
{
}
