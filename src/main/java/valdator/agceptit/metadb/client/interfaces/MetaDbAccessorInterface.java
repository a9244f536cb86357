package valdator.agceptit.metadb.client.interfaces;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;

/**
 * Constant definitions for importants numbers and names used by MetaDb
 */
public interface MetaDbAccessorInterface {
    /** describes a listMode, which lists all elements (Bundles and Entries) of a bundle */
    public static final int LIST_MODE_ALL_ELEMENTS = 1;

    /** describes a listMode, which lists only Entries (leafes) of a bundle */
    public static final int LIST_MODE_ENTRIES_ELEMENTS = 2;

    /** describes a listMode, which lists all Bundles of a bundle */
    public static final int LIST_MODE_BUNDLES_ELEMENTS = 3;

    /**
     * gives back an Entry or a Bundle as PropertyElementBean
     * @param identifier a identifier of the interesting property
     * @param mdbEnv a environment-specification
     * @return a PropertyElementBean
     * @throws MetaDbException if an exception occurs
     */
    public PropertyElementBean getElement(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException;

    /**
     * returns an Entry to a specific property
     * @param identifier a identifier of the interesting property
     * @param mdbEnv a environment-specification
     * @return a GetPropertyBean with the Entry belonging to identifier
     * @throws MetaDbException if an exception occurs
     */
    public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException;

    /**
     * returns all child PropertyElementBean to an interesting Bundle
     * @param identifier a identifier of the interesting property
     * @param mdbEnv a environment-specification
     * @return all child's of a specific Property-bundle
     * @throws MetaDbException if an exception occurs
     */
    public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException;

    /**
     * establishes a session to the metaDb-server
     * @param mdbEnv a environment-specification
     * @return a session-identifier
     * @throws MetaDbException if an exception occurs
     */
    public String connect(MetaDbEnvironment mdbEnv) throws MetaDbException;

    /**
     * returns a list of key defining those Properties modified since the connect-call
     * @param mdbEnv a environment-specification
     * @return a list of key defining those Properties modified since the connect-call
     * @throws MetaDbException if an exception occurs
     */
    public String[] getPropertyChanges(MetaDbEnvironment mdbEnv) throws MetaDbException;

    /**
     * ping's the connection
     * @param mdbEnv a environment-specification
     * @return true if there exists a connection to a metaDb false otherwise
     * @throws MetaDbException if an exception occurs
     */
    public boolean isConnected(MetaDbEnvironment mdbEnv) throws MetaDbException;

    /**
     * gibt den <code>DeploymentDescriptor</code> zurueck
     * @param serviceName der Dienstname
     * @param mdbEnv a environment-specification
     * @return den <code>DeploymentDescriptor</code> zurueck
     * @throws MetaDbException if an exception occurs
     */
    public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment mdbEnv) throws MetaDbException;
}
