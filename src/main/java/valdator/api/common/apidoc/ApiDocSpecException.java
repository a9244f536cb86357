package valdator.api.common.apidoc;

import valdator.api.common.exceptions.ApiException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An error a call throws besides the default ones, told apart by its error key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiDocSpecException {
    int errorKey();

    Class<? extends ApiException> exceptionType();

    String description();
}
