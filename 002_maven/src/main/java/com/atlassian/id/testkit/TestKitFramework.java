/*
 * Creates test users in each application over HTTP, records them per batch in JSON files, and
 * later deletes them again using those files. All settings come from one flat string map:
 * usersPerScheme, batchCount, testUserEmailPattern, outputFileDirPath, outputFileNamePrefix, an
 * optional uniqueTestId, and one <name>.baseUrl per application. generateTestUsers POSTs each
 * email to <baseUrl>/users and writes files named prefix + batch + .json. cleanUpTestUsers needs
 * the same settings to find those files again, and for each one it DELETEs <baseUrl>/users/<email>
 * and then removes the file.
 */
package com.atlassian.id.testkit;

import com.atlassian.id.testkit.client.api.TestApplication;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record TestKitFramework(Iterable<TestApplication> applications, Map<String, String> properties) {

    /**
     * One HTTP client shared by every instance.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static TestKitFramework newFramework(Iterable<TestApplication> applications, Map<String, String> properties) {
        return new TestKitFramework(applications, properties);
    }

    public void generateTestUsers() {
        String id = properties.containsKey("uniqueTestId") ? properties.get("uniqueTestId") + "-" : "";
        int usersPerScheme = count("usersPerScheme");
        try {
            // batchCount is parsed again on every loop check; a missing or non-numeric value
            // throws NumberFormatException.
            for (int batch = 1; batch <= count("batchCount"); batch++) {
                // The LinkedHashMap keeps the applications in iteration order in the written JSON.
                Map<String, List<String>> users = new LinkedHashMap<>();
                for (TestApplication application : applications) {
                    List<String> emails = new ArrayList<>();
                    for (int user = 1; user <= usersPerScheme; user++) {
                        String email = String.format(properties.get("testUserEmailPattern"), id + application.getName() + "-" + batch + "-" + user);
                        // A refused POST throws straight away, so the current batch's file is
                        // never written, while files from earlier batches stay for cleanup.
                        emails.add(send("POST", application.getName(), email));
                    }
                    users.put(application.getName(), emails);
                }
                // Batch n is written to outputFileDirPath/outputFileNamePrefix + n + .json, so
                // settings u- and 2 give u-2.json.
                Path file = batchFile(batch);
                Files.createDirectories(file.getParent());
                Files.writeString(file, new Gson().toJson(users));
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Batch files are read back as a map from application name to its emails, and the emails are
     * deleted through that application's baseUrl.
     */
    public void cleanUpTestUsers() {
        try {
            for (int batch = 1; batch <= count("batchCount"); batch++) {
                Path file = batchFile(batch);
                // Missing files are skipped, so cleanup after a partial run deletes only the
                // batches that were recorded.
                if (Files.exists(file)) {
                    Map<String, List<String>> users = new Gson().fromJson(Files.readString(file),
                            new TypeToken<Map<String, List<String>>>() { }.getType());
                    for (Map.Entry<String, List<String>> entry : users.entrySet()) {
                        for (String email : entry.getValue()) {
                            send("DELETE", entry.getKey(), email);
                        }
                    }
                    // The file is removed only after all of its DELETEs succeed, so a failure
                    // leaves it in place for another cleanup run.
                    Files.delete(file);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST sends the email as the request body to /users, DELETE puts it in the path, and both
     * return the email when the reply is 2xx.
     */
    private String send(String method, String application, String email) throws IOException, InterruptedException {
        boolean post = method.equals("POST");
        // The email is appended to the path without encoding.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(properties.get(application + ".baseUrl") + "/users" + (post ? "" : "/" + email)));
        int status = CLIENT.send((post ? request.POST(BodyPublishers.ofString(email)) : request.DELETE()).build(), BodyHandlers.discarding()).statusCode();
        // Integer division keeps 200 to 299: 204 / 100 is 2 and passes, while 409 / 100 is 4 and
        // throws.
        if (status / 100 != 2) {
            throw new IllegalStateException(method + " of test user " + email + " at " + application + " answered " + status);
        }
        return email;
    }

    private int count(String property) {
        // A missing property reaches parseInt as null and throws NumberFormatException.
        return Integer.parseInt(properties.get(property));
    }

    private Path batchFile(int batch) {
        return Paths.get(properties.get("outputFileDirPath"), properties.get("outputFileNamePrefix") + batch + ".json");
    }
}
