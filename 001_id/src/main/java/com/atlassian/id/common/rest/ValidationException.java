/*
 * Turns a set of Bean Validation violations into a JAX-RS exception whose response is a 400 with a
 * JSON body, mapping each violating property path to its message; the caller throws it to end the
 * request.
 */
package com.atlassian.id.common.rest;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.validation.ConstraintViolation;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ValidationException extends WebApplicationException
{
    public <T> ValidationException(final Set<ConstraintViolation<T>> violations)
    {
        super(Response.status(400).type("application/json").entity(errors(violations)).build());
    }

    private static Map<String, String> errors(final Set<? extends ConstraintViolation<?>> violations)
    {
        // TreeMap keeps the keys sorted by path; when several violations share one path, only the
        // message iterated last is kept.
        final Map<String, String> errors = new TreeMap<String, String>();
        for (ConstraintViolation<?> violation : violations)
        {
            errors.put(violation.getPropertyPath().toString(), violation.getMessage());
        }
        return errors;
    }
}
