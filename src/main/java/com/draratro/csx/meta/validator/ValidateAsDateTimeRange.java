/*
 * Defines a Bean Validation constraint for method parameters whose nested validator accepts a
 * String of two UTC timestamps joined by a slash, such as
 * 2020-01-01T00:00:00Z/2020-01-02T00:00:00Z. A null value passes; any other value passes only when
 * it splits into exactly two parts and both parse strictly.
 */
package com.draratro.csx.meta.validator;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * ValidateAsDateTimeRange
 */
@Constraint(validatedBy = ValidateAsDateTimeRange.DateTimeRangeValidator.class)
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidateAsDateTimeRange {

    String message() default "dateTimeRange";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};

    public static class DateTimeRangeValidator implements ConstraintValidator<ValidateAsDateTimeRange, String> {

        public static final String DATETIMERANGE_DELIMITER = "/";
        public static final int DATETIMERANGE_LENGTH = 2;
        public static final int DATETIMERANGE_INDEX_STARTDATETIME = 0;
        public static final int DATETIMERANGE_INDEX_ENDDATETIME = 1;

        @Override
        public void initialize(ValidateAsDateTimeRange dateTimeRange) {
        }

        @Override
        public boolean isValid(String dateTimeRange, ConstraintValidatorContext constraintValidatorContext) {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Strict parsing rejects out-of-range fields, so 2021-02-30T00:00:00Z fails instead of
            // rolling over into March.
            mSimpleDateFormat.setLenient(false);
            // The quoted Z marks UTC, so a UTC time that the local clock skips still parses.
            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = null;
            Date endDate = null;
            // Null passes, following the Bean Validation convention of leaving null checks to
            // @NotNull.
            if (null == dateTimeRange) {
                return true;
            }
            // split drops trailing empty parts, so "A/" gives one element and "A/B/C" gives three;
            // either length skips the parse block and leaves both dates null.
            String[] ranges = dateTimeRange.split(DATETIMERANGE_DELIMITER);
            if (null != ranges && ranges.length == DATETIMERANGE_LENGTH) {
                boolean isStartValidate = false;
                boolean isEndValidate = false;
                try {
                    startDate = mSimpleDateFormat.parse(ranges[DATETIMERANGE_INDEX_STARTDATETIME]);
                    isStartValidate = true;
                    // Reached only if the start parsed; a ParseException on either half leaves
                    // that half's flag false.
                    endDate = mSimpleDateFormat.parse(ranges[DATETIMERANGE_INDEX_ENDDATETIME]);
                    isEndValidate = true;
                } catch (ParseException e) {
                }
                // both "StartDate" and "EndDate" can be parsed as "yyyy-MM-dd'T'HH:mm:ss'Z'"
                if (!isStartValidate || !isEndValidate) {
                    return false;
                }
            }
            // Catches every input that did not split into exactly two parts. The two instants are
            // not compared with each other.
            if (startDate == null || endDate == null) {
                return false;
            }
            return true;
        }
    }
}
