/*
 * Checks that the filter forwards profile actions under the request's context path to the
 * plug-in's servlets only when the feature flag is on and a user is signed in, and that it hands
 * every other request on down the chain unchanged.
 */
package com.atlassian.id.bamboo.filter;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import static org.mockito.Mockito.*;

public class BambooForwardingFilterTest
{
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final RequestDispatcher dispatcher = mock(RequestDispatcher.class);
    private final FilterChain chain = mock(FilterChain.class);

    @Test
    public void forwardsByEachRuleOnlyWithFeatureOnAndUserSignedIn() throws Exception
    {
        filter(true, true, "/bamboo/profile/editProfile.action");
        // The doubled slash still matches the change-password rule, which forwards to the redirect
        // servlet with target=change-password.
        filter(true, true, "/bamboo//profile/changePassword.action");
        verify(request).getRequestDispatcher("/plugins/servlet/edit-profile");
        verify(request).getRequestDispatcher("/plugins/servlet/redirectToProfile?target=change-password");
        // The response is null throughout, so both forward and doFilter are checked with null.
        verify(dispatcher, times(2)).forward(request, null);
        verifyNoInteractions(chain);
        // Clears the recorded calls and stubs; each filter() call sets up the request stubs again.
        reset(request, dispatcher);
        filter(false, true, "/bamboo/profile/editProfile.action");
        filter(true, false, "/bamboo/profile/editProfile.action");
        // A URI without the /bamboo context path matches no rule.
        filter(true, true, "/profile/editProfile.action");
        verify(chain, times(3)).doFilter(request, null);
        verifyNoInteractions(dispatcher);
    }

    private void filter(final boolean featureOn, final boolean signedIn, final String uri) throws Exception
    {
        final BambooForwardingFilter filter = new BambooForwardingFilter();
        // A signed-in user is a profile lambda naming jane, and null stands for an anonymous
        // request.
        filter.setUserManager(() -> signedIn ? () -> "jane" : null);
        // Only the key atlassian.account.enabled can report as enabled, and only when featureOn is
        // true.
        filter.setDarkFeatureManager(key -> featureOn && key.equals("atlassian.account.enabled"));
        when(request.getContextPath()).thenReturn("/bamboo");
        when(request.getRequestURI()).thenReturn(uri);
        when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
        filter.doFilter(request, null, chain);
    }
}
