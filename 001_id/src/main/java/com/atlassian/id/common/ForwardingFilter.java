package com.atlassian.id.common;

import com.atlassian.sal.api.features.DarkFeatureManager;
import com.sun.jersey.api.uri.UriTemplate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards current pages to mapped destination pages if the user is logged in and the dark feature is turned on.
 * In our case, two cases: password change and more general profile based changes (jabber id etc)
 */
public abstract class ForwardingFilter implements Filter
{
    private static final Logger log = LoggerFactory.getLogger(ForwardingFilter.class);
    private DarkFeatureManager darkFeatureManager;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        // The feature flag is checked first, so isAuthenticated is only consulted when the flag is
        // on for all users. If either condition fails, the request passes straight down the chain.
        if (darkFeatureManager.isFeatureEnabledForAllUsers("atlassian.account.enabled") && isAuthenticated())
        {
            // Forward if path matches
            final HttpServletRequest httpServletRequest = (HttpServletRequest) request;

            for (String fromString : getRedirectRules().keySet())
            {
                // Rules are written relative to the application, so the context path is prepended.
                // A template is built for every rule on every request.
                final UriTemplate from = new UriTemplate(httpServletRequest.getContextPath() + fromString);
                // Doubled slashes are collapsed in one pass, so "a//b" matches but "///" only
                // becomes "//". Captured template variables are discarded.
                if (from.match(httpServletRequest.getRequestURI().replaceAll("//", "/"), new HashMap<String, String>()))
                {
                    // The first matching rule in map iteration order wins. Returning afterwards
                    // skips the chain, so the original resource never runs.
                    httpServletRequest.getRequestDispatcher(getRedirectRules().get(fromString)).forward(request, response);
                    log.info("Forwarding request from {} to {}", from, getRedirectRules().get(fromString));
                    return;
                }
            }
        }

        // No match, continue with request processing
        chain.doFilter(request, response);
    }

    @Override
    public void destroy()
    {

    }

    /**
     * Must be set before the first request, because doFilter dereferences it unconditionally.
     */
    public void setDarkFeatureManager(final DarkFeatureManager darkFeatureManager)
    {
        this.darkFeatureManager = darkFeatureManager;
    }

    /**
     * Implementations should return a map of paths from where to where should the filter redirect a user. The filter
     * supports URITemplate path variables for advanced mappings.
     *
     * @return A map of filter rules from where to where the filter should forward.
     */
    protected abstract Map<String, String> getRedirectRules();

    /**
     * Must not return null, because unboxing inside the condition would throw
     * NullPointerException.
     */
    protected abstract Boolean isAuthenticated();
}
