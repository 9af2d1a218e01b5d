/*
 * Runs the set-up and clean-up mojos against an in-process HTTP server that keeps test users in a
 * set. Each run writes its JSON settings to a new temporary file and sets the mojo's private
 * configFilePath field by reflection before calling execute. The server answers 204 when a POST
 * adds a new email or a DELETE removes a known one, and 409 otherwise, so a second set-up run
 * fails on its first duplicate. The tests check the users created, the batch file content, that
 * clean-up removes both users and files, and that each bad setting fails with a message naming it.
 */
package com.atlassian.id.testkit.maven;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TestUserMojoTest {

    /**
     * The object is left unclosed so each test appends the closing brace, with or without
     * uniqueTestId; run() replaces URL and DIR with the server address and the output folder.
     */
    private static final String CONFIG = "{'applications': [{'application': {'name': 'app'}, 'properties': {'app.baseUrl': 'URL'}}],"
            + " 'testUserEmailPattern': 't+%s@x.org', 'usersPerScheme': 2, 'batchCount': 2, 'outputFileDirPath': 'DIR', 'outputFileNamePrefix': 'u-'";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The TreeSet keeps the emails that the server currently holds, and its contents are compared
     * with the expected set.
     */
    private final Set<String> users = new TreeSet<>();
    private HttpServer application;

    @Before
    public void startApplication() throws Exception {
        // Port 0 lets the system choose a free port; run() reads the real port back from the
        // server address.
        application = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        application.createContext("/users", exchange -> {
            // A POST adds its request body; a DELETE drops the first seven characters of the path,
            // /users/, leaving the email.
            boolean done = exchange.getRequestMethod().equals("POST") ? users.add(new String(exchange.getRequestBody().readAllBytes()))
                    : users.remove(exchange.getRequestURI().getPath().substring(7));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(done ? 204 : 409, -1);
            exchange.close();
        });
        application.start();
    }

    @After
    public void stopApplication() {
        application.stop(0);
    }

    @Test
    public void createsUsersAndBatchFilesThenDeletesBothAndFailsOnARefusal() throws Exception {
        String config = CONFIG + ", 'uniqueTestId': 'id'}";
        run(new TestUserSetUpMojo(), config);
        assertEquals(Set.of("t+id-app-1-1@x.org", "t+id-app-1-2@x.org", "t+id-app-2-1@x.org", "t+id-app-2-2@x.org"), users);
        // The file for batch 2 lists only that batch's emails, in creation order, under the
        // application name.
        assertEquals("{\"app\":[\"t+id-app-2-1@x.org\",\"t+id-app-2-2@x.org\"]}", Files.readString(new File(folder.getRoot(), "out/u-2.json").toPath()));
        try {
            // The second run repeats the same emails, so the very first POST is refused.
            run(new TestUserSetUpMojo(), config);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("POST of test user t+id-app-1-1@x.org at app answered 409", e.getMessage());
        }
        run(new TestUserCleanUpMojo(), config);
        assertEquals(Set.of(), users);
        // Clean-up deleted both batch files, leaving the output folder empty.
        assertEquals(0, new File(folder.getRoot(), "out").list().length);
    }

    @Test
    public void badSettingIsRefusedByName() throws Exception {
        // Each row holds the text to replace, its replacement and a piece of the expected message.
        // The rows rename the applications key, blank the name, rename the baseUrl key, drop %s
        // from the pattern and set usersPerScheme to 0.
        String[][] mistakes = {{"'applications'", "'none'", "applications: none"}, {"'app'}", "' '}", "no name"},
                {"app.baseUrl", "app.url", "app.baseUrl"}, {"%s@", "@", "testUserEmailPattern"}, {"2, 'b", "0, 'b", "usersPerScheme"}};
        for (String[] mistake : mistakes) {
            try {
                // Only the first match is affected by each replacement, because every search text
                // occurs once in CONFIG.
                run(new TestUserSetUpMojo(), CONFIG.replace(mistake[0], mistake[1]) + "}");
                fail(mistake[2]);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(mistake[2]));
            }
        }
    }

    private void run(AbstractTestSetUpMojo mojo, String config) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), config.replace("URL", "http://localhost:" + application.getAddress().getPort()).replace("DIR", folder.getRoot() + "/out"));
        // configFilePath is declared on AbstractTestSetUpMojo, so it is looked up there rather
        // than on the subclass.
        Field path = AbstractTestSetUpMojo.class.getDeclaredField("configFilePath");
        path.setAccessible(true);
        path.set(mojo, file.getPath());
        mojo.execute();
    }
}
