package com.atlassian.id.common.rest;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.validation.ConstraintViolation;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Answers HTTP 400 with each violated field and its message as JSON.
 */
public class ValidationException extends WebApplicationException
{
    public <T> ValidationException(final Set<ConstraintViolation<T>> violations)
    {
        super(Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON_TYPE).entity(errors(violations)).build());
    }

    private static <T> Map<String, String> errors(final Set<ConstraintViolation<T>> violations)
    {
        final Map<String, String> errors = new TreeMap<String, String>();
        for (ConstraintViolation<T> violation : violations)
        {
            errors.put(violation.getPropertyPath().toString(), violation.getMessage());
        }
        return errors;
    }
}
