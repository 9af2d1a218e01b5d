/*
 * Loads test-kit settings from a JSON file with Gson and checks them, failing with
 * IllegalArgumentException whose message begins with the name of the bad setting. Gson fills the
 * private fields of TestKitProperties by name, and the getters expose them. Call validate after
 * loading and before using the values: it needs at least one application, each with a non-blank
 * name and a non-blank <name>.baseUrl in its own properties. It also needs an email pattern that
 * contains %s, user and batch counts of at least 1, and a non-blank output directory and file-name
 * prefix.
 */
package com.atlassian.id.testkit;

import com.atlassian.id.testkit.client.api.TestApplication;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.contains;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

public final class TestKitConfigHelper {

    public static TestKitProperties loadFromJsonFile(String path) {
        try {
            return new Gson().fromJson(Files.readString(Paths.get(path)), TestKitProperties.class);
        } catch (IOException e) {
            // I/O failures, such as a missing file, are rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    public static void validate(TestKitProperties props) {
        checkArgument(props.applications != null && !props.applications.isEmpty(), "applications: none");
        for (TestKitApplicationConfig config : props.applications) {
            TestApplication application = config.getApplication();
            // A missing application and a blank name give the same message.
            checkArgument(application != null && isNotBlank(application.getName()), "applications: one has no name");
            // For example, an application named app needs the key app.baseUrl in its own
            // properties map.
            String baseUrl = application.getName() + ".baseUrl";
            checkArgument(config.getProperties() != null && isNotBlank(config.getProperties().get(baseUrl)),
                    "applications: %s has no %s property", application.getName(), baseUrl);
        }
        // StringUtils.contains is null-safe, so a missing pattern also fails here rather than
        // throwing a NullPointerException.
        checkArgument(contains(props.testUserEmailPattern, "%s"), "testUserEmailPattern: no %s");
        // A count absent from the JSON stays 0 and is refused here.
        checkArgument(props.usersPerScheme >= 1, "usersPerScheme: below 1");
        checkArgument(props.batchCount >= 1, "batchCount: below 1");
        checkArgument(isNotBlank(props.outputFileDirPath), "outputFileDirPath: blank");
        checkArgument(isNotBlank(props.outputFileNamePrefix), "outputFileNamePrefix: blank");
    }

    /**
     * Holds the whole settings file; the JSON key applications fills the list that
     * getApplicationConfigs returns.
     */
    public static class TestKitProperties {

        private List<TestKitApplicationConfig> applications;
        private String testUserEmailPattern;
        private int usersPerScheme;
        private int batchCount;
        private String outputFileDirPath;
        private String outputFileNamePrefix;
        /**
         * The only setting that validate leaves unchecked, so it may be null.
         */
        private String uniqueTestId;

        public TestKitProperties(List<TestKitApplicationConfig> applications, String testUserEmailPattern, int usersPerScheme,
                                 int batchCount, String outputFileDirPath, String outputFileNamePrefix, String uniqueTestId) {
            this.applications = applications;
            this.testUserEmailPattern = testUserEmailPattern;
            this.usersPerScheme = usersPerScheme;
            this.batchCount = batchCount;
            this.outputFileDirPath = outputFileDirPath;
            this.outputFileNamePrefix = outputFileNamePrefix;
            this.uniqueTestId = uniqueTestId;
        }

        public List<TestKitApplicationConfig> getApplicationConfigs() { return applications; }
        public String getTestUserEmailPattern() { return testUserEmailPattern; }
        public int getUsersPerScheme() { return usersPerScheme; }
        public int getBatchCount() { return batchCount; }
        public String getOutputFileDirPath() { return outputFileDirPath; }
        public String getOutputFileNamePrefix() { return outputFileNamePrefix; }
        public String getUniqueTestId() { return uniqueTestId; }
    }
}
