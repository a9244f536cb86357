/*
 * Runs one manual end-to-end call. It logs in, builds a MetaDb handle carrying the session id,
 * uploads a local file into a temp file on the server, and then calls the dynamic TestAttachment
 * service with the returned server path. Each step uses the result of the one before it, so the
 * order cannot change.
 */
package valdator.ngos.dynawebservices.client.test;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.ngos.dynawebservices.client.beans.test.TestAttachmentRequestBean;
import valdator.ngos.dynawebservices.client.beans.test.TestAttachmentResponseBean;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateTempFile;

import java.io.File;
import java.io.FileInputStream;

public class TestAttachment
{
  public static void main(String[] args)
  {
    try
    {
      // login
      DynaWebservicesCall call = new DynaWebservicesCall();
      LoginRequestBean reqBean = new LoginRequestBean();
      reqBean.setUserName("roi");
      reqBean.setPassWord("roi");
      LoginResponseBean responseBean = call.login(null, reqBean);
      
      System.err.println("We are connected ? " + responseBean.getConnected() + ", sessionId: " + responseBean.getWsSessionId());

      MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
      // The MetaDb instance is built from an environment holding the session id from login, so
      // login has to run first.
      mdbEnv.setParameter("wsSessionId", responseBean.getWsSessionId());
      MetaDb metaDb = MetaDb.getInstance(mdbEnv);

      // Create temp-file on the WS-Server-Side
      File tmpFile = new File("c:\\bubu.doc");
      FileInputStream fis = new FileInputStream(tmpFile);
      
      WsCreateTempFile createTemp = new WsCreateTempFile(responseBean, null, metaDb);
      // Length and input stream are both set before doWs, which returns the server-side path that
      // the request below refers to.
      createTemp.setFileLength((int) tmpFile.length());
      createTemp.setInputStream(fis);
      String tmpFilePath = createTemp.doWs();
      
      // assemble request
      TestAttachmentRequestBean requestBean = new TestAttachmentRequestBean();
      requestBean.setFile(tmpFilePath);

      // call webservice "testAttachment"
      TestAttachmentResponseBean bean = (TestAttachmentResponseBean) call.callDynamicService(responseBean
          .getWsSessionId(), metaDb, "TestAttachment", "testAttachment", requestBean);
    }
    catch (Throwable t)
    {
      // Any failure, from login, file opening, upload or the service call, is only printed and
      // main then returns normally.
      t.printStackTrace(System.err);
    }
  }
}
