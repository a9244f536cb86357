package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents an API call for the api documentation (see ApiDocScanner / ApiConverter). Calls of a
 * group other than Groups.NONE are documented through the method that extends the group
 * (ApiDocExtend).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiDoc {
    String version();

    Category[] category();

    Groups group() default Groups.NONE;

    int position() default 0;

    String summary() default "";

    String notes() default "";

    String nickname() default "";
}
