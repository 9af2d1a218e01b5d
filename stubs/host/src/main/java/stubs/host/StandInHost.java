// Stand-in host, not the real CI server: runs the plug-in in Jetty on localhost, its services kept in memory.
package stubs.host;

import com.atlassian.bamboo.author.ExtendedAuthor;
import com.atlassian.bamboo.author.ExtendedAuthorManager;
import com.atlassian.bamboo.user.BambooUser;
import com.atlassian.bamboo.user.BambooUserManager;
import com.atlassian.id.avatar.plugin.AtlassianIdAvatarProvider;
import com.atlassian.id.bamboo.filter.BambooForwardingFilter;
import com.atlassian.id.bamboo.profile.BambooProfileEditServlet;
import com.atlassian.id.bamboo.profile.RedirectToProfileServlet;
import com.atlassian.id.bamboo.rest.BambooAccountResource;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyException;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.template.soy.SoyFileSet;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.eclipse.jetty.server.HttpConnection;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Wires the plug-in's filter, servlets and REST resource into one Jetty context, and itself acts
 * as their user manager, author manager and template renderer. Users live only in a HashMap seeded
 * with jane and admin, so saved users are lost when the process exits, and the three authors are
 * fixed.
 */
public class StandInHost implements BambooUserManager, ExtendedAuthorManager, SoyTemplateRenderer
{
    private final Map<String, User> users = new HashMap<>(Map.of(
            "jane", new User("jane", "jane@example.com", "Jane Doe", null, null, List.of("bamboo-users"), List.of()),
            "admin", new User("admin", "admin@example.com", "Administrator", null, null, List.of("bamboo-admin"), List.of())));
    private final List<ExtendedAuthor> authors = List.of(new Author(1, "jane"), new Author(2, "Jane Doe"), new Author(3, "admin"));
    private final ObjectMapper mapper = new ObjectMapper().configure(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS, false);

    public static void main(String[] args) throws Exception
    {
        StandInHost host = new StandInHost();
        // The signed-in user is the one that the request's HTTP Basic credentials name, with no password check.
        UserManager userManager = () ->
        {
            String auth = HttpConnection.getCurrentConnection().getHttpChannel().getRequest().getHeader("Authorization");
            String name = auth == null || !auth.startsWith("Basic ") ? null : new String(Base64.getDecoder().decode(auth.substring(6)), UTF_8).split(":")[0];
            return host.users.containsKey(name) ? () -> name : null;
        };
        BambooForwardingFilter filter = new BambooForwardingFilter();
        filter.setUserManager(userManager);
        // Dark features come from JVM system properties: a key counts as enabled for all users
        // only when the host starts with -Dkey=true.
        filter.setDarkFeatureManager(Boolean::getBoolean);
        DefaultResourceConfig rest = new DefaultResourceConfig();
        rest.getSingletons().add(new BambooAccountResource(userManager, host));
        rest.getSingletons().add(new JacksonJsonProvider());
        AtlassianIdAvatarProvider avatars = new AtlassianIdAvatarProvider();

        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(new FilterHolder(filter), "/profile/*", null);
        context.addServlet(new ServletHolder(new BambooProfileEditServlet(userManager, host, host, uri -> URI.create("/login?return=" + uri), host)), "/plugins/servlet/edit-profile");
        context.addServlet(new ServletHolder(new RedirectToProfileServlet()), "/plugins/servlet/redirectToProfile");
        context.addServlet(new ServletHolder(new ServletContainer(rest)), "/rest/atlassian-account/1.0/*");
        // An avatar is a redirect to its URL; the host's own pages are a line naming the page.
        ServletHolder hostPages = new ServletHolder(new HttpServlet()
        {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
                if (req.getServletPath().equals("/avatar"))
                {
                    resp.sendRedirect(avatars.getAvatar(req.getParameter("email"), Integer.parseInt(req.getParameter("size"))).getUrl());
                }
                else
                {
                    resp.getWriter().println("Host page " + req.getRequestURI());
                }
            }
        });
        context.addServlet(hostPages, "/avatar");
        context.addServlet(hostPages, "/profile/*");

        Server server = new Server(new InetSocketAddress("localhost", Integer.getInteger("host.port", 8085)));
        server.setHandler(context);
        server.start();
        server.join();
    }

    public BambooUser getBambooUser(String username)
    {
        return users.get(username);
    }

    public List<String> getGroupNamesAsList(BambooUser user)
    {
        return ((User) user).groups();
    }

    public void saveUser(String username, String password, String email, String fullName, String jabberAddress,
                         Object unused6, Object unused7, List<String> groups, List<Long> authorIds, String idePort)
    {
        users.put(username, new User(username, email, fullName, jabberAddress, idePort, groups, authorIds));
    }

    public Iterable<ExtendedAuthor> getAvailableAuthors(BambooUser user)
    {
        return authors;
    }

    public Iterable<ExtendedAuthor> getLinkedAuthorForUser(BambooUser user)
    {
        return authors.stream().filter(author -> ((User) user).authorIds().contains(author.getId())).toList();
    }

    // Renders with Tofu the Soy files of the web-resource that the descriptor names; Tofu takes only maps, lists and
    // plain values, so Jackson turns beans into maps and iterables into lists.
    public void render(Appendable out, String completeModuleKey, String templateName, Map<String, Object> data) throws SoyException
    {
        try
        {
            NodeList locations = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//web-resource[@key='" + completeModuleKey.split(":")[1]
                    + "']/resource/@location", new InputSource(getClass().getResource("/atlassian-plugin.xml").toString()), XPathConstants.NODESET);
            SoyFileSet.Builder files = SoyFileSet.builder();
            for (int i = 0; i < locations.getLength(); i++)
            {
                files.add(getClass().getResource(locations.item(i).getNodeValue()));
            }
            files.build().compileToTofu().newRenderer(templateName).setData(mapper.readValue(mapper.writeValueAsString(data), Map.class)).render(out);
        }
        catch (Exception e)
        {
            throw new SoyException(e);
        }
    }

    public record User(String getUsername, String getEmail, String getFullName, String getJabberAddress, String getIdePort,
                       List<String> groups, List<Long> authorIds) implements BambooUser
    {
    }

    record Author(long getId, String getName) implements ExtendedAuthor
    {
    }
}
