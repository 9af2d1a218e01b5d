// Stand-in for the host's API.
package com.atlassian.plugins.avatar;

import java.io.IOException;
import java.io.InputStream;

public interface Avatar
{
    String getUrl();

    boolean isExternal();

    InputStream getBytes() throws IOException;

    Avatar atSize(int size);
}
