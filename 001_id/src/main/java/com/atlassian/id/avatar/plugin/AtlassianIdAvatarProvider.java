/*
 * Builds avatars that point at an Atlassian ID avatar service. The service URL prefix is chosen
 * once, at construction, from the aid.avatar.url system property, or from the built-in default
 * when the property is absent. Each getAvatar call passes that prefix, the identifier and the size
 * to a new IdAvatar.
 */
package com.atlassian.id.avatar.plugin;

import com.atlassian.plugins.avatar.Avatar;
import com.atlassian.plugins.avatar.BaseAvatarProvider;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the {@link IdAvatar} instances used to display Atlassian ID user avatars.
 */
public class AtlassianIdAvatarProvider extends BaseAvatarProvider
{
    private static final Logger logger = LoggerFactory.getLogger(AtlassianIdAvatarProvider.class);

    /**
     * URL prefix used when the {@code aid.avatar.url} system property is not set.
     */
    private static final String DEFAULT_BASE = "https://id.atlassian.com/profile/rest/avatar/";

    private static final String PROP_AVATAR_URL = "aid.avatar.url";

    /**
     * Fixed for the provider's lifetime, so later changes to the system property are not seen.
     */
    private final String baseUrl;

    public AtlassianIdAvatarProvider()
    {
        final String configBase = System.getProperty(PROP_AVATAR_URL);
        // isNotBlank sends a missing, empty or whitespace-only property to the default branch.
        if(StringUtils.isNotBlank(configBase))
        {
            baseUrl = configBase;
            logger.info("Base URL set by {} system property: {}", PROP_AVATAR_URL, baseUrl);
        }
        else
        {
            logger.warn("No {} system property set, defaulting to: {}", PROP_AVATAR_URL, DEFAULT_BASE);
            baseUrl = DEFAULT_BASE;
        }
    }

    @Override
    public Avatar getAvatar(String identifier, int size)
    {
        return new IdAvatar(baseUrl, identifier, size);
    }
}
