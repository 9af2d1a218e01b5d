/*
 * Serves the profile edit page. doGet redirects visitors who are not logged in to the login page,
 * and otherwise renders a Soy template for the logged-in Bamboo user. The template data lists
 * every author available to that user and marks as selected each one already linked to the user,
 * so the page can offer repository alias choices.
 */
package com.atlassian.id.bamboo.profile;

import com.atlassian.bamboo.author.ExtendedAuthor;
import com.atlassian.bamboo.author.ExtendedAuthorManager;
import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.soy.renderer.SoyException;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ProfileEditServlet for Bamboo.
 */
public class BambooProfileEditServlet extends HttpServlet
{
    private final UserManager userManager;
    private final BambooUserManager bambooUserManager;
    private final SoyTemplateRenderer soyTemplateRenderer;
    private final LoginUriProvider loginUriProvider;
    private final ExtendedAuthorManager extendedAuthorManager;

    public BambooProfileEditServlet(UserManager userManager, BambooUserManager bambooUserManager, SoyTemplateRenderer soyTemplateRenderer,
                                    LoginUriProvider loginUriProvider, ExtendedAuthorManager extendedAuthorManager)
    {
        this.userManager = userManager;
        this.bambooUserManager = bambooUserManager;
        this.soyTemplateRenderer = soyTemplateRenderer;
        this.loginUriProvider = loginUriProvider;
        this.extendedAuthorManager = extendedAuthorManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // A null profile means no one is logged in.
        UserProfile currentUser = userManager.getRemoteUser();
        resp.setContentType("text/html;charset=UTF-8");

        if (currentUser != null)
        {
            renderProfilePage(req, resp, bambooUserManager.getBambooUser(currentUser.getUsername()));
        }
        else
        {
            // The servlet path is passed as the return URI for the login page, so the visitor can
            // be sent back to this page.
            URI loginUri = loginUriProvider.getLoginUri(URI.create(req.getServletPath()));
            resp.sendRedirect(loginUri.toASCIIString());
        }
    }

    /**
     * Writes the rendered page straight to the response writer, and a template failure surfaces as
     * a ServletException.
     */
    private void renderProfilePage(HttpServletRequest req, HttpServletResponse resp, BambooUser bambooUser) throws IOException, ServletException
    {
        final PrintWriter out = resp.getWriter();
        // currentUrl carries only the servlet path, without the context path or query string.
        final Map<String, Object> soyData = ImmutableMap.<String, Object>of("user", bambooUser,
                "repositoryAliasesOptions", getRepositoryAliasesOptions(bambooUser),
                "currentUrl", URI.create(req.getServletPath()).toASCIIString());
        try
        {
            soyTemplateRenderer.render(out, "com.atlassian.id.atlassian-account-plugin:bamboo-soy-templates", "page.profile", soyData);
        }
        catch (SoyException e)
        {
            throw new ServletException(e);
        }
        finally
        {
            // The writer is closed whether or not rendering succeeds, which ends the response.
            out.close();
        }
    }

    /**
     * Iterables.transform returns a lazy view, so each option map is built only when the template
     * iterates, while the linked alias ids are fetched once up front. Example: with available
     * authors A (id 1) and B (id 2), and B linked, this gives {text A, value 1, selected false}
     * and {text B, value 2, selected true}.
     */
    @VisibleForTesting
    protected Iterable<Map<String, Object>> getRepositoryAliasesOptions(final BambooUser bambooUser)
    {
        final List<Long> userAliases = getUserAliases(bambooUser);
        return Iterables.transform(extendedAuthorManager.getAvailableAuthors(bambooUser),
                new Function<ExtendedAuthor, Map<String, Object>>()
                {
                    public Map<String, Object> apply(ExtendedAuthor author)
                    {
                        return ImmutableMap.<String, Object>of("text", author.getName(),
                                "value", author.getId(),
                                "selected", userAliases.contains(author.getId()));
                    }
                }
        );
    }

    private List<Long> getUserAliases(BambooUser bambooUser)
    {
        // copyOf materializes the ids, so the contains check for each option does not query the
        // manager again.
        return ImmutableList.copyOf(Iterables.transform(extendedAuthorManager.getLinkedAuthorForUser(bambooUser), new Function<ExtendedAuthor, Long>()
        {
            public Long apply(final ExtendedAuthor alias)
            {
                return alias.getId();
            }
        }));
    }
}
