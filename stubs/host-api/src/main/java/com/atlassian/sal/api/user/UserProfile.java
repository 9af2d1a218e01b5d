// Stand-in for the host's API.
package com.atlassian.sal.api.user;

public interface UserProfile
{
    String getUsername();
}
