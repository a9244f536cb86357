/*
 * Plain holder pairing two public string collections, ids and uuids, with no behavior of its own.
 */
package valdator.api.object.impl;

import java.util.Collection;

public class RelationInformation {

	public Collection<String> ids;
	public Collection<String> uuids;

}
