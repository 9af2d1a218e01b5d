/*
 * Pairs one application under test with its string properties, such as <name>.baseUrl; it has no
 * setters, so Gson fills its fields when the settings file is read.
 */
package com.atlassian.id.testkit;

import com.atlassian.id.testkit.client.api.TestApplication;

import java.util.Map;

public class TestKitApplicationConfig {

    private TestApplication application;

    private Map<String, String> properties;

    public TestApplication getApplication() {
        return application;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
