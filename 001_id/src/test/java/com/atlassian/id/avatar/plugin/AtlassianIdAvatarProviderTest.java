/*
 * Checks that an avatar URL is a base URL, then a hash of the email, then an s size parameter, and
 * that a non-blank aid.avatar.url system property replaces the default base.
 */
package com.atlassian.id.avatar.plugin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AtlassianIdAvatarProviderTest
{
    private static final String HASH = "9e26471d35a78862c17e467d87cddedf";

    @Test
    public void urlIsBaseEmailHashAndSizeWithBaseSetByNonBlankProperty()
    {
        // Calling atSize(96) on a size-48 avatar gives a URL with s=96 and keeps the same owner.
        final IdAvatar avatar = (IdAvatar) new AtlassianIdAvatarProvider().getAvatar("jane@example.com", 48).atSize(96);
        assertEquals("jane@example.com", avatar.getOwnerId());
        assertEquals("https://id.atlassian.com/profile/rest/avatar/" + HASH + "?s=96", avatar.getUrl());
        System.setProperty("aid.avatar.url", "http://localhost:8099/avatar/");
        assertEquals("http://localhost:8099/avatar/" + HASH + "?s=16", new AtlassianIdAvatarProvider().getAvatar("jane@example.com", 16).getUrl());
        // A blank value counts as unset, so the default base comes back.
        System.setProperty("aid.avatar.url", " ");
        assertEquals("https://id.atlassian.com/profile/rest/avatar/" + HASH + "?s=16", new AtlassianIdAvatarProvider().getAvatar("jane@example.com", 16).getUrl());
        // Clearing the property keeps it from reaching later tests in the same JVM.
        System.clearProperty("aid.avatar.url");
    }
}
