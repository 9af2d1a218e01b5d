// Stand-in for the host's API, not the real one: only the members this project calls.
package com.atlassian.bamboo.author;

public interface ExtendedAuthor
{
    String getName();

    long getId();
}
