// Stand-in for the host's API, not the real one: only the members this project calls.
package com.atlassian.bamboo.user;

public interface BambooUser
{
    String getUsername();

    String getEmail();

    String getFullName();
}
