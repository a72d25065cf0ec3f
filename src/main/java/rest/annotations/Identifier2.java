/*
 * Runtime-visible annotation for parameters, methods or fields with one required string value.
 * Documented makes its uses appear in generated Javadoc.
 */
package rest.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Identifier2 {

    String value();
}
