// Stand-in for the host's API: called members only.
package com.atlassian.sal.api.user;

public interface UserManager
{
    UserProfile getRemoteUser();
}
