// Stand-in for the host's API, not the real one: only the members this project calls.
package com.atlassian.sal.api.features;

public interface DarkFeatureManager
{
    boolean isFeatureEnabledForAllUsers(String featureKey);
}
