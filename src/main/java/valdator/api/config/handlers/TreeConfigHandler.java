/*
 * Loads and saves configuration trees with optimistic conflict detection. The public load and save
 * run on a prototype that makes a per-call instance through newInstance and closes it with
 * try-with-resources. Subclasses supply loadNode, saveNode, close and newInstance. Every node with
 * an id gets meta.tag, a CRC32 of its sorted map form. Save first compares the client's tags with
 * tags computed from the stored tree, then writes, then reloads the tree and returns the new tags
 * as updates.
 */
package valdator.api.config.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.session.ApiSession;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/** <p>Handler for management of configuration nodes organized as trees.</p>
 *
 */
public class TreeConfigHandler extends BaseConfigHandler implements AutoCloseable {
   /**
    * These fields are left null by the no-argument constructor, which serves as the prototype
    * whose load and save build real instances through newInstance.
    */
   protected final ApiSession session;
   protected final SessionController sessionController;
   protected final PropertyMap parameters;
   /**
    * True for instances created by load, false for those created by save.
    */
   protected final boolean readOnly;

   /**
    * Node in memory, converted to and from PropertyMap. A null children list marks a leaf, while
    * an empty list is a branch with no children.
    */
   protected static class Node {
      private String type;
      private String id;
      private String text;
      private boolean sparse;
      private PropertyMap data;
      private PropertyMap meta;
      private List<Node> children;

      /**
       * The leaf flag decides between null children and an empty mutable list.
       */
      public Node(String type, String id, String text, PropertyMap data, boolean leaf) {
         this.type = type;
         this.id = id;
         this.text = text;
         this.data = data;
         if (!leaf) {
            this.children = new ArrayList<Node>();
         }
      }

      public Node(String type, String id, String text, PropertyMap data, List<Node> children) {
         this.type = type;
         this.id = id;
         this.text = text;
         this.data = data;
         this.children = children;
      }

      /**
       * Builds the subtree recursively from request data. A leaf is recognised only by a missing
       * children array, since no leaf key is read.
       */
      public Node(PropertyMap nodeData) {
         type = nodeData.getString("type");
         id = nodeData.getString("id");
         text = nodeData.getString("text");
         sparse = nodeData.getBoolean("sparse", false);
         data = nodeData.getMap("data");
         meta = nodeData.getMap("meta");
         PropertyArray childrenArr = nodeData.getArray("children");
         if (childrenArr != null) {
            children = new ArrayList<Node>(childrenArr.size());
            for (Property child : childrenArr) {
               children.add(new Node(child.getMap()));
            }
         }
      }

      /**
       * Writes children as an array, or leaf=true when children is null. Data and meta appear only
       * when set, and sparse is not written, so it never enters a tag.
       */
      public PropertyMap toPropertyMap() {
         PropertyMap nodeData = new PropertyMap();
         nodeData.put("type", type);
         nodeData.put("id", id);
         nodeData.put("text", text);
         if (data != null) {
            nodeData.put("data", data);
         }
         if (meta != null) {
            nodeData.put("meta", meta);
         }
         if (children != null) {
            PropertyArray childrenArr = new PropertyArray();
            for (Node child : children) {
               childrenArr.add(child.toPropertyMap());
            }
            nodeData.put("children", childrenArr);
         } else {
            nodeData.put("leaf", true);
         }
         return nodeData;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }

      public String getId() {
         return id;
      }

      public void setId(String id) {
         this.id = id;
      }

      public String getText() {
         return text;
      }

      public void setText(String text) {
         this.text = text;
      }

      public boolean isSparse() {
         return sparse;
      }

      public void setSparse(boolean sparse) {
         this.sparse = sparse;
      }

      public PropertyMap getData() {
         return data;
      }

      public void setData(PropertyMap data) {
         this.data = data;
      }

      public PropertyMap getMeta() {
         return meta;
      }

      public void setMeta(PropertyMap meta) {
         this.meta = meta;
      }

      public List<Node> getChildren() {
         return children;
      }

      /**
       * The first child turns a leaf into a branch.
       */
      public void addChild(Node child) {
         if (children == null) {
            children = new ArrayList<>();
         }
         children.add(child);
      }
   }

   @Override
   public PropertyMap load(ApiSession session, SessionController sessionController, String path, PropertyMap parameters) throws ApiException {
      // The read-only instance is closed whether loading succeeds or throws. The returned map
      // carries a fresh meta.tag on every node with an id.
      try (TreeConfigHandler instance = newInstance(session, sessionController, parameters, true)) {
         return instance.loadAndTagNode(path, null).toPropertyMap();
      }
   }

   @Override
   public PropertyArray save(ApiSession session, SessionController sessionController, String path, PropertyMap parameters, PropertyMap nodeData) throws ApiException {
      // The order matters: tags are checked against the stored tree before any write, all roots
      // are saved, and then the tree is reloaded so the response carries the new tag of each node
      // with an id.
      ResponseBuilder responseBuilder = new ResponseBuilder();
      Node node = null;
      if (nodeData != null) {
         node = new Node(nodeData);
      }
      try (TreeConfigHandler instance = newInstance(session, sessionController, parameters, false)) {
         instance.checkTags(path, node);
         // A wrapper node, as load produces for a null path, is not saved itself; each of its
         // children is saved under the same path.
         if ((node != null) && "wrapper".equals(node.getType())) {
            for (Node root : node.getChildren()) {
               instance.saveNode(path, root, responseBuilder);
            }
         } else {
            instance.saveNode(path, node, responseBuilder);
         }
         instance.updateTags(path, responseBuilder);
      }
      return responseBuilder.build();
   }

   protected TreeConfigHandler() {
      this.session = null;
      this.sessionController = null;
      this.parameters = null;
      this.readOnly = false;
   }

   protected TreeConfigHandler(ApiSession session, SessionController sessionController, PropertyMap parameters, boolean readOnly) {
      this.session = session;
      this.sessionController = sessionController;
      this.parameters = parameters;
      this.readOnly = readOnly;
   }

   /**
    * Subclasses override this factory; the base version yields an instance whose loadNode,
    * saveNode and close all throw.
    */
   protected TreeConfigHandler newInstance(ApiSession session, SessionController sessionController, PropertyMap parameters, boolean readOnly) throws ApiException {
      return new TreeConfigHandler(session, sessionController, parameters, readOnly);
   }

   /**
    * A null node skips checking, since there are no client tags to compare.
    */
   private void checkTags(String path, Node node) throws ApiException {
      if (node == null) {
         return;
      }
      Map<String, PropertyMap> metaMap = new HashMap<>();
      loadAndTagNode(path, metaMap);
      checkTags(node, metaMap);
   }

   /**
    * Only nodes carrying both an id and meta.tag are checked, so new untagged nodes pass. An id
    * missing from the stored tree means the node was deleted, and a different tag means it was
    * changed. Example: the client sends id "a" with tag "123" while the stored node now hashes to
    * "456", which raises a conflict.
    */
   private void checkTags(Node node, Map<String, PropertyMap> metaMap) throws ApiException {
      String id = node.getId();
      if (id != null) {
         PropertyMap meta = node.getMeta();
         if (meta != null) {
            String tag = meta.getString("tag");
            if (tag != null) {
               PropertyMap existingMeta = metaMap.get(id);
               if (existingMeta == null) {
                  throw new ApiConflictException("Concurrent modification detected - node was deleted before: " + id);
               } else if (!tag.equals(existingMeta.getString("tag"))) {
                  throw new ApiConflictException("Concurrent modification detected - node was changed before: " + id);
               }
            }
         }
      }
      if (node.getChildren() != null) {
         for (Node child : node.getChildren()) {
            checkTags(child, metaMap);
         }
      }
   }

   private Node loadAndTagNode(String path, Map<String, PropertyMap> metaMap) throws ApiException {
      Node node = loadNode(path);
      // A null path wraps the loaded root in a synthetic node whose type, id and text are
      // "wrapper"; that node has an id, so it is tagged too.
      if (path == null) {
         node = new Node("wrapper", "wrapper", "wrapper", null, Arrays.asList(node));
      }
      tagNode(node, metaMap);
      return node;
   }

   private void updateTags(String path, ResponseBuilder responseBuilder) throws ApiException {
      Map<String,PropertyMap> metaMap = new HashMap<>();
      loadAndTagNode(path, metaMap);
      // Each tagged node, the wrapper included, becomes one element {node:{id}, update:{meta}}.
      if (responseBuilder != null) {
         for (Map.Entry<String,PropertyMap> entry : metaMap.entrySet()) {
            responseBuilder.update("id", entry.getKey(), "meta", entry.getValue());
         }
      }
   }

   /**
    * This runs in pre-order: a node's tag is computed before its children receive meta here, so a
    * change anywhere in a subtree changes the tag of every ancestor with an id. A null metaMap
    * tags the nodes without collecting the results.
    */
   private void tagNode(Node node, Map<String, PropertyMap> metaMap) {
      String id = node.getId();
      if (id != null) {
         PropertyMap meta = new PropertyMap();
         meta.put("tag", getTag(node));
         node.setMeta(meta);
         if (metaMap != null) {
            metaMap.put(id, meta);
         }
      }
      if (node.getChildren() != null) {
         for (Node child : node.getChildren()) {
            tagNode(child, metaMap);
         }
      }
   }

   private String getTag(Node node) {
      CRC32 crc32 = new CRC32();
      // The node's full map, children included, is sorted and turned into a string, and the CRC32
      // value of its bytes becomes the decimal tag.
      crc32.update(sort(node.toPropertyMap()).toString().getBytes());
      return Long.toString(crc32.getValue());
   }

   /**
    * Map keys pass through a TreeMap, so they reach the new PropertyMap in sorted order. Arrays
    * keep their element order, and scalars are returned unchanged.
    */
   private Property sort(Property property) {
      if (property instanceof PropertyMap) {
         Map<String, Property> sorted = new TreeMap<>();
         for (Map.Entry<String, Property> entry : property.getMap().entrySet()) {
            sorted.put(entry.getKey(), sort(entry.getValue()));
         }
         return new PropertyMap(sorted);
      } else if (property instanceof PropertyArray) {
         List<Property> sorted = new ArrayList<>();
         for (Property item : property.getArray()) {
            sorted.add(sort(item));
         }
         return new PropertyArray(sorted);
      } else {
         return property;
      }
   }

   /**
    * Subclasses must override this, because load and save close every instance they get from
    * newInstance.
    */
   @Override
   public void close() throws ApiException {
      throw new ApiNotImplementedException();
   }

   /**
    * Subclasses implement this hook; path may be null, and then the result becomes the single
    * child of a wrapper node.
    */
   protected Node loadNode(String path) throws ApiException {
      throw new ApiNotImplementedException();
   }

   /**
    * Called once per root, possibly with a null node. Updates it records under an "id" value merge
    * with the later meta update for that same id.
    */
   protected void saveNode(String path, Node nodes, ResponseBuilder responseBuilder) throws ApiException {
      throw new ApiNotImplementedException();
   }
}
