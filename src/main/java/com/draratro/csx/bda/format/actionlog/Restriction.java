/*
 * Method annotation kept at runtime so it can be read by reflection. It declares checks for a
 * getter: whether it is mandatory, min and max bounds, a list size cap, a regex and an EnumBase
 * class of allowed values. Unset attributes default to the widest values of their types or to an
 * empty regex.
 */
package com.draratro.csx.bda.format.actionlog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Restriction {

  boolean mandatory() default false;

  long max() default Long.MAX_VALUE;

  long min() default Long.MIN_VALUE;

  int maxListSize() default Integer.MAX_VALUE;

  String regex() default "";

  Class<? extends EnumBase> clazz() default NoCheck.class;

  /**
   * Default for clazz, because annotation members cannot default to null. Its getValue returns
   * null.
   */
  class NoCheck implements EnumBase {

    @Override
    public Object getValue() {
      return null;
    }

  }

}
