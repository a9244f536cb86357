package valdator.api.common.utils;

import valdator.api.common.exceptions.ApiException;
import valdator.api.object.handlers.BeanHandler;
import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.common.SessionController;

/**
 * The API's implementation of valdator.roi.common.utils.Beans (loaded there by name): objects are
 * looked up by the API's ids (Objects), properties read and written as the API's property
 * expressions (BeanHandler), and errors translated into ApiExceptions.
 */
public class BeansImpl extends Beans {

    @Override
    protected <T> T lookupImpl(SessionController sessionController, String id) {
        return Objects.find(sessionController, id);
    }

    @Override
    protected <T> T tryLookupImpl(SessionController sessionController, String id) {
        return Objects.tryFind(sessionController, id);
    }

    @Override
    protected Object getImpl(SessionController sessionController, Object bean, String key) {
        return BeanHandler.getHandler(sessionController, bean, null).get(key);
    }

    @Override
    protected void setImpl(SessionController sessionController, Object bean, String key, Object value) {
        BeanHandler.getHandler(sessionController, bean, null).set(key, value);
    }

    @Override
    protected RuntimeException translateImpl(Throwable t) {
        return ApiException.get(t);
    }
}
