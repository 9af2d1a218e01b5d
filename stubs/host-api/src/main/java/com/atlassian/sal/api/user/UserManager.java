// Stand-in for the host's API.
package com.atlassian.sal.api.user;

public interface UserManager
{
    UserProfile getRemoteUser();
}
