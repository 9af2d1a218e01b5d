/*
 * Maven goal create-test-users, runnable without a project, generates test users through the
 * framework the base class builds.
 */
package com.atlassian.id.testkit.maven;

import org.apache.maven.plugins.annotations.Mojo;

@Mojo(name = "create-test-users", threadSafe = true, requiresProject = false)
public class TestUserSetUpMojo extends AbstractTestSetUpMojo {

    @Override
    protected void doExecute() {
        getLog().debug("Running TestKitFramework(parameters).generateTestUsers()...");
        testKitFramework.generateTestUsers();
    }
}
