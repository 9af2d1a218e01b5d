// Stand-in for the host's API.
package com.atlassian.bamboo.user;

public interface BambooUser
{
    String getUsername();

    String getEmail();

    String getFullName();

    String getJabberAddress();

    String getIdePort();
}
