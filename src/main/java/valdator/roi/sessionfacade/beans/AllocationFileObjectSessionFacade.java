package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.LinkObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.HashSet;
import java.util.Set;

/**
 * A file facade for objects with allocated files, media and links (e.g. notes): setFiles and
 * setLinks give the complete lists; on store the allocation relations are made to match them.
 * Files of the media class are allocated with the media relation, the others with the file
 * relation; links that are no objects yet are created as link objects.
 */
public class AllocationFileObjectSessionFacade extends FileObjectSessionFacade {

	private RelationObjectClientBeanDefinition fileRelationDefinition;
	private RelationObjectClientBeanDefinition mediaRelationDefinition;
	private RelationObjectClientBeanDefinition linkRelationDefinition;
	private GlobalObjectClientBeanDefinition fileDefinition;
	private GlobalObjectClientBeanDefinition mediaDefinition;
	private GlobalObjectClientBeanDefinition linkDefinition;
	private String fileRelationClassName;
	private String mediaRelationClassName;
	private String linkRelationClassName;

	private String[] files = null;
	private String[] filesNoAccess = null;
	private String[] links = null;
	private String[] linksNoAccess = null;

	public AllocationFileObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
	}

	public void setFileRelationDefinition(RelationObjectClientBeanDefinition def) {
		this.fileRelationDefinition = def;
	}

	public void setMediaRelationDefinition(RelationObjectClientBeanDefinition def) {
		this.mediaRelationDefinition = def;
	}

	public void setLinkRelationDefinition(RelationObjectClientBeanDefinition def) {
		this.linkRelationDefinition = def;
	}

	public void setFileDefinition(GlobalObjectClientBeanDefinition def) {
		this.fileDefinition = def;
	}

	public void setMediaDefinition(GlobalObjectClientBeanDefinition def) {
		this.mediaDefinition = def;
	}

	public void setLinkDefinition(GlobalObjectClientBeanDefinition def) {
		this.linkDefinition = def;
	}

	public void setFileRelationClassName(String name) {
		this.fileRelationClassName = name;
	}

	public void setMediaRelationClassName(String name) {
		this.mediaRelationClassName = name;
	}

	public void setLinkRelationClassName(String name) {
		this.linkRelationClassName = name;
	}

	/**
	 * the ids of the files (and media) the object has; the ones without access stay as well.
	 */
	public void setFiles(String[] files, String[] filesNoAccess) {
		this.files = files;
		this.filesNoAccess = filesNoAccess;
	}

	/**
	 * the links the object has: ids of link objects or new URLs.
	 */
	public void setLinks(String[] links, String[] linksNoAccess) {
		this.links = links;
		this.linksNoAccess = linksNoAccess;
	}

	@Override
	protected void afterStore(GlobalObjectClientBean gocb) throws Exception {
		super.afterStore(gocb);
		if (files != null) {
			Set<Long> wanted = ids(files, filesNoAccess, null);
			syncRelation(gocb, fileRelationClassName, fileRelationDefinition, wanted, false);
			if (mediaRelationClassName != null) {
				syncRelation(gocb, mediaRelationClassName, mediaRelationDefinition, wanted, true);
			}
		}
		if (links != null) {
			Set<Long> wanted = ids(links, linksNoAccess, gocb);
			syncRelation(gocb, linkRelationClassName, linkRelationDefinition, wanted, false);
		}
	}

	/**
	 * the ids of the entries; an entry that is no id is a URL for which a link object is made.
	 */
	private Set<Long> ids(String[] entries, String[] entriesNoAccess, GlobalObjectClientBean owner) throws Exception {
		Set<Long> ids = new HashSet<Long>();
		for (String[] arr : new String[][] { entries, entriesNoAccess }) {
			if (arr == null) {
				continue;
			}
			for (String entry : arr) {
				if (entry == null || entry.length() == 0) {
					continue;
				}
				try {
					ids.add(Long.valueOf(entry));
				} catch (NumberFormatException e) {
					if (owner != null && linkDefinition != null) {
						ids.add(createLink(owner, entry).getId());
					}
				}
			}
		}
		return ids;
	}

	private GlobalObjectClientBean createLink(GlobalObjectClientBean owner, String url) throws Exception {
		GlobalObjectClientBeanDefinition def = new GlobalObjectClientBeanDefinition(sessionController, linkDefinition.getClassName());
		def.setName(url);
		def.setAttribute(LinkObjectClientBean.LINK_ATTRIBUTE, AttributeValue.newAttributeValueObject(url));
		def.setAcl(owner.getAcl());
		return sessionController.createGlobalObject(def);
	}

	/**
	 * makes the relations of the class from the object match the wanted ids: relations to objects
	 * not wanted are removed, missing ones made. For the media relation only objects of the media
	 * class count; for the file relation only the others.
	 */
	private void syncRelation(GlobalObjectClientBean gocb, String relationClassName, RelationObjectClientBeanDefinition relDef,
			Set<Long> wanted, boolean media) throws Exception {
		if (relationClassName == null || relDef == null) {
			return;
		}
		Set<Long> present = new HashSet<Long>();
		RelationObjectClientBean[] rel = gocb.getRightwardRelations(relationClassName);
		if (rel != null) {
			for (RelationObjectClientBean r : rel) {
				Long rightId = r.getRightObjectId();
				if (wanted.contains(rightId)) {
					present.add(rightId);
				} else {
					gocb.removeRelationship(r);
				}
			}
		}
		for (Long id : wanted) {
			if (present.contains(id)) {
				continue;
			}
			GlobalObjectClientBean right = sessionController.getGlobalObjectById(id);
			if (right == null || isMedia(right) != media) {
				continue;
			}
			RelationObjectClientBeanDefinition def = new RelationObjectClientBeanDefinition(sessionController, relDef.getClassName());
			gocb.addRelationship(right, def);
		}
	}

	/**
	 * whether the object is of the media class (and not of the file class).
	 */
	private boolean isMedia(GlobalObjectClientBean object) throws Exception {
		if (mediaDefinition == null || mediaRelationClassName == null) {
			return false;
		}
		boolean media = false;
		for (String name : object.getInstanceOf()) {
			if (name.equalsIgnoreCase(mediaDefinition.getClassName())) {
				media = true;
			}
			if (fileDefinition != null && !fileDefinition.getClassName().equalsIgnoreCase(mediaDefinition.getClassName())
					&& name.equalsIgnoreCase(fileDefinition.getClassName()) && object.getClassName().equalsIgnoreCase(name)) {
				return false;
			}
		}
		return media;
	}
}
