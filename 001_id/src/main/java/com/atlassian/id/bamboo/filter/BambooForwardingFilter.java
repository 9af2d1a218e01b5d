package com.atlassian.id.bamboo.filter;

import com.atlassian.id.common.ForwardingFilter;
import com.atlassian.sal.api.user.UserManager;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Specific implementation of ForwardingFilter to handle Bamboo urls that need to be redirected to new Atlassian Account
 * profile page.
 */
public class BambooForwardingFilter extends ForwardingFilter
{
    /**
     * Keys are matched relative to the context path. Values are dispatcher targets inside this
     * application.
     */
    private final Map<String, String> redirectRules = ImmutableMap.of("/profile/editProfile.action", "/plugins/servlet/edit-profile",
            "/profile/changePassword.action", "/plugins/servlet/redirectToProfile?target=change-password");
    private UserManager userManager;

    @Override
    protected Map<String, String> getRedirectRules()
    {
        return redirectRules;
    }

    @Override
    protected Boolean isAuthenticated()
    {
        // userManager must be injected through the setter before the first request, or this throws
        // NullPointerException.
        return userManager.getRemoteUser() != null;
    }

    public void setUserManager(final UserManager userManager)
    {
        this.userManager = userManager;
    }
}
