/*
 * Dispatches one service request. End and abort requests close the held transaction handler, drop
 * it and mark the transaction finished; every other request is invoked by reflection on the
 * handler object. The finish flag and transaction handler are carried in and out through setters
 * and getters, so a caller sets them before callService and reads them afterwards. End and abort
 * requests need a transaction handler set first.
 */
package valdator.ngos.dynawebservices.server.common;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.ngos.dynawebservices.client.beans.AbortTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.EndTransactionRequestBean;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.lang.reflect.Method;

public class TransactionUtil {
	private RoiTransactionHandler transactionHandler = null;
	private boolean finishTransaction = false;

	public DynaGenericResponseBean callService(DynaWebservicesNgOsHandlerImpl callClass, DynaGenericRequestBean reqBean,
			DynaGenericResponseBean inRespBean) throws Exception {
		WebServiceSessionBean wsSessionBean = reqBean.getWsSessionBean();
		DynaGenericResponseBean respBean = null;
		// Both branches return a new TransactionResponseBean rather than a service result.
		if (reqBean instanceof EndTransactionRequestBean) {
			this.transactionHandler.end();
			this.transactionHandler = null;
			this.finishTransaction = true;
			respBean = new TransactionResponseBean();
		} else if (reqBean instanceof AbortTransactionRequestBean) {
			this.transactionHandler.abort();
			this.transactionHandler = null;
			this.finishTransaction = true;
			respBean = new TransactionResponseBean();
		} else {
			// Example: serviceMethod "getOrder" on a request of class R looks up public
			// getOrderImpl(R, WebServiceSessionBean, SessionController); getMethod matches the
			// parameter types exactly and throws NoSuchMethodException when none fits.
			Class callClassType = callClass.getClass();
			// Invokes "<serviceMethod>Impl" on the handler via reflection
			Method method = callClassType.getMethod(reqBean.getServiceMethod() + "Impl", ((Object) reqBean).getClass(),
					WebServiceSessionBean.class, SessionController.class);
			// The controller is read from the request's session bean attribute
			// "SessionController"; an exception thrown by the service arrives wrapped in an
			// InvocationTargetException.
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute("SessionController");
			respBean = (DynaGenericResponseBean) method.invoke(callClass, reqBean, wsSessionBean, sessionController);
		}
		return respBean;
	}

	public RoiTransactionHandler getTransactionHandler() {
		return this.transactionHandler;
	}

	public void setTransactionHandler(RoiTransactionHandler transactionHandler) {
		this.transactionHandler = transactionHandler;
	}

	public boolean isFinishTransaction() {
		return this.finishTransaction;
	}

	public void setFinishTransaction(boolean finishTransaction) {
		this.finishTransaction = finishTransaction;
	}

}
