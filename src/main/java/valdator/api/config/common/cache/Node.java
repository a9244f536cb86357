/*
 * Base of the cached MetaDb tree: each node knows its path, last path segment and parent bundle,
 * and tracks changed and deleted flags that commit turns into MetaDb writes or deletions. Flag
 * changes climb to the root so that a commit started there reaches every touched branch, while
 * subclasses supply the actual reading, writing, listing and storage through the abstract hooks.
 */
package valdator.api.config.common.cache;

import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.List;
import java.util.Map;

public abstract class Node
{
  protected final String path;
  protected final String name;
  protected final Bundle parent;
  private boolean changed;
  private boolean deleted;
  protected SessionController sessionController;
  protected MetaDb metaDb;
  protected MetaDbUtils metaDbUtils;
  protected Map<String, Node> cache;

  public Node(final String path, final Bundle parent, final SessionController sessionController, final MetaDb metaDb,
      final MetaDbUtils metaDbUtils, final Map<String, Node> cache) throws ApiException
  {
    this.path = path;

    // The name is the segment after the last slash, e.g. "cfg/x" gives "x"; a path without a slash
    // is its own name.
    final int slashIndex = path.lastIndexOf('/');
    if (slashIndex >= 0)
    {
      this.name = path.substring(slashIndex + 1);
    }
    else
    {
      this.name = path;
    }

    this.parent = parent;
    this.sessionController = sessionController;
    this.metaDb = metaDb;
    this.metaDbUtils = metaDbUtils;
    this.cache = cache;

    // Registering here means a newer node built for the same path replaces the older one in every
    // lookup.
    cache.put(path, this);
  }

  public void commit() throws ApiException
  {
    if (this.deleted)
    {
      try
      {
        // A child is deleted through its parent's client bean by name; a node without a parent is
        // found by its property path and deleted by id.
        if (this.parent != null)
        {
          final GlobalObjectClientBean existing = this.parent.clientBean.getItem(this.name);
          if (existing != null)
          {
            existing.delete();
          }
        }
        else
        {
          final PropertyElementBean propertyBean = this.metaDb.getProperty(this.path);
          if (propertyBean != null)
          {
            final String id = propertyBean.getId();
            if (id != null)
            {
              this.sessionController.reconnectIfNeeded();

              final GlobalObjectClientBean propertyClientBean = (GlobalObjectClientBean) Objects.findObject(this.sessionController, id);
              propertyClientBean.delete();
            }
          }
        }
      }
      catch (final Exception e)
      {
        throw new ApiInternalServerErrorException("Could not delete MetaDb property at " + this.path, e);
      }
    }
    else if (this.changed || hasDeletedChildren())
    {
      // Unchanged nodes are skipped unless a subclass reports deleted children that still need
      // removing.
      commitImpl();
    }
  }

  public List<String> list(final boolean bundles) throws ApiException
  {
    return listImpl(bundles);
  }

  public void delete() throws ApiException
  {
    this.deleted = true;
    deleteImpl();
  }

  public String[] get() throws ApiException
  {
    if (this.deleted)
    {
      return null;
    }

    return getImpl();
  }

  /**
   * Writing revives the node and, through setDeleted, every ancestor, so a value set under a
   * deleted bundle is not lost on commit.
   */
  public void set(final String[] value) throws ApiException
  {
    if (setImpl(value))
    {
      setChanged(true);
    }

    setDeleted(false);
  }

  /**
   * Marking every ancestor changed lets each ancestor's commit pass into commitImpl on the way
   * down to this node.
   */
  protected void setChanged(final boolean changed)
  {
    Node current = this;
    while (current != null)
    {
      current.changed = changed;
      current = current.parent;
    }
  }

  protected void setDeleted(final boolean deleted)
  {
    Node current = this;
    while (current != null)
    {
      current.deleted = deleted;
      current = current.parent;
    }
  }

  /**
   * Always false here; subclasses override it so that deleted children alone still trigger
   * commitImpl.
   */
  protected boolean hasDeletedChildren()
  {
    return false;
  }

  public Bundle getParent()
  {
    return this.parent;
  }

  public boolean isDeleted()
  {
    return this.deleted;
  }

  protected abstract void commitImpl() throws ApiException;

  protected abstract void deleteImpl() throws ApiException;

  protected abstract List<String> listImpl(final boolean bundles) throws ApiException;

  protected abstract String[] getImpl() throws ApiException;

  protected abstract boolean setImpl(final String[] value) throws ApiException;
}
