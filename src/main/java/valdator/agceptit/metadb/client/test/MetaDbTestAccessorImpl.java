package valdator.agceptit.metadb.client.test;

import valdator.agceptit.metadb.client.beans.DeploymentDescriptorBean;
import valdator.agceptit.metadb.client.beans.GetPropertyBean;
import valdator.agceptit.metadb.client.beans.ListPropertyBean;
import valdator.agceptit.metadb.client.beans.PropertyBundleBean;
import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.agceptit.metadb.client.interfaces.MetaDbAccessorInterface;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/**
 * Simple Implementation of the MetaDbProxyTest
 */
public class MetaDbTestAccessorImpl implements MetaDbAccessorInterface {
    /** The sessionId */
    public static long nextSessionId = 0;

    /** The hashtable of Properties */
    private Hashtable hashProperties = null;

    /** The root of the property-tree */
    private Hashtable treeRoots = null;

    /** The link's */
    private Hashtable linkedRoots = new Hashtable();

    /**
    * gives back an Entry or a Bundle as PropertyElementBean
    * @param identifier a identifier of the interesting property
    * @param mdbEnv a environment-specification
    * @return a PropertyElementBean
    * @throws MetaDbException exception generic method to handle all exceptions in a uniform way
    */
    public PropertyElementBean getElement(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
        // Every call throws UnsupportedOperationException, so PropertyElementBean lookups cannot
        // be served by this accessor.
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
    * returns an Entry to a specific property
    * @param identifier identifier of the interesting Property
    * @param mdbEnv environment aplha number
    * @return a PropertyEntryBean with the value to a specific property and metadata
    * @throws MetaDbException exception generic method to handle all exceptions in a uniform way
    */
    public GetPropertyBean getProperty(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
        // initialize Properties
        initProperties();
        // try to find the property to the given identifier
        MetaDbTestPropertyTree prop = findPropertyByPath(identifier.getPropertyKey());

        // Reached only when every path segment resolved.
        PropertyEntryBean pvb = new PropertyEntryBean();
        // Name
        pvb.setName(prop.getName());

        // setValue
        pvb.setValue(new String[] { prop.getValue() });

        // Path
        pvb.setKey(identifier.getPropertyKey());
        // MetaDb returns an entry only when it carries an id; the key is this entry's unique id
        pvb.setId(identifier.getPropertyKey());

        GetPropertyBean gpb = new GetPropertyBean();
        gpb.setEntry(pvb);
        return gpb;
    }

    /**
     * establishes a session to the metaDb-server
     * @param mdbEnv The SessionSpecificaton
     * @return the sessionId
     */
    public String connect(MetaDbEnvironment mdbEnv) throws MetaDbException {
        // Both parameters must be set; a missing userName or passWord fails with
        // NullPointerException rather than MetaDbException.
        String userName = (String) mdbEnv.getParameter("userName");
        String passWord = (String) mdbEnv.getParameter("passWord");
        // Only the fixed test credentials open a session; any other pair throws MetaDbException
        // with error code 4003.
        if (userName.equals("test.user") && passWord.equals("test.password")) {
            // Session ids are "MetaDbSession_" plus a counter, so with the counter untouched the
            // first connect yields "MetaDbSession_1".
            return "MetaDbSession_" + getNextSessionId();
        } else {
            throw new MetaDbException("Connection failed, userName or passWord wrong",
                "valdator.agceptit.metadb.remote.exception.AuthentificationFailed", 4003);
        }
    }

    /**
    * Getting the NextSessionId-Number
    */
    private synchronized static long getNextSessionId() {
        // Synchronized on the class because the counter is static and shared by every instance;
        // the increment alone is not atomic.
        nextSessionId = nextSessionId + 1;
        return nextSessionId;
    }

    /**
    * returns a list of PropertyElements for a specific PropertyBundle or Entry
    * @param identifier identifier of the interesting Property
    * @param mdbEnv environment aplha number
    * @return a list of PropertyElements for the given propertyIdentifier
    * @throws MetaDbException exception generic method to handle all exceptions in a uniform way
    */
    public ListPropertyBean listPropertyBundle(PropertyIdentifierBean identifier, MetaDbEnvironment mdbEnv) throws MetaDbException {
        // Stays null when the key names an Entry or an empty Bundle, so callers receive null
        // elements instead of an empty array.
        PropertyElementBean[] pebArr = null;
        // Initialize Properties
        initProperties();
        // try to find the property to the given identifier
        MetaDbTestPropertyTree prop = findPropertyByPath(identifier.getPropertyKey());
        if (prop.getIsBundle() == true) {
            ArrayList items = prop.getItems();
            if (items != null && items.size() > 0) {
                // Fill the Array with elements
                int len = items.size();
                // Child order follows the item order in the tree, which follows the key
                // enumeration of the resource bundle and is not guaranteed.
                pebArr = new PropertyElementBean[len];
                for (int i = 0; i < len; i++) {
                    MetaDbTestPropertyTree subTree = (MetaDbTestPropertyTree) items.get(i);
                    // Not Needed to filter out isEntry or isBundle
                    if (subTree.getIsBundle() == true) {
                        // setting is a Bundle
                        pebArr[i] = new PropertyBundleBean();
                        ((PropertyBundleBean) pebArr[i]).setName(subTree.getName());
                        ((PropertyBundleBean) pebArr[i]).setKey(identifier.getPropertyKey() + "/" + subTree.getName());
                    } else
                        // setting is an Entry
                    {
                        pebArr[i] = new PropertyEntryBean();
                        ((PropertyEntryBean) pebArr[i]).setName(subTree.getName());
                        ((PropertyEntryBean) pebArr[i]).setKey(identifier.getPropertyKey() + "/" + subTree.getName());
                        ((PropertyEntryBean) pebArr[i]).setValue(new String[] { subTree.getValue() });
                    }
                }
            }
        }

        ListPropertyBean lpb = new ListPropertyBean();
        lpb.setElements(pebArr);
        return lpb;
    }

    //-----------------------------private -Functions
    /**
     * Find a Property by Path ( Root tree )
     * @param key Key to search for
     * @return tree description with the specific path
     */
    private MetaDbTestPropertyTree findPropertyByPath(String key) {
        // Lookup keys use "/" as separator while the properties file uses "."; the file key
        // "test.a.b" is found as "test/a/b".
        StringTokenizer st = new StringTokenizer(key, "/");
        // The first segment selects the root; an empty key throws NoSuchElementException, and an
        // unknown root makes the walk below throw NullPointerException.
        String rootName = (String) st.nextElement();

        // find the root of the tree
        MetaDbTestPropertyTree root = (MetaDbTestPropertyTree) treeRoots.get(rootName);

        // a key of the root segment alone names the root itself
        MetaDbTestPropertyTree treeElement = root;
        // walk down the tree along the path
        while (st.hasMoreElements() == true) {
            String name = (String) st.nextElement();
            // Each segment must exist: a missing one gives null here, and the next step
            // dereferences it.
            treeElement = root.getItem(name);
            root = treeElement;
        }

        return treeElement;
    }

    /**
     * Initializing the specific Link (Name)
     */
    private void initLinked(String name) {
        // Scans all keys again for those whose first segment is "(name)" and builds linked root
        // "name" from them; e.g. "(common).x=1" gives a group "common" holding entry x.
        PropertyResourceBundle property = getPropertyBundle();
        Enumeration enumer = property.getKeys();
        while (enumer.hasMoreElements() == true) {
            String key = (String) enumer.nextElement();
            String value = property.getString(key);

            StringTokenizer st = new StringTokenizer(key, ".");
            String rootElement = (String) st.nextElement();

            MetaDbTestPropertyTree tTree = null;
            if (rootElement.startsWith("(" + name + ")") == true) {
                // Strips the surrounding parentheses: "(common)" becomes "common".
                String rootName = rootElement.substring(1, rootElement.length() - 1);
                if (linkedRoots.containsKey(rootName) == true) {
                    tTree = (MetaDbTestPropertyTree) linkedRoots.get(rootName);
                } else {
                    tTree = new MetaDbTestPropertyTree();
                    // Linked roots are groups, not bundles, and are kept only in linkedRoots, so
                    // findPropertyByPath cannot reach them directly.
                    tTree.setIsGroup(true);
                    tTree.setName(rootName);
                    linkedRoots.put(rootName, tTree);
                }

                // build the sutree
                buildTree(tTree, st, value);
            }
        }
    }

    /**
     * Initializing Properties only run Once.
     */
    private void initProperties() {
        // Built once per instance; later calls reuse the tree, so the properties are read only on
        // the first lookup.
        if (treeRoots == null) {
            treeRoots = new Hashtable();

            PropertyResourceBundle property = getPropertyBundle();
            Enumeration enumer = property.getKeys();
            while (enumer.hasMoreElements() == true) {
                String key = (String) enumer.nextElement();
                String value = property.getString(key);

                StringTokenizer st = new StringTokenizer(key, ".");
                String rootElement = (String) st.nextElement();

                MetaDbTestPropertyTree tTree = null;
                // Keys starting with "(" define linked subtrees and are skipped here; initLinked
                // builds them when a "[name]" segment refers to them.
                if (rootElement.startsWith("(") == false) {
                    if (treeRoots.containsKey(rootElement) == true) {
                        tTree = (MetaDbTestPropertyTree) treeRoots.get(rootElement);
                    } else {
                        tTree = new MetaDbTestPropertyTree();
                        // Top-level segments always become bundles.
                        tTree.setIsBundle(true);
                        tTree.setName(rootElement);
                        treeRoots.put(rootElement, tTree);
                    }

                    // build the sutree
                    buildTree(tTree, st, value);
                }
            }
        }
    }

    /**
     * Building the SubTree
     * @param tTree root from the beginning the rootTree
     * @param st Tokenized Token
     * @param value Property-Value
     */
    private void buildTree(MetaDbTestPropertyTree tTree, StringTokenizer st, String value) {
        // Each token descends into an existing child, splices in a linked subtree, or creates a
        // new node; e.g. "test.a.b=1" then "test.a.c=2" yields bundle a holding entries b=1 and
        // c=2.
        while (st.hasMoreElements() == true) {
            String key = (String) st.nextElement();

            MetaDbTestPropertyTree tTree1 = tTree.getItem(key);
            if (tTree1 != null) {
                tTree = tTree1;
            } else if (key.startsWith("[") == true) {
                String linkedName = key.substring(1, key.length() - 1);
                // link
                if (linkedRoots.containsKey(linkedName) == false) {
                    initLinked(linkedName);
                }
                MetaDbTestPropertyTree linkTree = (MetaDbTestPropertyTree) linkedRoots.get(linkedName);
                if (linkTree != null) {
                    ArrayList lItems = linkTree.getItems();
                    if (lItems != null) {
                        int len = lItems.size();
                        for (int i = 0; i < len; i++) {
                            tTree.addItem((MetaDbTestPropertyTree) lItems.get(i));
                        }
                    }
                }
                return;
            } else {
                // new Item
                MetaDbTestPropertyTree subTree = new MetaDbTestPropertyTree();
                subTree.setName(key);
                // Intermediate segments become bundles; only the last segment becomes an entry
                // carrying the value.
                if (st.hasMoreElements() == true) {
                    subTree.setIsBundle(true);
                } else {
                    subTree.setIsEntry(true);
                    subTree.setValue(value);
                }
                tTree.addItem(subTree);
                tTree = subTree;
            }
        }
    }

    /**
     * Getting the PropertyBundle ( PropertyBundle.getBundle(...) )
     */
    private PropertyResourceBundle getPropertyBundle() {
        // Loads TestMetaDb.properties from the classpath; a missing file throws
        // MissingResourceException, and the cast requires a properties-based bundle rather than a
        // class-based one.
        return (PropertyResourceBundle) PropertyResourceBundle.getBundle("valdator.agceptit.metadb.properties.TestMetaDb");
    }

    /**
     * returns a list of key defining those Properties modified since the connect-call
     * @param mdbEnv The SessionSpecificaton
     * @return a list of key defining those Properties modified since the connect-call
     * @throws MetaDbException
     */
    public String[] getPropertyChanges(MetaDbEnvironment mdbEnv) throws MetaDbException {
        return null;
    }

    /**
     * ping's the connection
     * @param mdbEnv The SessionSpecificaton
     * @return true if there exists a connection to a metaDb false otherwise
     * @throws MetaDbException
     */
    public boolean isConnected(MetaDbEnvironment mdbEnv) throws MetaDbException {
        return true;
    }

    /**
     * gibt den <code>DeploymentDescriptor</code> zurueck
     * @param serviceName der Dienstname
     * @param mdbEnv a environment-specification
     * @return den <code>DeploymentDescriptor</code> zurueck
     * @throws MetaDbException if an exception occurs
     */
    public DeploymentDescriptorBean getDeploymentDescriptor(String serviceName, MetaDbEnvironment mdbEnv) throws MetaDbException {
        return null;
    }
}
