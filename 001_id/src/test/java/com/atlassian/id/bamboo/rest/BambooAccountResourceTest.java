/*
 * Checks that the account resource saves the submitted jabber address, repository aliases and IDE
 * port together with the stored user's name, email, full name and groups, and that an invalid IDE
 * port ends in a 400 ValidationException before the user manager is touched.
 */
package com.atlassian.id.bamboo.rest;

import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.id.common.rest.ValidationException;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.*;

public class BambooAccountResourceTest
{
    private final BambooUserManager bambooUserManager = mock(BambooUserManager.class);
    /**
     * The signed-in user is always jane.
     */
    private final BambooAccountResource resource = new BambooAccountResource(() -> () -> "jane", bambooUserManager);

    @Test
    public void savesRequestDetailsWithStoredUser()
    {
        final BambooUser user = mock(BambooUser.class);
        when(user.getUsername()).thenReturn("jane");
        when(user.getEmail()).thenReturn("jane@x.org");
        when(user.getFullName()).thenReturn("Jane Doe");
        when(bambooUserManager.getBambooUser("jane")).thenReturn(user);
        when(bambooUserManager.getGroupNamesAsList(user)).thenReturn(List.of("admin"));
        resource.editAccount(details("12345"));
        // Password and the two unused arguments go through as null. Email and full name come from
        // the stored user, while jabber address, aliases and IDE port come from the request.
        verify(bambooUserManager).saveUser("jane", null, "jane@x.org", "Jane Doe", "j@x.org", null, null,
                List.of("admin"), List.of(1L, 3L), "12345");
    }

    @Test
    public void badIdePortIsRefusedAndNothingSaved()
    {
        try
        {
            // Five digits are saved in the test above, while six are refused.
            resource.editAccount(details("123456"));
            fail();
        }
        catch (ValidationException e)
        {
            assertEquals(400, e.getResponse().getStatus());
            // The error body maps the property name idePort to a message key, not to display text.
            assertEquals(Map.of("idePort", "atlassian.account.edit.form.error.idePort"), e.getResponse().getEntity());
        }
        // Nothing at all is looked up or saved, so validation runs before the stored user is
        // fetched.
        verifyNoInteractions(bambooUserManager);
    }

    private static BambooAccountDetails details(final String idePort)
    {
        final BambooAccountDetails details = new BambooAccountDetails();
        details.setJabberAddress("j@x.org");
        details.setRepositoryAliases(List.of(1L, 3L));
        details.setIdePort(idePort);
        return details;
    }
}
