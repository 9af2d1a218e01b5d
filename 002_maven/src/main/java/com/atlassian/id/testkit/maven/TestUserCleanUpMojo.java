/*
 * Maven goal cleanup-test-users, runnable without a project, removes test users through the
 * framework the base class builds.
 */
package com.atlassian.id.testkit.maven;

import org.apache.maven.plugins.annotations.Mojo;

@Mojo(name = "cleanup-test-users", threadSafe = true, requiresProject = false)
public class TestUserCleanUpMojo extends AbstractTestSetUpMojo {

    @Override
    protected void doExecute() {
        getLog().debug("Running TestKitFramework(parameters).cleanUpTestUsers()...");
        testKitFramework.cleanUpTestUsers();
    }
}
