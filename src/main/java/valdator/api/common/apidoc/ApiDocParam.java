package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a parameter of a call: a request bean field, or by name inside ApiDocParams. With a
 * modelName the parameter is documented as a model made of params; arrayTypes is a comma separated
 * list of allowed values (each element may itself be a comma separated list).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface ApiDocParam {
    String name() default "";

    String desc() default "";

    boolean required() default false;

    String[] arrayTypes() default {};

    String modelName() default "";

    ApiDocModelParam[] params() default {};
}
