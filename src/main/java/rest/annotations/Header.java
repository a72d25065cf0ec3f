/*
 * Runtime-visible annotation for parameters, methods or fields, carrying one required string value
 * with no default.
 */
package rest.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Header {

    String value();
}
