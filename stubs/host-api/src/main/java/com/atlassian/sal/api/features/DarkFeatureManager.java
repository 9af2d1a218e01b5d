// Stand-in for the host's API.
package com.atlassian.sal.api.features;

public interface DarkFeatureManager
{
    boolean isFeatureEnabledForAllUsers(String featureKey);
}
