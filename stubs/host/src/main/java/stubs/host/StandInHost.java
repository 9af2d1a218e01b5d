// Stand-in host, not the real CI server: runs the plug-in's real classes in an embedded Jetty on localhost, where the
// host would mount them, with in-memory stand-ins for the host's services.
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
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyException;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.google.template.soy.SoyFileSet;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.eclipse.jetty.server.HttpConnection;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInHost
{
    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final List<ExtendedAuthor> AUTHORS = List.of(new Author(1, "jane"), new Author(2, "Jane Doe"), new Author(3, "admin"));

    public static void main(String[] args) throws Exception
    {
        USERS.put("jane", new User("jane", "jane@example.com", "Jane Doe", null, null, List.of("bamboo-users"), List.of()));
        USERS.put("admin", new User("admin", "admin@example.com", "Administrator", null, null, List.of("bamboo-admin"), List.of()));
        // The signed-in user is the user named by the request's HTTP Basic credentials; no password is checked.
        UserManager userManager = () ->
        {
            String auth = HttpConnection.getCurrentConnection().getHttpChannel().getRequest().getHeader("Authorization");
            String name = auth == null || !auth.startsWith("Basic ") ? null : new String(Base64.getDecoder().decode(auth.substring(6)), UTF_8).split(":")[0];
            return USERS.containsKey(name) ? () -> name : null;
        };
        LoginUriProvider loginUriProvider = uri -> URI.create("/login?returnUri=" + URLEncoder.encode(uri.toString(), UTF_8));
        Users users = new Users();
        BambooForwardingFilter filter = new BambooForwardingFilter();
        filter.setUserManager(userManager);
        filter.setDarkFeatureManager(Boolean::getBoolean);
        DefaultResourceConfig rest = new DefaultResourceConfig();
        rest.getSingletons().add(new BambooAccountResource(userManager, users));
        rest.getSingletons().add(new JacksonJsonProvider());
        AtlassianIdAvatarProvider avatars = new AtlassianIdAvatarProvider();

        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(new FilterHolder(filter), "/profile/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new BambooProfileEditServlet(userManager, users, new SoyRenderer(), loginUriProvider, users)), "/plugins/servlet/edit-profile");
        context.addServlet(new ServletHolder(new RedirectToProfileServlet()), "/plugins/servlet/redirectToProfile");
        context.addServlet(new ServletHolder(new ServletContainer(rest)), "/rest/atlassian-account/1.0/*");
        // The avatar answers with a redirect to its URL; the host's own pages with a line naming the page.
        ServletHolder hostPages = new ServletHolder(new HttpServlet()
        {
            @Override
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
        context.addServlet(hostPages, "/login");

        Server server = new Server(new InetSocketAddress("localhost", Integer.getInteger("host.port", 8085)));
        server.setHandler(context);
        server.start();
        System.out.println("Stand-in host on " + server.getURI());
        server.join();
    }

    // Each record accessor named get... is the user's getter; saveUser replaces the stored record.
    public record User(String getUsername, String getEmail, String getFullName, String getJabberAddress, String getIdePort,
                       List<String> groups, List<Long> authorIds) implements BambooUser
    {
    }

    // The record's accessors are the author's getters.
    record Author(long getId, String getName) implements ExtendedAuthor
    {
    }

    static class Users implements BambooUserManager, ExtendedAuthorManager
    {
        public BambooUser getBambooUser(String username)
        {
            return USERS.get(username);
        }

        public List<String> getGroupNamesAsList(BambooUser user)
        {
            return ((User) user).groups();
        }

        public void saveUser(String username, String password, String email, String fullName, String jabberAddress,
                             Object unused6, Object unused7, List<String> groups, List<Long> authorIds, String idePort)
        {
            USERS.put(username, new User(username, email, fullName, jabberAddress, idePort, groups, authorIds));
        }

        public Iterable<ExtendedAuthor> getAvailableAuthors(BambooUser user)
        {
            return AUTHORS;
        }

        public Iterable<ExtendedAuthor> getLinkedAuthorForUser(BambooUser user)
        {
            return AUTHORS.stream().filter(author -> ((User) user).authorIds().contains(author.getId())).collect(Collectors.toList());
        }
    }

    // Hands on to Closure Templates: compiles the Soy files of the web-resource that the key names in the plug-in's
    // descriptor and renders the template with Tofu.
    static class SoyRenderer implements SoyTemplateRenderer
    {
        @SuppressWarnings("unchecked")
        public void render(Appendable out, String completeModuleKey, String templateName, Map<String, Object> data) throws SoyException
        {
            try
            {
                String[] key = completeModuleKey.split(":");
                NodeList locations = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/atlassian-plugin[@key='" + key[0]
                        + "']/web-resource[@key='" + key[1] + "']/resource[@type='soy']/@location",
                        new InputSource(StandInHost.class.getResource("/atlassian-plugin.xml").toString()), XPathConstants.NODESET);
                SoyFileSet.Builder files = SoyFileSet.builder();
                for (int i = 0; i < locations.getLength(); i++)
                {
                    files.add(StandInHost.class.getResource(locations.item(i).getNodeValue()));
                }
                files.build().compileToTofu().newRenderer(templateName).setData((Map<String, ?>) toSoy(data)).render(out);
            }
            catch (Exception e)
            {
                throw new SoyException(e);
            }
        }

        // Tofu takes maps, lists and plain values only: beans become maps of their getters.
        private static Object toSoy(Object value) throws ReflectiveOperationException
        {
            if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
            {
                return value;
            }
            if (value instanceof Iterable)
            {
                List<Object> list = new ArrayList<>();
                for (Object item : (Iterable<?>) value)
                {
                    list.add(toSoy(item));
                }
                return list;
            }
            Map<String, Object> map = new LinkedHashMap<>();
            if (value instanceof Map)
            {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                {
                    map.put(entry.getKey().toString(), toSoy(entry.getValue()));
                }
                return map;
            }
            for (Method getter : value.getClass().getMethods())
            {
                String name = getter.getName();
                if (name.startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class)
                {
                    map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toSoy(getter.invoke(value)));
                }
            }
            return map;
        }
    }
}
