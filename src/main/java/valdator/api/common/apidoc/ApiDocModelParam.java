package valdator.api.common.apidoc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a property of a model: a response bean field, or a part of an ApiDocParam model.
 * items is a comma separated list of the item types of an ARRAY.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApiDocModelParam {
    /**
     * The type names of the documentation (swagger).
     */
    public enum ReturnType {
        STRING("string"), BOOLEAN("boolean"), INTEGER("integer"), ARRAY("array"), MODEL("model");

        private final String value;

        private ReturnType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    String name() default "";

    String desc() default "";

    ReturnType type() default ReturnType.STRING;

    boolean required() default false;

    String items() default "";
}
