/*
 * Turns submitted XML or script text into objects inside a folder. xml() parses the XML, creates
 * the parsed objects inside a RoiTransactionHandler and returns each created object as a string;
 * js() lets admin sessions evaluate a script with the session and folder bound. Both use the
 * target folder when one is given and the root folder when it is null or empty, and the rest
 * variants delegate to them.
 */
package valdator.api.parse.impl;

import valdator.api.common.beans.common.Property;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.utils.Objects;
import valdator.api.parse.beans.request.JsRequest;
import valdator.api.parse.beans.request.XmlRequest;
import valdator.api.parse.beans.response.JsResponse;
import valdator.api.parse.beans.response.XmlResponse;
import valdator.api.parse.service.Parse;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.scripting.EngineContext;

import java.util.List;

import javax.jws.WebService;

@WebService(endpointInterface = "valdator.api.parse.service.Parse")
public class ParseImpl extends BaseService implements Parse {

	/**
	 * Left empty; the class has no fields, and each call takes its SessionController from the
	 * request.
	 */
	@Override
	public void init(SessionController sessionController, String metaDbPath) {
	}

	@Override
	public XmlResponse xml(XmlRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		XmlResponse response = new XmlResponse();
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			String xml = request.getXml();
			// The check is case-sensitive and exact at position zero, so "<root/>" becomes the
			// UTF-8 declaration, a newline and "<root/>".
			if (!xml.startsWith("<?xml"))
				xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml;
			RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
			roiXMLParser.setXmlString(xml);
			// Parsing runs before rth.begin(), so only object creation happens inside the
			// transaction.
			ParserObject po = roiXMLParser.parse();
			rth.begin();
			FolderObjectClientBean folder;
			String target = request.getTarget();
			// A non-empty target is looked up and cast; an object that is not a folder fails the
			// cast and reaches ApiException.handle.
			if (target != null && !target.isEmpty())
				folder = (FolderObjectClientBean) Objects.findObject(sessionController, target);
			else
				folder = Objects.root(sessionController);
			CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController, folder);
			List<AttributeValue> result = createRoiObjectsFromParseObject.create(po);
			if (po != null) {
				List<String> data = response.getData();
				// Adds the toString() of each created object, in the order create() returned them.
				for (AttributeValue av : result)
					data.add(av.getObject().toString());
			}
			rth.end();
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return response;
	}

	@Override
	public XmlResponse restXml(XmlRequest request, String target) throws ApiException {
		// The path value replaces any target sent in the request body.
		request.setTarget(target);
		return xml(request);
	}

	@Override
	public JsResponse js(JsRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		// Rejects non-admin sessions before any folder lookup or script engine is created.
		if (!sessionController.isAdminEnabled())
			throw new ApiAccessDeniedException();
		JsResponse response = new JsResponse();
		FolderObjectClientBean folder;
		String target = request.getTarget();
		// Resolved outside the try, so lookup or cast failures propagate without passing through
		// ApiException.handle.
		if (target != null && !target.isEmpty())
			folder = (FolderObjectClientBean) Objects.findObject(sessionController, target);
		else
			folder = Objects.root(sessionController);
		EngineContext context = new EngineContext(false, sessionController);
		try {
			// The same controller is bound under four names, and scripts may use any of them.
			context.put("sessionController", sessionController);
			context.put("sc", sessionController);
			context.put("sessionControllerAdmin", sessionController);
			context.put("sca", sessionController);
			context.put("folder", folder);
			response.setData(Property.valueOf(context.eval(request.getJs())));
		} catch (Exception e) {
			ApiException.handle(e);
		} finally {
			// Releases the engine context whether eval succeeds or throws.
			context.release();
		}
		return response;
	}

	@Override
	public JsResponse restJs(JsRequest request, String target) throws ApiException {
		request.setTarget(target);
		return js(request);
	}

}
