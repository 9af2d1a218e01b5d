package com.atlassian.id.bamboo.filter;

import com.atlassian.sal.api.features.DarkFeatureManager;
import com.atlassian.sal.api.user.UserManager;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import static org.mockito.Mockito.*;

public class BambooForwardingFilterTest
{
    private final UserManager userManager = mock(UserManager.class);
    private final DarkFeatureManager features = mock(DarkFeatureManager.class);
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final RequestDispatcher dispatcher = mock(RequestDispatcher.class);
    private final FilterChain chain = mock(FilterChain.class);

    @Test
    public void signedInUserWithFeatureOnIsForwardedByEachRule() throws Exception
    {
        when(features.isFeatureEnabledForAllUsers("atlassian.account.enabled")).thenReturn(true);
        when(userManager.getRemoteUser()).thenReturn(() -> "jane");
        filter("/bamboo/profile/editProfile.action");
        filter("/bamboo//profile/changePassword.action");
        verify(request).getRequestDispatcher("/plugins/servlet/edit-profile");
        verify(request).getRequestDispatcher("/plugins/servlet/redirectToProfile?target=change-password");
        verify(dispatcher, times(2)).forward(request, null);
        verifyNoInteractions(chain);
    }

    @Test
    public void chainGoesOnWithFeatureOffNobodySignedInOrNoRuleMatching() throws Exception
    {
        filter("/bamboo/profile/editProfile.action");
        when(features.isFeatureEnabledForAllUsers("atlassian.account.enabled")).thenReturn(true);
        filter("/bamboo/profile/editProfile.action");
        when(userManager.getRemoteUser()).thenReturn(() -> "jane");
        filter("/profile/editProfile.action");
        verify(chain, times(3)).doFilter(request, null);
        verifyNoInteractions(dispatcher);
    }

    private void filter(final String uri) throws Exception
    {
        final BambooForwardingFilter filter = new BambooForwardingFilter();
        filter.setUserManager(userManager);
        filter.setDarkFeatureManager(features);
        when(request.getContextPath()).thenReturn("/bamboo");
        when(request.getRequestURI()).thenReturn(uri);
        when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
        filter.doFilter(request, null, chain);
    }
}
