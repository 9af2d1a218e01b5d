/*
 * Names one application under test; it has no setter, so the name comes from Gson.
 */
package com.atlassian.id.testkit.client.api;

public class TestApplication {

    private String name;

    public String getName() {
        return name;
    }
}
