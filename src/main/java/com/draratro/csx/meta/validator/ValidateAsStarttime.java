/*
 * Bean Validation constraint for a start time string in the form yyyy-MM-dd'T'HH:mm:ss'Z', read as
 * UTC, that also requires the time in epoch seconds to be an exact multiple of the annotation's
 * multiples value. Null passes, while an empty, malformed or misaligned string fails.
 */
package com.draratro.csx.meta.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * start_timeの検証を行う
 */
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidateAsStarttime.StarttimeValidator.class)
public @interface ValidateAsStarttime {

    Class<?>[] groups() default {};

    String message() default "starttime";

    long multiples();

    Class<? extends Payload>[] payload() default {};

    static class StarttimeValidator implements ConstraintValidator<ValidateAsStarttime, String> {

        private long multiples = 0;

        @Override
        public void initialize(ValidateAsStarttime starttime) {

            this.multiples = starttime.multiples();
        }

        @Override
        public boolean isValid(String target, ConstraintValidatorContext context) {

            // A new formatter per call means no SimpleDateFormat state is shared between
            // concurrent validations.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            ParsePosition pos = new ParsePosition(0);

            if (null == target) {
                return true;
            }

            Date parseDate = null;
            // An empty string skips parsing and leaves parseDate null, so it fails at the final
            // check.
            if (!target.isEmpty()) {
                try {
                    // A failed parse returns null, so getTime throws and the catch below rejects
                    // it. The quoted Z is matched literally, so the formatter's time zone is
                    // set to UTC.
                    parseDate = sdf.parse(target, pos);
                    // Trailing text after a valid timestamp leaves the parse position short of the
                    // length, which rejects the input.
                    parseDate = pos.getIndex() == target.length() ? parseDate : null;
                    // With multiples 900, a time ending in :15:00 passes, while :10:00 leaves 600
                    // seconds over and fails.
                    parseDate = 0 == parseDate.getTime() / 1000 % this.multiples ? parseDate : null;
                } catch (NullPointerException e) {
                    // parse failure yields null; treated as invalid
                    parseDate = null;
                }
            }

            return null == parseDate ? false : true;
        }
    }
}
