// Stand-in for the host's API.
package com.atlassian.plugins.avatar;

public abstract class AbstractAvatar implements Avatar
{
    private final String ownerId;

    protected AbstractAvatar(String ownerId, String contentType, int size)
    {
        this.ownerId = ownerId;
    }

    public String getOwnerId()
    {
        return ownerId;
    }
}
