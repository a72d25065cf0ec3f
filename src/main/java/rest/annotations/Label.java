/*
 * Runtime-visible annotation for parameters, methods or fields. Its string value may be omitted,
 * in which case it defaults to empty.
 */
package rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Label {

    String value() default "";
}
