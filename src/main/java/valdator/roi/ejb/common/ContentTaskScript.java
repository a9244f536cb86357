package valdator.roi.ejb.common;

import valdator.roi.scripting.EngineContext;

/**
 * Runs the ROI-engine script listed under the key <root>/Script in the MetaDB.<br/>
 * If this task does not work as expected (e.g. no entry in the MetaDB), the only reason was probably
 * that in the MetaDB is a :MutiPropertyRefernce at the path set as <root> and not a :SimpleProperty with a
 * subnode called <b>Script</b>
 *
 */
public class ContentTaskScript implements ConfigurableContentTaskInterface {

  @Override
  public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete, String metaDbPath) throws Exception {

    String script = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "/Script");

    EngineContext engineContext = new EngineContext(false, sessionController);

    try {
      // Hier muss dann noch was für utils dazu gepackt werden
      engineContext.put("sessionController", sessionController);
      engineContext.put("sc", sessionController);
      engineContext.put("sessionControllerAdmin", sessionController);
      engineContext.put("sca", sessionController);
      engineContext.put("object", contentInterface);
      engineContext.eval(script);
    } finally {
      engineContext.release();
    }
  }

}
