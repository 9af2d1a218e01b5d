/*
 * Turns plugin parameters or a JSON config file into test-kit properties, validates them, builds a
 * TestKitFramework and hands control to a subclass action. The final execute fixes the order
 * (load, validate, initialise, then doExecute), so subclasses only act on a framework built from
 * validated properties. Common settings and each application's own properties are merged into one
 * immutable map, which is logged and passed to the framework with the applications.
 */
package com.atlassian.id.testkit.maven;

import com.atlassian.id.testkit.TestKitApplicationConfig;
import com.atlassian.id.testkit.TestKitConfigHelper.TestKitProperties;
import com.atlassian.id.testkit.TestKitFramework;
import com.atlassian.id.testkit.client.api.TestApplication;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Parameter;

import static com.atlassian.id.testkit.TestKitConfigHelper.loadFromJsonFile;
import static com.atlassian.id.testkit.TestKitConfigHelper.validate;
import static io.atlassian.fugue.Iterables.map;

abstract class AbstractTestSetUpMojo extends AbstractMojo {

    /**
     * Set by initFramework during execute and null before then, so subclasses should use it only
     * from doExecute.
     */
    protected TestKitFramework testKitFramework;

    // prefer config file
    @Parameter(property = "test.configFilePath")
    private String configFilePath;

    /**
     * Used only when no config file path is given; each entry supplies an application and its own
     * extra properties.
     */
    @Parameter(property = "applications")
    private TestKitApplicationConfig[] testKitApplicationConfigs;

    @Parameter(property = "testUserEmailPattern")
    private String testUserEmailPattern;

    @Parameter(property = "usersPerScheme")
    private int usersPerScheme;

    @Parameter(property = "batchCount")
    private int batchCount;

    // optional, defaults to maven default java output dir
    @Parameter(property = "outputFileDirPath", defaultValue = "${project.build.outputDirectory}")
    private String outputFileDirPath;

    // optional, defaults to `test-users-`
    @Parameter(property = "outputFileNamePrefix", defaultValue = "test-users-")
    private String outputFileNamePrefix;

    // optional
    @Parameter(property = "uniqueTestId")
    private String uniqueTestId;

    /**
     * Final so that subclasses cannot skip validation or framework setup; they plug in through
     * doExecute instead.
     */
    @Override
    public final void execute() throws MojoExecutionException, MojoFailureException {
        final TestKitProperties testKitProperties = loadConfigs();
        validate(testKitProperties);
        initFramework(testKitProperties);
        doExecute();
    }

    private TestKitProperties loadConfigs() {
        // A non-blank file path wins outright, and the individual parameters below are then
        // ignored rather than merged with the file.
        if (StringUtils.isNotBlank(configFilePath)) {
            return loadFromJsonFile(configFilePath);
        }
        return new TestKitProperties(
                Arrays.asList(testKitApplicationConfigs),
                testUserEmailPattern,
                usersPerScheme,
                batchCount,
                outputFileDirPath,
                outputFileNamePrefix,
                uniqueTestId);
    }

    private void initFramework(@Nonnull TestKitProperties props) {
        Map<String, String> common = new HashMap<>();
        common.put("testUserEmailPattern", props.getTestUserEmailPattern());
        common.put("usersPerScheme", Integer.toString(props.getUsersPerScheme()));
        common.put("batchCount", Integer.toString(props.getBatchCount()));
        common.put("outputFileDirPath", props.getOutputFileDirPath());
        common.put("outputFileNamePrefix", props.getOutputFileNamePrefix());
        // A blank id is left out of the map instead of being stored as an empty value.
        if (StringUtils.isNotBlank(props.getUniqueTestId())) {
            common.put("uniqueTestId", props.getUniqueTestId());
        }
        final Iterable<TestKitApplicationConfig> applicationConfigs = props.getApplicationConfigs();
        final Iterable<TestApplication> testApplications = map(applicationConfigs, TestKitApplicationConfig::getApplication);
        // Guava's builder rejects duplicate keys at build time, so setup fails if an application
        // property reuses a common key or two applications share a key.
        final ImmutableMap.Builder<String, String> allProps = ImmutableMap.<String, String>builder().putAll(common);
        applicationConfigs.forEach(appConfig -> allProps.putAll(appConfig.getProperties()));
        this.testKitFramework = TestKitFramework.newFramework(testApplications, print(allProps.build()));
    }

    /**
     * Returns the same map it logs so it can be passed inline to the framework.
     */
    @Nonnull
    private Map<String, String> print(@Nonnull Map<String, String> properties) {
        getLog().info("Properties: " + properties);
        return properties;
    }

    /**
     * Runs once the framework is built; each subclass picks the test-kit action.
     */
    protected abstract void doExecute();
}
