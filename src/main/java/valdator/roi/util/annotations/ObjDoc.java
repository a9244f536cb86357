package valdator.roi.util.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a client bean class for the object documentation of the API (see DocImpl). The groups
 * are matched by their name against the categories in MetaDb
 * (MAIN_MODULE_MANAGEMENT/api/control/Doc/ObjDoc/&lt;category&gt;/Name); the position orders the
 * classes inside a group.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ObjDoc {

	public enum Group {
		ADMINISTRATION, AUDIT, D4W, D4WADDRESS, D4WCALENDAR, FILE, NOTE, RELATION, USERMANAGEMENT
	}

	Group[] groups();

	String description() default "";

	int position() default 0;
}
