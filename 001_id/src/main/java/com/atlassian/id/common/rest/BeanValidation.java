/*
 * Runs Bean Validation on any bean with one default validator, built once when the class loads,
 * and returns its constraint violations; an empty set means the bean is valid.
 */
package com.atlassian.id.common.rest;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

public final class BeanValidation
{
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    public static <T> Set<ConstraintViolation<T>> validate(final T bean)
    {
        return VALIDATOR.validate(bean);
    }
}
