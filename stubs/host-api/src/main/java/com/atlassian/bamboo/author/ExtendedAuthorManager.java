// Stand-in for the host's API.
package com.atlassian.bamboo.author;

import com.atlassian.bamboo.user.BambooUser;

public interface ExtendedAuthorManager
{
    Iterable<ExtendedAuthor> getAvailableAuthors(BambooUser user);

    Iterable<ExtendedAuthor> getLinkedAuthorForUser(BambooUser user);
}
