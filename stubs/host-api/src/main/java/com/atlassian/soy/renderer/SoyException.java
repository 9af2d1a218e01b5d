// Stand-in for the host's API, not the real one: only the members this project calls.
package com.atlassian.soy.renderer;

public class SoyException extends Exception
{
    public SoyException(Throwable cause)
    {
        super(cause);
    }
}
