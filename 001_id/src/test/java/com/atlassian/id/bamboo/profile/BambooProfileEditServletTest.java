package com.atlassian.id.bamboo.profile;

import com.atlassian.bamboo.author.ExtendedAuthor;
import com.atlassian.bamboo.author.ExtendedAuthorManager;
import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyException;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

public class BambooProfileEditServletTest
{
    private final UserManager userManager = mock(UserManager.class);
    private final BambooUserManager bambooUserManager = mock(BambooUserManager.class);
    private final SoyTemplateRenderer renderer = mock(SoyTemplateRenderer.class);
    private final LoginUriProvider loginUriProvider = mock(LoginUriProvider.class);
    private final ExtendedAuthorManager authors = mock(ExtendedAuthorManager.class);
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final HttpServletResponse response = mock(HttpServletResponse.class);
    private final BambooUser user = mock(BambooUser.class);

    @Test
    @SuppressWarnings("unchecked")
    public void signedInUserGetsProfilePageWithLinkedAuthorsSelected() throws Exception
    {
        final ExtendedAuthor jane = author(1L, "jane"), jdoe = author(2L, "jdoe");
        when(authors.getAvailableAuthors(user)).thenReturn(ImmutableList.of(jane, jdoe));
        when(authors.getLinkedAuthorForUser(user)).thenReturn(ImmutableList.of(jdoe));
        get("jane");
        final ArgumentCaptor<Map<String, Object>> data = ArgumentCaptor.forClass(Map.class);
        verify(renderer).render(any(), eq("com.atlassian.id.atlassian-account-plugin:bamboo-soy-templates"), eq("page.profile"), data.capture());
        assertEquals(user, data.getValue().get("user"));
        assertEquals(ImmutableList.of(ImmutableMap.of("text", "jane", "value", 1L, "selected", false),
                ImmutableMap.of("text", "jdoe", "value", 2L, "selected", true)),
                ImmutableList.copyOf((Iterable<?>) data.getValue().get("repositoryAliasesOptions")));
        assertEquals("/plugins/servlet/edit-profile", data.getValue().get("currentUrl"));
    }

    @Test
    public void anonymousRequestIsRedirectedToLogin() throws Exception
    {
        when(loginUriProvider.getLoginUri(URI.create("/plugins/servlet/edit-profile"))).thenReturn(URI.create("/login?next=edit"));
        get(null);
        verify(response).sendRedirect("/login?next=edit");
    }

    @Test(expected = ServletException.class)
    public void renderFailureBecomesServletException() throws Exception
    {
        doThrow(new SoyException(null)).when(renderer).render(any(), any(), any(), any());
        get("jane");
    }

    @Test
    public void redirectCarriesTargetOnToProfilePage() throws Exception
    {
        when(request.getParameter("target")).thenReturn("change-password");
        new RedirectToProfileServlet().doGet(request, response);
        verify(response).sendRedirect("https://id.atlassian.com/profile/?target=change-password");
    }

    private void get(final String username) throws Exception
    {
        when(userManager.getRemoteUser()).thenReturn(username == null ? null : () -> username);
        when(bambooUserManager.getBambooUser("jane")).thenReturn(user);
        when(request.getServletPath()).thenReturn("/plugins/servlet/edit-profile");
        when(response.getWriter()).thenReturn(new PrintWriter(new StringWriter()));
        new BambooProfileEditServlet(userManager, bambooUserManager, renderer, loginUriProvider, authors).doGet(request, response);
    }

    private static ExtendedAuthor author(final long id, final String name)
    {
        final ExtendedAuthor author = mock(ExtendedAuthor.class);
        when(author.getId()).thenReturn(id);
        when(author.getName()).thenReturn(name);
        return author;
    }
}
