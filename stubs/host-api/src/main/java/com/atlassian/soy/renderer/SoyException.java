// Stand-in for the host's API.
package com.atlassian.soy.renderer;

public class SoyException extends Exception
{
    public SoyException(Throwable cause)
    {
        super(cause);
    }
}
