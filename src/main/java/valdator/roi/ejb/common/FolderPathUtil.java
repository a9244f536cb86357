package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Utility to retrive all folder paths of one object.
 */
public class FolderPathUtil {
    
    /**
     * Node of the tree containing all folders from the rootFolder to the target object
     */
    private static class PathNode {
        /**
         * Holds only the parents from which the root can be reached. Null marks the root node
         * itself, and build treats that null as the end of a route.
         */
        public List<PathNode> parentNodes;
        public Long id;
        public GlobalObjectClientBean obj;
        
        public PathNode(List<PathNode> parentNodes, Long id, GlobalObjectClientBean obj) {
            this.parentNodes = parentNodes;
            this.id = id;
            this.obj = obj;
        }
    }

    /**
     * Guard node for recursion
     */
    private static final PathNode blockNode = new PathNode(null, -1L, null); 

    /**
     * Recursion injection point 1: find id in path, stop at special cases
     * @param obj
     * @param rootId
     * @param cache
     * @return
     * @throws Exception
     */
    private static PathNode getPathNode(GlobalObjectClientBean obj, long rootId, GenericCache cache) throws Exception {
        // Builds the graph from obj up to the root, or returns null if no parent chain reaches
        // rootId. Nodes are memoised per id in the cache, and blockNode is stored for dead ends,
        // so an ancestor shared by several routes is expanded only once.
        Long id = obj.getId();
        PathNode result = (PathNode)cache.get(id);
        // Identity check against the sentinel: a cached blockNode means this id has already been
        // found to have no route to the root.
        if (result == blockNode) return null;
        else if (result != null) return result;
        else if (id.equals(rootId)) {
            // The root node is never cached and carries null parents; build relies on that null to
            // detect the end of a route.
            return new PathNode(null, id, obj);
        } else {
            // An object that is not the root and has no parents is a dead end and is recorded as
            // one.
            FolderObjectClientBean[] parents = obj.getParents();
            if (parents == null) {
                cache.put(id, blockNode);
                return null;
            } else {
                // marked as a dead end while its parents are expanded, so a cycle of parents ends
                cache.put(id, blockNode);
                List<PathNode> parentNodes = new ArrayList<PathNode>(parents.length);
                for (FolderObjectClientBean parent : parents) {
                    PathNode parentNode = getPathNode(parent, rootId, cache);
                    if (parentNode != null) {
                        parentNodes.add(parentNode);
                    }
                }
                // no parent leads to the root
                if (parentNodes.size() <= 0) {
                    cache.put(id, blockNode);
                    return null;
                }
                // The mark is replaced only after all parents are resolved, so the node holds
                // exactly the parents that reach the root.
                result = new PathNode(parentNodes, id, obj);
                cache.put(id, result);
                return result;
            }
        }
    }
    
    /**
     * ArrayList.reverse only exists for List in general
     * @param toReverse
     * @return
     */
    private static <T> ArrayList<T> reverse(ArrayList<T> toReverse) {
        // Returns a new list in reverse order and leaves the argument unchanged.
        int len = toReverse.size();
        ArrayList<T> result = new ArrayList<T>(len);
        for (int i = 0; i < len; i++) {
            result.add(toReverse.get(len - i - 1));
        }
        return result;
    }
    
    /**
     * Recursion injection point 2: recursion to all folders containing the target object 
     * @param pathNode
     * @param startId
     * @param saveThisPath
     * @param currentPath
     * @param handled
     * @param result
     * @throws Exception
     */
    private static void build(PathNode pathNode,
                              long startId, 
                              boolean saveThisPath,
                              ArrayList<GlobalObjectClientBean> currentPath, 
                              Set<Long> handled, 
                              Map<String, List<GlobalObjectClientBean>> result) throws Exception {
        // "no event" "loop event"
        if (pathNode == null || handled.contains(pathNode.id)) {
            // An id already on this route is skipped, so a cycle in the parent graph ends the
            // route without recording it.
            return;
        }
        // target event
        if (pathNode.id.equals(startId)) {
            // The walk runs from the target upward. Once the node with startId has been passed,
            // every root reached afterwards records a route, so only routes through startId are
            // kept. With startId equal to rootId, every route qualifies.
            saveThisPath = true;
        }
        currentPath.add(pathNode.obj);
        handled.add(pathNode.id);
        List<PathNode> parentNodes = pathNode.parentNodes;
        // root event
        if (parentNodes == null) {
            if (saveThisPath) {
                //add path to result
                currentPath = reverse(currentPath); //reverse
                // currentPath was collected target first. After reversing, it starts at the root,
                // and the root's name is left out of the key. Example: collected [T, B, A, root]
                // gives [root, A, B, T] and the key "/A/B/T". A target that is the root itself
                // gives "/".
                int len = currentPath.size();
                String path;
                if (len > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < len; i++) {
                        sb.append("/");
                        sb.append(currentPath.get(i).getName());
                    }
                    path = sb.toString();
                } else path = "/";
                // Two routes with the same name string share one key, and the later route replaces
                // the earlier one.
                result.put(path, currentPath);
            }
            return;
        }
        int len = parentNodes.size();
        for (int i = 0; i < len; i++) {
            ArrayList<GlobalObjectClientBean> clonedPath;
            Set<Long> clonedHandled;
            // Every parent branch except the last gets its own copy of the route and of the
            // visited set, because the recursion appends to both. The last branch reuses the
            // originals, since this frame no longer needs them. The route copy is shallow, so the
            // beans are shared.
            if (i < len - 1) {
                clonedPath = (ArrayList<GlobalObjectClientBean>)currentPath.clone();
                // The visited set is kept per route, so a folder reached through two sibling
                // branches is walked on both.
                clonedHandled = new HashSet<Long>(handled);
            } else {
                clonedPath = currentPath;
                clonedHandled = handled;
            }
            build(parentNodes.get(i), startId, saveThisPath, clonedPath, clonedHandled, result);
        }
    }
    
    /**
     * Retrieves all paths to the target object from the default root folder
     * @param obj
     * @return
     * @throws Exception
     */
    public static Map<String, List<GlobalObjectClientBean>> get(GlobalObjectClientBean obj) throws Exception {
        FolderObjectClientBean rootFolder = obj.getSessionController().getRootFolder();
        Long rootId = rootFolder.getId();
        return get(obj, rootId, rootId);
    }
    
    /**
     * Retrieve all paths to the target object from the default root folder
     * @param obj
     * @param startId
     * @return
     * @throws Exception
     */
    public static Map<String, List<GlobalObjectClientBean>> get(GlobalObjectClientBean obj, long startId) throws Exception {
        FolderObjectClientBean rootFolder = obj.getSessionController().getRootFolder();
        Long rootId = rootFolder.getId();
        return get(obj, startId, rootId);
    }
    
    /**
     * Retrieve all paths to the target object from the root folder
     * @param obj
     * @param startId
     * @param rootId
     * @return
     * @throws Exception
     */
    public static Map<String, List<GlobalObjectClientBean>> get(GlobalObjectClientBean obj, 
                                                                        long startId,
                                                                        long rootId) throws Exception {
        Map<String, List<GlobalObjectClientBean>> result = new HashMap<String, List<GlobalObjectClientBean>>();
        // index for path nodes (blockNodes equal identical recursions)
        GenericCache gc = GenericCache.getInstance(obj.getSessionController().getSessionId() + "_" + rootId + "_" + "GetFolderPathObjects",
                                                   100000, 1000, 500);
        // The search starts at the target with saveThisPath false and an empty route. If
        // getPathNode returns null, the result is an empty map.
        build(getPathNode(obj, rootId, gc), startId, false, new ArrayList<GlobalObjectClientBean>(), new HashSet<Long>(), result);
        return result;
    }
    
    /**
     * Vector.reverse does not exist
     * @param toReverse
     * @return
     */
    private static <T> Vector<T> reverse(Vector<T> toReverse) {
        // Same as the ArrayList variant, for Vector results.
        int len = toReverse.size();
        Vector<T> result = new Vector<T>(len);
        for (int i = 0; i < len; i++) {
            result.add(toReverse.get(len - i - 1));
        }
        return result;
    }
    
    /**
     * Legacy recursion build (Vector/Hashtable results)
     * @param pathNode
     * @param startId
     * @param saveThisPath
     * @param currentPath
     * @param handled
     * @param result
     * @throws Exception
     */
    private static void buildLegacy(PathNode pathNode,
            long startId, 
            boolean saveThisPath,
            Vector<GlobalObjectClientBean> currentPath, 
            Set<Long> handled, 
            Hashtable<String, Vector<GlobalObjectClientBean>> result) throws Exception {
        // "no event" "loop event"
        if (pathNode == null || handled.contains(pathNode.id)) {
            return;
        }
        // target event
        if (pathNode.id.equals(startId)) {
            // Same traversal as build, but producing Vector routes in a Hashtable; the route, key
            // and copying rules of build apply. The key is always set, so the Hashtable never
            // receives a null key.
            saveThisPath = true;
        }
        currentPath.add(pathNode.obj);
        handled.add(pathNode.id);
        List<PathNode> parentNodes = pathNode.parentNodes;
        // root event
        if (parentNodes == null) {
            if (saveThisPath) {
                //add path to result
                currentPath = reverse(currentPath); //reverse
                int len = currentPath.size();
                String path;
                if (len > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < len; i++) {
                        sb.append("/");
                        sb.append(currentPath.get(i).getName());
                    }
                    path = sb.toString();
                } else path = "/";
                result.put(path, currentPath);
            }
            return;
        }
        int len = parentNodes.size();
        for (int i = 0; i < len; i++) {
            Vector<GlobalObjectClientBean> clonedPath;
            Set<Long> clonedHandled;
            if (i < len - 1) {
                clonedPath = (Vector<GlobalObjectClientBean>)currentPath.clone();
                clonedHandled = new HashSet<Long>(handled);
            } else {
                clonedPath = currentPath;
                clonedHandled = handled;
            }
            buildLegacy(parentNodes.get(i), startId, saveThisPath, clonedPath, clonedHandled, result);
        }
    }
    
    /**
     * Legacy paths retrieval (Vector/Hashtable results)
     * @param obj
     * @param startId
     * @param rootId
     * @return
     * @throws Exception
     */
    public static Hashtable<String, Vector<GlobalObjectClientBean>> getLegacy(GlobalObjectClientBean obj, 
            long startId,
            long rootId) throws Exception {
        Hashtable<String, Vector<GlobalObjectClientBean>> result = new Hashtable<String, Vector<GlobalObjectClientBean>>();
        // index for path nodes (blockNodes equal identical recursions)
        GenericCache gc = GenericCache.getInstance(obj.getSessionController().getSessionId() + "_" + rootId + "_" + "GetFolderPathObjects", 
                                                    100000, 
                                                    10000, 
                                                    3000);
        // The cache name is the same as the one get uses for the same session and root, while the
        // size arguments differ.
        buildLegacy(getPathNode(obj, rootId, gc), startId, false, new Vector<GlobalObjectClientBean>(), new HashSet<Long>(), result);
        return result;
    }
}
