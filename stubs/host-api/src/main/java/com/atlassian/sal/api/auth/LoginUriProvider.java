// Stand-in for the host's API: called members only.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider
{
    URI getLoginUri(URI returnUri);
}
