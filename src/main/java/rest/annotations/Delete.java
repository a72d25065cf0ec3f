/*
 * Marks a method as the DELETE verb through the HttpMethod meta-annotation. It is visible at
 * runtime and has no members.
 */
package rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@HttpMethod(value="DELETE")
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD})
public @interface Delete {
}
