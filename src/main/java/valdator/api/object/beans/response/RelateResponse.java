/*
 * Extends BaseResponse with two string collections for created relations, one of ids and one of
 * UUIDs, each with a getter and setter. Both start null and are held independently, so nothing
 * keeps them the same size or order.
 */
package valdator.api.object.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import java.util.Collection;

import javax.xml.bind.annotation.XmlType;

@XmlType(name="RelateResponse")
public class RelateResponse extends BaseResponse {

  @ApiDocModelParam(desc = "ids of the relations, that were created")
  Collection<String> createdRelationIds;

  Collection<String> createdRelationUuids;


  public Collection<String> getCreatedRelationIds() {
    return createdRelationIds;
  }

  public Collection<String> getCreatedRelationUuids() {
    return createdRelationUuids;
  }

  public void setCreatedRelationIds(Collection<String> createdRelationIds) {
    this.createdRelationIds = createdRelationIds;
  }

  public void setCreatedRelationUuids(Collection<String> createdRelationUuids) {
    this.createdRelationUuids = createdRelationUuids;
  }
}
