/*
 * Runtime annotation for types or methods listing media types, defaulting to the wildcard.
 * Inherited lets subclasses pick up a class-level use.
 */
package rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE, ElementType.METHOD})
public @interface Produces {

    String[] value() default {"*/*"};
}
