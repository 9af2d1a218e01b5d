// Stand-in for the host's API, not the real one: only the members this project calls.
package com.atlassian.plugins.avatar;

public abstract class BaseAvatarProvider
{
    public abstract Avatar getAvatar(String identifier, int size);
}
