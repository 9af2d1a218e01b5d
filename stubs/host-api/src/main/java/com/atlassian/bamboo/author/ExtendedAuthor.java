// Stand-in for the host's API: called members only.
package com.atlassian.bamboo.author;

public interface ExtendedAuthor
{
    String getName();

    long getId();
}
