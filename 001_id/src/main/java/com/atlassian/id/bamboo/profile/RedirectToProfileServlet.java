/*
 * Answers every GET with a redirect to the fixed profile URL, and hands on a target request
 * parameter, when one is present, as that URL's URL-encoded query parameter.
 */
package com.atlassian.id.bamboo.profile;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectToProfileServlet extends HttpServlet
{
    private static final String PROFILE_URL = "https://id.atlassian.com/profile/";

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        final String target = req.getParameter("target");
        // No target gives the bare URL, while target change-password gives the URL plus
        // ?target=change-password; encoding keeps characters such as & or spaces from splitting
        // the value into other parameters.
        resp.sendRedirect(target == null ? PROFILE_URL : PROFILE_URL + "?target=" + URLEncoder.encode(target, "UTF-8"));
    }
}
