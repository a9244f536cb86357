/*
 * Defines the operations the object API performs through a per-object handler. These include
 * identification, obtaining a handler for a given id, create, read, update and delete, relating
 * and unrelating objects, and copy, move, link, restore and attach on id lists. Request values
 * arrive as a PropertyMap, and properties names the fields to return.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.impl.RelationInformation;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.List;

public interface ObjectHandler {

	String getId() throws ApiException;

	Object getObject() throws ApiException;

	/**
	 * An instance acts as a factory here; implementations shown return a new handler for the id,
	 * or an object-less one when the id is empty.
	 */
	ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException;

	PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException;

	PropertyMap get(Collection<String> properties) throws ApiException;

	PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException;

	void delete(PropertyMap data) throws ApiException;

	RelationInformation relate(PropertyMap data, Collection<String> properties) throws ApiException;

	void unrelate(PropertyMap data, Collection<String> properties) throws ApiException;

	void copy(List<String> ids, PropertyMap data) throws ApiException;

	void move(List<String> ids, PropertyMap data) throws ApiException;

	void link(List<String> ids, PropertyMap data) throws ApiException;

	void restore(String id, PropertyMap data) throws ApiException;

	void restore2(String id, PropertyMap data) throws ApiException;

	void attach(List<String> ids, PropertyMap data) throws ApiException;

}
