// Stand-in for the host's API, not the real one: only the members this project calls.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider
{
    URI getLoginUri(URI returnUri);
}
