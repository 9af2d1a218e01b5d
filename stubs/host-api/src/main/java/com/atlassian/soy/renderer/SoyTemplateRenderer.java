// Stand-in for the host's API.
package com.atlassian.soy.renderer;

import java.util.Map;

public interface SoyTemplateRenderer
{
    void render(Appendable out, String completeModuleKey, String templateName, Map<String, Object> data) throws SoyException;
}
