package com.atlassian.id.avatar.plugin;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AtlassianIdAvatarProviderTest
{
    private static final String DEFAULT_BASE = "https://id.atlassian.com/profile/rest/avatar/";
    private static final String HASH = "9e26471d35a78862c17e467d87cddedf";

    @After
    public void clearProperty()
    {
        System.clearProperty("aid.avatar.url");
    }

    @Test
    public void urlIsBaseThenEmailHashThenSize()
    {
        final IdAvatar avatar = (IdAvatar) new AtlassianIdAvatarProvider().getAvatar("jane@example.com", 48);
        assertEquals(DEFAULT_BASE + HASH + "?s=48", avatar.getUrl());
        final IdAvatar resized = (IdAvatar) avatar.atSize(96);
        assertEquals("jane@example.com", resized.getOwnerId());
        assertEquals(DEFAULT_BASE + HASH + "?s=96", resized.getUrl());
    }

    @Test
    public void systemPropertyReplacesBaseUnlessBlank()
    {
        System.setProperty("aid.avatar.url", "http://localhost:8099/avatar/");
        assertEquals("http://localhost:8099/avatar/" + HASH + "?s=16", new AtlassianIdAvatarProvider().getAvatar("jane@example.com", 16).getUrl());
        System.setProperty("aid.avatar.url", " ");
        assertEquals(DEFAULT_BASE + HASH + "?s=16", new AtlassianIdAvatarProvider().getAvatar("jane@example.com", 16).getUrl());
    }
}
