/*
 * Bean Validation constraint for a CountryType parameter that rejects JPN and any country named in
 * the configured postcode-country list, and accepts every other country and null. On rejection,
 * type PATH makes the validator throw MetaObjectNotFoundException, while QUERY gives an ordinary
 * constraint failure.
 */
package com.draratro.csx.meta.validator;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.commons.exception.MetaObjectNotFoundException;
import com.draratro.csx.meta.commons.yaml.YamlContainer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * 地域指定のAPIでCountryが対応しているのかを検証する
 */
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidateAsAreaSupportCountry.PostCodeCountryValidator.class)
public @interface ValidateAsAreaSupportCountry {

    Class<?>[] groups() default {};

    String message() default "country";

    Class<? extends Payload>[] payload() default {};

    /**
     * PATHパラメータかQUERYパラメータかを判断
     * @return ValidatorType
     */
    AnnotationValidationType type();

    static class PostCodeCountryValidator implements ConstraintValidator<ValidateAsAreaSupportCountry, CountryType> {

        private ValidateAsAreaSupportCountry constraintAnnotation;

        /**
         * Static, so the list read from CountryConfig by the first initialize is reused by every
         * later validator instance.
         */
        private static List<String> list;

        @Override
        synchronized public void initialize(ValidateAsAreaSupportCountry region) {

            if (null == list) {
                list = YamlContainer.get(CountryConfig.class).postCodeCountryList;
            }

            this.constraintAnnotation = region;
        }

        @Override
        public boolean isValid(CountryType target,
            ConstraintValidatorContext context) {

            // A missing country is accepted; only a supplied one is checked.
            if (null == target) {
                return true;
            }

            // Each configured name is converted with CountryType.fromString and compared; a match
            // rejects, so a listed country fails even though it is not JPN.
            for (String country : list) {
                if (target.compareTo(CountryType.fromString(country)) == 0) {
                    return returnFalse();
                }
            }

            if (target.compareTo(CountryType.JPN) == 0) {
                return returnFalse();
            }

            return true;
        }

        /**
         * Rejection step used by both checks: for PATH the exception leaves validation directly,
         * so the caller gets not-found instead of a false result.
         */
        private boolean returnFalse() {

            if (AnnotationValidationType.PATH == constraintAnnotation.type()) {
                throw new MetaObjectNotFoundException();
            }

            return false;
        }
    }
}
