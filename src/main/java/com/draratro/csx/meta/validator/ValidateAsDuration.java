/*
 * Bean Validation constraint that accepts a duration string only when it parses as a long that is
 * an exact multiple of the annotation's multiples value; null is accepted.
 */
package com.draratro.csx.meta.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * durationの検証を行う
 */
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidateAsDuration.DurationValidator.class)
public @interface ValidateAsDuration {

    Class<?>[] groups() default {};

    String message() default "duration";

    long multiples();

    Class<? extends Payload>[] payload() default {};

    static class DurationValidator implements ConstraintValidator<ValidateAsDuration, String> {

        private long multiples = 0;

        @Override
        public void initialize(ValidateAsDuration duration) {

            this.multiples = duration.multiples();
        }

        @Override
        public boolean isValid(String target, ConstraintValidatorContext context) {

            if (null == target) {
                return true;
            }

            try {

                // With multiples 300, "21600" leaves remainder 0 and passes, "100" fails, and a
                // negative value such as "-300" also passes.
                long multiple = Long.parseLong(target);

                return 0 == multiple % this.multiples;

            } catch (Throwable e) {

                // A non-numeric string throws NumberFormatException and multiples of 0 throws
                // ArithmeticException; both end here as false.
                return false;

            }
        }
    }
}
