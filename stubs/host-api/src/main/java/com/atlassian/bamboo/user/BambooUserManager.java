// Stand-in for the host's API.
package com.atlassian.bamboo.user;

import java.util.List;

public interface BambooUserManager
{
    BambooUser getBambooUser(String username);

    List<String> getGroupNamesAsList(BambooUser user);

    void saveUser(String username, String password, String email, String fullName, String jabberAddress,
                  Object unused6, Object unused7, List<String> groups, List<Long> authorIds, String idePort);
}
