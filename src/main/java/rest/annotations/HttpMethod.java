/*
 * Meta-annotation that may only be placed on other annotation types. Its value names an HTTP verb,
 * as Delete, Get, Post and Put do.
 */
package rest.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.ANNOTATION_TYPE})
public @interface HttpMethod {

    // Verb names as constants; the Delete, Get, Post and Put annotations write the matching string
    // literals instead.
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";
    public static final String HEAD = "HEAD";
    public static final String OPTIONS = "OPTIONS";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    String value();
}
