// Stand-in for the Zendesk support SDK: HelpCenterConfiguration, what HelpCenterActivity.builder().config() makes.
package zendesk.support.guide;

import java.util.List;

import zendesk.configurations.Configuration;

public final class HelpCenterConfiguration implements Configuration {
    private final boolean contactUsButtonVisible;
    private final List<String> labelNames;

    HelpCenterConfiguration(boolean contactUsButtonVisible, List<String> labelNames) {
        this.contactUsButtonVisible = contactUsButtonVisible;
        this.labelNames = labelNames;
    }

    public boolean isContactUsButtonVisible() {
        return contactUsButtonVisible;
    }

    public List<String> getLabelNames() {
        return labelNames;
    }
}
