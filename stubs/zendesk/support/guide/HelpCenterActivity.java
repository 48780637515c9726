// Stand-in for the Zendesk support SDK: HelpCenterActivity. Its builder makes the help-center
// Configuration; the screen itself is a plain text screen.
package zendesk.support.guide;

import java.util.Arrays;

import zendesk.configurations.Configuration;
import zendesk.core.SupportScreen;

public class HelpCenterActivity extends SupportScreen {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected String title() {
        return "Help center";
    }

    public static final class Builder {
        private boolean contactUsButtonVisible = true;
        private String[] labelNames = new String[0];

        public Builder withContactUsButtonVisible(boolean visible) {
            contactUsButtonVisible = visible;
            return this;
        }

        public Builder withLabelNames(String... labelNames) {
            this.labelNames = labelNames;
            return this;
        }

        public Configuration config() {
            return new HelpCenterConfiguration(contactUsButtonVisible, Arrays.asList(labelNames));
        }
    }
}
