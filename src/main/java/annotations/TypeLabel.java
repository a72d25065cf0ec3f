/*
 * Marks a type with one optional string label, empty by default; SOURCE retention means the
 * compiler discards it, so it is gone at runtime.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface TypeLabel {

    String value() default "";

}
