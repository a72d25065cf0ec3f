/*
 * Bean Validation constraint for a CountryType parameter that accepts only JPN and null. Any other
 * country is rejected: with type PATH the validator throws MetaObjectNotFoundException, with QUERY
 * it returns false as a normal constraint violation.
 */
package com.draratro.csx.meta.validator;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.commons.exception.MetaObjectNotFoundException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * プロバイダ指定のAPIでCountryが対応しているのかを検証する(日本のみ)
 */
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidateAsProviderSupportCountry.PostCodeCountryValidator.class)
public @interface ValidateAsProviderSupportCountry {

    Class<?>[] groups() default {};

    String message() default "country";

    Class<? extends Payload>[] payload() default {};

    /**
     * PATHパラメータかQUERYパラメータかを判断
     * @return ValidatorType
     */
    AnnotationValidationType type();

    static class PostCodeCountryValidator implements ConstraintValidator<ValidateAsProviderSupportCountry, CountryType> {

        /**
         * Kept from initialize so returnFalse can read type(); isValid depends on initialize
         * having run first.
         */
        private ValidateAsProviderSupportCountry constraintAnnotation;

        @Override
        synchronized public void initialize(ValidateAsProviderSupportCountry region) {

            this.constraintAnnotation = region;
        }

        @Override
        public boolean isValid(CountryType target,
            ConstraintValidatorContext context) {

            // Null is accepted, so an absent country is not rejected by this constraint.
            if (null == target) {
                return true;
            }

            if (target.compareTo(CountryType.JPN) == 0) {
                return true;
            }

            return returnFalse();
        }

        /**
         * For PATH the thrown exception replaces a false result, so callers see not-found rather
         * than a validation message.
         */
        private boolean returnFalse() {

            if (AnnotationValidationType.PATH == constraintAnnotation.type()) {
                throw new MetaObjectNotFoundException();
            }

            return false;
        }
    }
}
