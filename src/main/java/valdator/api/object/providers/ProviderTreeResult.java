/*
 * Holds a tree of provider output under root, together with meta data. Each node wraps one handler
 * with its node id, a leaf flag and child nodes.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.object.handlers.ObjectHandler;

import java.util.List;

public class ProviderTreeResult {
    public ProviderTreeResultNode root;
    public PropertyMap meta = new PropertyMap();

    public static class ProviderTreeResultNode {
        public ObjectHandler object;
        public String nodeId;
        public boolean leaf;

        public List<ProviderTreeResultNode> children;

        /**
         * The constructor leaves leaf false and children null until whoever builds the tree sets
         * them.
         */
        public ProviderTreeResultNode(ObjectHandler object, String nodeId) {
            this.object = object;
            this.nodeId = nodeId;
        }
    }
}
