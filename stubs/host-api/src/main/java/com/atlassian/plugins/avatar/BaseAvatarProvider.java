// Stand-in for the host's API.
package com.atlassian.plugins.avatar;

public abstract class BaseAvatarProvider
{
    public abstract Avatar getAvatar(String identifier, int size);
}
