/*
 * Drives the profile edit servlet with mocked host managers and a renderer lambda that captures
 * the template data. The tests check four things: the rendered page and its data, the redirect of
 * an anonymous user to the login URI built from the servlet path, that a render failure is
 * wrapped, and that the redirect servlet carries the target parameter on. The get helper builds a
 * new servlet for each call. It passes a user manager that names the given user, and a login
 * provider that prefixes /login?return= to the URI it receives.
 */
package com.atlassian.id.bamboo.profile;

import com.atlassian.bamboo.author.ExtendedAuthor;
import com.atlassian.bamboo.author.ExtendedAuthorManager;
import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.soy.renderer.SoyException;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.common.collect.ImmutableList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

public class BambooProfileEditServletTest
{
    private final BambooUserManager bambooUserManager = mock(BambooUserManager.class);
    private final ExtendedAuthorManager authors = mock(ExtendedAuthorManager.class);
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final HttpServletResponse response = mock(HttpServletResponse.class);
    private final BambooUser user = mock(BambooUser.class);
    /**
     * The capturing renderer fills this map with the template data, plus a template key that joins
     * the module key and the template name with a slash.
     */
    private final Map<String, Object> rendered = new HashMap<>();

    @Test
    public void signedInUserGetsProfilePageWithLinkedAuthorsSelected() throws Exception
    {
        final ExtendedAuthor a1 = author(1), a2 = author(2);
        when(authors.getAvailableAuthors(user)).thenReturn(List.of(a1, a2));
        // Every available author becomes an option, and an option is selected only when that
        // author is also linked, so here a1 is unselected and a2 is selected.
        when(authors.getLinkedAuthorForUser(user)).thenReturn(List.of(a2));
        get("jane", (out, module, template, data) ->
        {
            rendered.putAll(data);
            rendered.put("template", module + "/" + template);
        });
        assertEquals("com.atlassian.id.atlassian-account-plugin:bamboo-soy-templates/page.profile", rendered.get("template"));
        assertEquals(user, rendered.get("user"));
        // Each option is a map of text (the name), value (the id) and selected. copyOf turns the
        // rendered Iterable into a List so that List equality applies.
        assertEquals(List.of(Map.of("text", "a1", "value", 1L, "selected", false), Map.of("text", "a2", "value", 2L, "selected", true)),
                ImmutableList.copyOf((Iterable<?>) rendered.get("repositoryAliasesOptions")));
        assertEquals("/plugins/servlet/edit-profile", rendered.get("currentUrl"));
    }

    @Test
    public void anonymousRequestIsRedirectedToLogin() throws Exception
    {
        get(null, null);
        // The renderer is null here, so a render attempt would throw and fail the test; the
        // servlet must redirect without rendering.
        verify(response).sendRedirect("/login?return=/plugins/servlet/edit-profile");
    }

    @Test(expected = ServletException.class)
    public void renderFailureBecomesServletException() throws Exception
    {
        get("jane", (out, module, template, data) ->
        {
            // A SoyException from the renderer has to surface from doGet as a ServletException.
            throw new SoyException(null);
        });
    }

    @Test
    public void redirectCarriesTargetOnToProfilePage() throws Exception
    {
        when(request.getParameter("target")).thenReturn("change-password");
        // The redirect servlet is exercised with the same mocked request and response.
        new RedirectToProfileServlet().doGet(request, response);
        verify(response).sendRedirect("https://id.atlassian.com/profile/?target=change-password");
    }

    private void get(final String username, final SoyTemplateRenderer renderer) throws Exception
    {
        when(bambooUserManager.getBambooUser("jane")).thenReturn(user);
        when(request.getServletPath()).thenReturn("/plugins/servlet/edit-profile");
        // A writer over a StringWriter accepts the page output and discards it.
        when(response.getWriter()).thenReturn(new PrintWriter(new StringWriter()));
        // A null username makes the user manager return no profile. The login lambda shows which
        // URI the servlet passes as the place to return to.
        new BambooProfileEditServlet(() -> username == null ? null : () -> username, bambooUserManager, renderer,
                uri -> URI.create("/login?return=" + uri), authors).doGet(request, response);
    }

    private static ExtendedAuthor author(final long id)
    {
        // The mock authors get names a1, a2 and so on, matching their ids, so the options can be
        // predicted.
        final ExtendedAuthor author = mock(ExtendedAuthor.class);
        when(author.getId()).thenReturn(id);
        when(author.getName()).thenReturn("a" + id);
        return author;
    }
}
