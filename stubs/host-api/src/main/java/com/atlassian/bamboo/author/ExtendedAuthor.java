// Stand-in for the host's API.
package com.atlassian.bamboo.author;

public interface ExtendedAuthor
{
    String getName();

    long getId();
}
