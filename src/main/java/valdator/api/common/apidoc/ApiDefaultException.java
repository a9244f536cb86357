package valdator.api.common.apidoc;

import valdator.api.common.exceptions.ApiException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The exceptions every call can throw (on ApiDefaultExceptionList).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiDefaultException {
    Class<? extends ApiException>[] value();
}
