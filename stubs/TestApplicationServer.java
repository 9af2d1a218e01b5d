// Stand-in for the applications under test: test users in memory. Run: java stubs/TestApplicationServer.java <port>
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.TreeSet;

public class TestApplicationServer {

    public static void main(String[] args) throws Exception {
        Set<String> users = new TreeSet<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/users", exchange -> {
            String method = exchange.getRequestMethod();
            String email = method.equals("POST") ? new String(exchange.getRequestBody().readAllBytes()) : exchange.getRequestURI().getPath().substring(6);
            int status = switch (method) {
                case "POST" -> users.add(email) ? 201 : 409;
                case "DELETE" -> users.remove(email.substring(1)) ? 204 : 404;
                default -> 200;
            };
            System.out.println(method + " " + email + " " + status);
            byte[] body = status == 200 ? (String.join("\n", users) + "\n").getBytes() : new byte[0];
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
