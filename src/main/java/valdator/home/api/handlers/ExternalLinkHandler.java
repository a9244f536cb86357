package valdator.home.api.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BaseObjectHandler;
import valdator.api.object.handlers.ObjectHandler;
import valdator.home.api.common.ExternalLink;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;

/**
 * Object handler "externallink" (MetaDb MAIN_MODULE_MANAGEMENT/api/control/Services/Object/Handlers): POST
 * /api/rest/object/create with handler=externallink, source the object (its id or path) and data the link (direction,
 * until, password, addresses, subject, message) makes the link's ticket folder; the answer's link is the ticket's
 * URL (MAIN_MODULE_MANAGEMENT/home/control/ExternalLink/&lt;direction&gt;/Link).
 */
public class ExternalLinkHandler extends BaseObjectHandler {
  private BaseObject[] objects;

  @Override
  public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
    ExternalLinkHandler handler = new ExternalLinkHandler();
    handler.objects = new BaseObject[] { (BaseObject) Objects.findObject(sessionController, id) };
    return handler;
  }

  @Override
  public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
    PropertyMap result = new PropertyMap();
    result.put("link", new ExternalLink(this.objects).create(data));
    return result;
  }
}
