/*
 * Creates and updates notes on behalf of the object API, and keeps each note's set of recipient
 * relations in sync with the request. create runs in one transaction. It builds the note under a
 * target object with a first session facade, then applies optional dates and users through a
 * second facade bound to the new note. It then installs the note as this handler's object,
 * replaces its recipients, and reads back the requested properties before committing. update
 * handles recipients the same way and then passes the remaining data to the inherited update.
 * Recipient names or ids are resolved to users, and groups are expanded into their unlocked
 * members, with users deduplicated by id.
 */
package valdator.api.object.handlers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.Objects;
import valdator.api.object.providers.ProviderContext;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.system.SystemProperties;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteHandler extends GlobalObjectHandler {
	/**
	 * The no-argument constructor registers this class with BeanHandler as the handler for
	 * NoteObjectClientBean.
	 */
	public NoteHandler() {
		BeanHandler.registerHandler(NoteObjectClientBean.class, NoteHandler.class);
	}

	public NoteHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
		super(sessionController, object, providerContext);
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
		if (id != null && !id.isEmpty())
			return super.getHandler(sessionController, id);
		else
			return new NoteHandler(sessionController, null, null);
	}

	@Override
	@ApiDoc(group = Groups.OBJECT_CREATE, nickname = "note", version = "1.0.0", summary = "create a note", notes = "Create a note (\"content\"), set its recipients (parameter \"recipients\") and attach it to an existing object (\"target\"). Returns the id of the successfully created note by default.", category = Category.CORE_NOTE)
	@ApiDocParams(values = {
			@ApiDocParam(name = "handler", desc = "the updatehandler", arrayTypes = "note"),
			@ApiDocParam(name = "data", desc = "list of data to set", modelName = "NoteCreateData", params = {
					@ApiDocModelParam(name = "target", desc = "id of the object", type = ApiDocModelParam.ReturnType.STRING, required = true),
					@ApiDocModelParam(name = "content", desc = "note text", type = ApiDocModelParam.ReturnType.STRING),
					@ApiDocModelParam(name = "noteFormat", desc = "optional, format of note (text/plan or text/html)", type = ApiDocModelParam.ReturnType.STRING),
					@ApiDocModelParam(name = "recipients", desc = "id or name of users or groups separated through \";\"", type = ApiDocModelParam.ReturnType.STRING) }) })
	@ApiDocExclude(types = "source")
	public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
		// The transaction is committed only after every step, including reading the result, has
		// succeeded. Any exception skips the commit and is rethrown through ApiException.get.
		try (Transaction t = new Transaction()) {
			NoteObjectSessionFacade noteSessionFacade = new NoteObjectSessionFacade(sessionController);
			noteSessionFacade.setWithTransaction(true);
			noteSessionFacade.setNameWithId(true);

			String target = data.getString("target");
			// A missing "target" raises ApiMissingParameterException, which the catch block passes
			// through ApiException.get.
			if (target == null)
				throw new ApiMissingParameterException("target not defined");

			// The cast requires the target id to resolve to a GlobalObjectClientBean; any other
			// type fails with a ClassCastException, which is then wrapped.
			GlobalObjectClientBean targetFolder = (GlobalObjectClientBean) Objects.findObject(sessionController, target);
			noteSessionFacade.setParentObject(targetFolder);

			String format = data.getString("noteFormat");
			if (format == null)
				format = "text/plain";
			// Only a format equal to "text/html", ignoring case, selects the html extension. Any
			// other value, including the text/plain default, gives txt: "TEXT/HTML" yields
			// CLASS_NAME + "_$$ID$$.html", while an absent format yields CLASS_NAME +
			// "_$$ID$$.txt".
			String extension = "txt";
			if (format.equalsIgnoreCase("text/html"))
				extension = "html";
			noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
					NoteObjectClientBean.CLASS_NAME + "_$$ID$$." + extension);
			// The content text is turned into a stream using the charset from SystemProperties.
			noteSessionFacade.setContentStream(StringConverterUtils.toStream(data.getString("content"),
					SystemProperties.getCharsetName()));

			GlobalObjectClientBean note = noteSessionFacade.create();

			// A fresh facade is bound to the created note, so that the optional attributes below
			// are applied to it as one separate update.
			noteSessionFacade = new NoteObjectSessionFacade(sessionController);
			noteSessionFacade.setWithTransaction(true);
			noteSessionFacade.setGlobalObject(note);
			// c counts the optional keys present in data, since each helper returns 1 when its key
			// is set. For example, if only "owner" is given, c is 1 and one update runs; if none
			// are given, no update is issued.
			int c = 0;
			c += handleDate(data, "createdate", GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, noteSessionFacade);
			c += handleDate(data, "lastmodifydate", GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, noteSessionFacade);

			c += handleUser(data, "owner", GlobalObjectClientBean.OWNER_ATTRIBUTE, noteSessionFacade);
			c += handleUser(data, "creator", GlobalObjectClientBean.CREATOR_ATTRIBUTE, noteSessionFacade);
			c += handleUser(data, "lastmodifer", GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, noteSessionFacade);
			if (c > 0)
				noteSessionFacade.update();

			// The note must become the handler's object before handleRecipients and getWithId run,
			// because both work on the handler's current object.
			this.setObject(note);

			// set the recipients of the note
			this.handleRecipients(data);

			PropertyMap result = this.getWithId(properties);
			t.commit();
			return result;
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}

	@Override
	@ApiDoc(group = Groups.OBJECT_UPDATE, nickname = "note", version = "1.0.0", summary = "update a note", notes = "Update a note. The id of the note will be returned by default.", category = Category.CORE_NOTE)
	@ApiDocParams(values = { @ApiDocParam(name = "id", desc = "id of the note"),
			@ApiDocParam(name = "updatehandler", desc = "the updatehandler", arrayTypes = "note"),
			@ApiDocParam(name = "data", desc = "list of data to set, to get a list of data <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a> and choose NoteObject.<br />additional data to set: recipients", modelName = "NoteData", required = false, params = @ApiDocModelParam(name = "recipients", desc = "id or name of  users or groups separated through \";\"", type = ApiDocModelParam.ReturnType.STRING, required = true)) })
	public PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException {
		try (Transaction t = new Transaction()) {
			// Recipients are applied first and then removed from data, so the inherited update
			// never receives "recipients" as an ordinary attribute. When the key is absent, the
			// existing recipients stay untouched.
			if (data.get("recipients") != null) {
				// the value of recipients can be an array or a string separated by ";"
				this.handleRecipients(data);
				data.remove("recipients");
			}
			PropertyMap result = super.update(data, properties);
			t.commit();
			return result;
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}

	/**
	 * Existing recipient relations are always removed first, even when data has no "recipients"
	 * value; in that case the note is left with no recipients and no event is sent.
	 */
	private void handleRecipients(PropertyMap data) throws Exception {
		// remove any old recipient relations
		RelationObjectClientBean[] oldRecipientRelations = this.globalObject
				.getRightwardRelations(NoteRecipientRelationObjectClientBean.CLASS_NAME);
		this.getGlobalObject().removeRelationship(oldRecipientRelations);

		// search and set the new recipients
		Property recipientsProperty = data.get("recipients");
		if (recipientsProperty != null) {
			// the list with nameOrId's
			List<String> recipientsList;
			// An array supplies one entry per element, while a string is split on ";". For
			// example, "u1; 42;g1" becomes "u1", " 42" and "g1", and the surrounding spaces are
			// trimmed in the loop.
			if (recipientsProperty instanceof PropertyArray) {
				recipientsList = new ArrayList<>();
				for (Property recipientProperty : recipientsProperty.getArray())
					recipientsList.add(recipientProperty.getString());
			} else {
				recipientsList = Arrays.asList(recipientsProperty.getString().split(";"));
			}
			List<DirectoryUserObjectClientBean> recipients = new ArrayList<>();
			// some users could be members in more than one group - so we have to "remember"
			// each user that has found with its id as key in the map
			Map<Long, DirectoryUserObjectClientBean> remUsers = new HashMap<>();
			for (String nameOrId : recipientsList) {
				DirectoryObjectClientBean recipient = null;
				nameOrId = nameOrId.trim();
				// An entry is tried first as an object id, then as a user name, then as a group
				// name. Entries that resolve to nothing are skipped silently.
				recipient = (DirectoryObjectClientBean) Objects.tryFind(this.sessionController, nameOrId);
				if (recipient == null)
					recipient = this.sessionController.getUserByName(nameOrId);
				if (recipient == null)
					recipient = this.sessionController.getGroupByName(nameOrId);
				if (recipient != null) {
					// A group is expanded to all of its user members, skipping locked ones. A user
					// named directly is added without this lock check.
					if (recipient instanceof DirectoryGroupObjectClientBean) {
						DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) recipient;
						DirectoryObjectClientBean[] allUsers = group.getAllUserMembers();
						if (allUsers != null) {
							for (DirectoryObjectClientBean user : allUsers) {
								if (!user.isLocked())
									handleUserWithNote((DirectoryUserObjectClientBean) user, remUsers, this.globalObject,
											recipients);
							}
						}
					} else
						handleUserWithNote((DirectoryUserObjectClientBean) recipient, remUsers, this.globalObject,
								recipients);
				}
			}
			// send assistance event for all recipients (with this note)
			MessageUtils msgUtils = new MessageUtils();
			// One event is sent for the whole deduplicated recipient list, after all relations
			// have been added.
			msgUtils.sendCustomEventAssistanceEvent(this.globalObject, recipients);
		}
	}

	/**
	 * When the key is present, its string is parsed with DataTypes.stringToDateTime and staged on
	 * the facade, and the method returns 1 so that create knows an update is needed. A parse
	 * failure propagates to create.
	 */
	private int handleDate(PropertyMap data, String key, String attrName, NoteObjectSessionFacade noteSessionFacade)
			throws Exception {
		String dateS = data.getString(key);
		if (dateS != null) {
			Date date = DataTypes.stringToDateTime(dateS);
			noteSessionFacade.setAttribute(attrName, date);
			return 1;
		}
		return 0;
	}

	/**
	 * The value is looked up as an id first and then as a user name. If neither matches, the
	 * attribute is staged as null but the method still returns 1.
	 */
	private int handleUser(PropertyMap data, String key, String attrName, NoteObjectSessionFacade noteSessionFacade)
			throws Exception {
		String userIdOrName = data.getString(key);
		if (userIdOrName != null) {
			DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) Objects.tryFind(sessionController,
					userIdOrName);
			if (user == null)
				user = this.sessionController.getUserByName(userIdOrName);
			noteSessionFacade.setAttribute(attrName, user);
			return 1;
		}
		return 0;
	}

	/**
	 * remUsers, keyed by user id, makes each user count once. A user reached through two groups,
	 * or named both directly and through a group, gets one relation and appears once in
	 * recipients.
	 */
	private void handleUserWithNote(DirectoryUserObjectClientBean user,
			Map<Long, DirectoryUserObjectClientBean> remUsers, GlobalObjectClientBean note,
			List<DirectoryUserObjectClientBean> recipients) throws Exception {
		if (!remUsers.containsKey(user.getId())) {
			recipients.add(user);
			remUsers.put(user.getId(), user);
			note.addRelationship(user, new NoteRecipientRelationObjectClientBeanDefinition(this.sessionController));
		}
	}
}
