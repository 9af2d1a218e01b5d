/*
 * An externally hosted avatar whose URL is the base prefix plus a hashed identifier and a size
 * query. Its bytes cannot be fetched locally, so callers must use getUrl.
 */
package com.atlassian.id.avatar.plugin;

import com.atlassian.plugins.avatar.AbstractAvatar;
import com.atlassian.plugins.avatar.Avatar;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;
import javax.ws.rs.core.UriBuilder;

/**
 * An {@link Avatar} which returns Atlassian ID avatars.
 */
public final class IdAvatar extends AbstractAvatar
{
    private static final String AVATAR_CONTENT_TYPE = "image/png";

    private final String url;
    private final String base;

    public IdAvatar(final String base, @Nullable final String email, final int size)
    {
        super(email, AVATAR_CONTENT_TYPE, size);
        this.base = base;
        // String.valueOf turns a null email into the text "null", so a URL is built in every case.
        final String hash = Md5Util.md5Hex(String.valueOf(email));
        // With base ".../avatar/" and size 48, this gives ".../avatar/<hash>?s=48".
        this.url = UriBuilder.fromUri(base).path(hash).queryParam("s", size).build().toString();
    }

    @Override
    public String getUrl()
    {
        return this.url; // even when no email included for the lookup
    }

    @Override
    public boolean isExternal()
    {
        return true;
    }

    @Override
    public InputStream getBytes() throws IOException
    {
        throw new IOException("Getting Avatar bytes is unsupported in Atlassian ID.");
    }

    @Override
    public Avatar atSize(final int size)
    {
        // Keeps the same base and owner; only the s query value changes.
        return new IdAvatar(base, getOwnerId(), size);
    }
}
