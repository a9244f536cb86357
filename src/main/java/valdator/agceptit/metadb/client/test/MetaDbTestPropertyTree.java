package valdator.agceptit.metadb.client.test;

import java.util.ArrayList;

/**
 * A node of the property tree MetaDbTestAccessorImpl builds from its resource bundle: a bundle, an
 * entry holding a value, or a group (a linked subtree spliced in with "[name]").
 */
public class MetaDbTestPropertyTree {
    private String name = null;
    private String value = null;
    private boolean isBundle = false;
    private boolean isEntry = false;
    private boolean isGroup = false;

    /** The children in the order they were added; null until the first is added */
    private ArrayList items = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getIsBundle() {
        return isBundle;
    }

    public void setIsBundle(boolean isBundle) {
        this.isBundle = isBundle;
    }

    public void setIsEntry(boolean isEntry) {
        this.isEntry = isEntry;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * @param name the name of the child
     * @return the child of that name, null if there is none
     */
    public MetaDbTestPropertyTree getItem(String name) {
        if (items != null) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                MetaDbTestPropertyTree item = (MetaDbTestPropertyTree) items.get(i);
                if (item.getName().equals(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void addItem(MetaDbTestPropertyTree item) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(item);
    }
}
