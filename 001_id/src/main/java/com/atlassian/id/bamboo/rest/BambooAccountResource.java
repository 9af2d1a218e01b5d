/*
 * Handles PUT /account for the logged-in user. The JSON body is first checked against the Bean
 * Validation annotations on BambooAccountDetails. Only if it passes is the user saved with the new
 * jabber address, repository aliases and IDE port. Username, email, full name and group names are
 * taken from the stored user.
 */
package com.atlassian.id.bamboo.rest;

import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.id.common.rest.BeanValidation;
import com.atlassian.id.common.rest.ValidationException;
import com.atlassian.sal.api.user.UserManager;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Resource to edit bamboo account specific details associated with logged in user. The resource takes as input json
 * request object for the update and then does form validation. The service does this by using Bean Validation API.
 */
@Path ("/")
@Consumes ("application/json")
@Produces ("application/json")
public class BambooAccountResource
{
    private final UserManager userManager;
    private final BambooUserManager bambooUserManager;

    public BambooAccountResource(final UserManager userManager, final BambooUserManager bambooUserManager)
    {
        this.userManager = userManager;
        this.bambooUserManager = bambooUserManager;
    }

    @PUT
    @Path ("account")
    public BambooAccountDetails editAccount(BambooAccountDetails accountDetails) throws ValidationException
    {
        final Set<ConstraintViolation<BambooAccountDetails>> constraintViolations = BeanValidation.validate(accountDetails);
        // Any violation stops the request here, before anything is saved.
        if (!constraintViolations.isEmpty())
        {
            throw new ValidationException(constraintViolations);
        }

        BambooUser user = getCurrentUser();

        List<String> groups = bambooUserManager.getGroupNamesAsList(user);
        // Group names are passed back as read, alongside the edited fields.
        bambooUserManager.saveUser(user.getUsername(), null, user.getEmail(), user.getFullName(),
                accountDetails.getJabberAddress(),
                null,
                null,
                groups,
                accountDetails.getRepositoryAliases(),
                accountDetails.getIdePort());
        // The response echoes the submitted body rather than re-reading the saved user.
        return accountDetails;
    }

    private BambooUser getCurrentUser()
    {
        // Looks up the Bamboo user by the remote user's username, so the caller must be logged in.
        return bambooUserManager.getBambooUser(userManager.getRemoteUser().getUsername());
    }
}
