package com.atlassian.id.bamboo.rest;

import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.id.common.rest.ValidationException;
import com.atlassian.sal.api.user.UserManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.*;

public class BambooAccountResourceTest
{
    private final UserManager userManager = mock(UserManager.class);
    private final BambooUserManager bambooUserManager = mock(BambooUserManager.class);
    private final BambooAccountResource resource = new BambooAccountResource(userManager, bambooUserManager);

    @Test
    public void savesRequestDetailsWithStoredUserAndGroups()
    {
        final BambooUser user = mock(BambooUser.class);
        when(user.getUsername()).thenReturn("jane");
        when(user.getEmail()).thenReturn("jane@example.com");
        when(user.getFullName()).thenReturn("Jane Doe");
        when(userManager.getRemoteUser()).thenReturn(() -> "jane");
        when(bambooUserManager.getBambooUser("jane")).thenReturn(user);
        when(bambooUserManager.getGroupNamesAsList(user)).thenReturn(Arrays.asList("bamboo-admin"));
        resource.editAccount(details("12345"));
        verify(bambooUserManager).saveUser("jane", null, "jane@example.com", "Jane Doe", "jane@jabber.example.com", null, null,
                Arrays.asList("bamboo-admin"), Arrays.asList(1L, 3L), "12345");
    }

    @Test
    public void idePortThatIsNotANumberOfUpToFiveDigitsIsRefusedAndNothingSaved()
    {
        for (String idePort : new String[] {"123456", "80a"})
        {
            try
            {
                resource.editAccount(details(idePort));
                fail(idePort);
            }
            catch (ValidationException e)
            {
                assertEquals(400, e.getResponse().getStatus());
                assertEquals(Collections.singletonMap("idePort", "atlassian.account.edit.form.error.idePort"), e.getResponse().getEntity());
            }
        }
        verifyNoInteractions(bambooUserManager);
    }

    private static BambooAccountDetails details(final String idePort)
    {
        final BambooAccountDetails details = new BambooAccountDetails();
        details.setJabberAddress("jane@jabber.example.com");
        details.setRepositoryAliases(Arrays.asList(1L, 3L));
        details.setIdePort(idePort);
        return details;
    }
}
