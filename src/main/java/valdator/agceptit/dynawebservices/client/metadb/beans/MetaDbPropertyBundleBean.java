package valdator.agceptit.dynawebservices.client.metadb.beans;

/**
 * A bundle of the MetaDb as a web service sends it.
 */
public class MetaDbPropertyBundleBean extends MetaDbPropertyElementBean
{
}
