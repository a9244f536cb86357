/*
 * Reports what changed in a repository folder tree since a change-log token, given as epoch
 * milliseconds. gatherObjects resolves the repository from the query and decides which token to
 * use. getItemsRecursiv then walks the tree into three lists: created, updated and deleted.
 * handleResult turns each list into ContentChangeHandlers in the order updated, created, deleted.
 * The same context object is reused for all handlers, with its "ChangeEvent" entry overwritten
 * before each one is built. The repository's last modify time is returned in the meta data as the
 * next token.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.ContentChangeHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ContentChangeProvider extends SortingProvider {

	@Override
	@Deprecated
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext context, PropertyMap parameters, List<SortableHandler> result, int start, int limit) throws ApiException {

		if (query == null || query.isEmpty())
			throw new ApiMissingParameterException("No repository");

		FolderObjectClientBean repository = null;
		// The query is the repository reference that Objects.findObject resolves; the cast
		// requires a folder.
		repository = (FolderObjectClientBean) Objects.findObject(sessionController, query);

		try {
			// Set before the null check; for a null repository the resulting exception is
			// swallowed and the check below rejects it.
			context.putMeta("latestChangeLogToken", repository.getLastModifyDate().getTime());
		}
		catch (Exception e) {}

		if (repository == null)
			throw new ApiInvalidParameterException("Repository invalid");

		// When getLong yields its default of -1, the token is tried as a string and, if absent,
		// replaced by the repository creation time, so everything created since then is reported.
		long lastUpdateDate = parameters.getLong("changeLogToken", -1L);

		if (lastUpdateDate == -1L) {
			try {
				String lastUpdateDateString = parameters.getString("changeLogToken", null);

				if (lastUpdateDateString != null)
					lastUpdateDate = Long.parseLong(lastUpdateDateString);
				else
					lastUpdateDate = repository.getCreateDate().getTime();
			}
			catch (NumberFormatException eformat) {
				// A token string that is not a number is reported as an invalid parameter.
				throw new ApiInvalidParameterException("changeLogToken could not parse as Long");
			}
			catch (Exception e) {
				ApiException.handle(e);
			}
		}

		java.util.ArrayList<GlobalObjectClientBean> updatedItems = new java.util.ArrayList<>();
		java.util.ArrayList<GlobalObjectClientBean> createdItems = new java.util.ArrayList<>();
		java.util.ArrayList<GlobalObjectClientBean> deleteItems = new java.util.ArrayList<>();

		try {
			getItemsRecursiv(repository, lastUpdateDate, updatedItems, createdItems, deleteItems);
		}
		catch (Exception e) {
			ApiException.handle(e);
		}

		// Fixes the output order as updated, then created, then deleted.
		handleResult(sessionController, updatedItems, "updated", context, result);
		handleResult(sessionController, createdItems, "created", context, result);
		handleResult(sessionController, deleteItems, "deleted", context, result);

		return result.size();

	}

	/**
	 * Sets "ChangeEvent" on the shared context right before building each handler, so every
	 * handler is built while its own group's label is set.
	 */
	private void handleResult(SessionController sessionController, ArrayList<GlobalObjectClientBean> items, String changeEvent, ProviderContext context, List<SortableHandler> result) throws ApiException {

		for (GlobalObjectClientBean item : items) {
			try {
				context.put("ChangeEvent", changeEvent);
				result.add(new ContentChangeHandler(sessionController, item, context));
			}
			catch (Exception e) {
				ApiException.handle(e);
			}
		}

	}

	/**
	 * Visits a folder only if its update time is after the token, and prunes the whole subtree
	 * otherwise. Example with token 1000: an item updated at 1600 and created at 1500 counts as
	 * created; created at 500 and updated at 1600 counts as updated; updated at 900 is skipped.
	 */
	private void getItemsRecursiv(FolderObjectClientBean folder, long lastUpdateDate, java.util.ArrayList<GlobalObjectClientBean> updatedItems, java.util.ArrayList<GlobalObjectClientBean> createdItems,
			java.util.ArrayList<GlobalObjectClientBean> deleteItems) throws Exception {

		long updateDate = folder.getUpdateDate().getTime();
		if (updateDate > lastUpdateDate) {
			GlobalObjectClientBean[] items = folder.getItems();
			// Deletions are found through delete relations pointing rightward from this folder.
			RelationObjectClientBean[] deleteRelationItems = folder.getRightwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);

			if (items != null && items.length >= 1) {
				for (GlobalObjectClientBean item : items) {
					if (item.getUpdateDate().getTime() > lastUpdateDate) {
						if (item.getCreateDate().getTime() > lastUpdateDate)
							createdItems.add(item);
						else
							updatedItems.add(item);

						// Descends only into changed subfolders, which relies on a folder's update
						// time advancing when its content changes.
						if (item.getIsFolder())
							getItemsRecursiv((FolderObjectClientBean) item, lastUpdateDate, updatedItems, createdItems, deleteItems);
					}
				}
			}

			if (deleteRelationItems != null && deleteRelationItems.length >= 1) {
				for (RelationObjectClientBean deletedRelationItem : deleteRelationItems) {
					// A delete relation created after the token marks its right-hand object as
					// deleted.
					if (deletedRelationItem.getCreateDate().getTime() > lastUpdateDate) {
						GlobalObjectClientBean rightObject = deletedRelationItem.getRightObject();

						deleteItems.add(rightObject);

						// A deleted folder is walked as well, so its changed content is also
						// reported.
						if (rightObject instanceof FolderObjectClientBean)
							getItemsRecursiv((FolderObjectClientBean) rightObject, lastUpdateDate, updatedItems, createdItems, deleteItems);
					}
				}
			}
		}
	}
}
