// Stand-in for the Zendesk support SDK: HelpCenterActivity. Its builder makes the help-center
// Configuration; the screen itself is a plain text screen.
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;

import zendesk.configurations.Configuration;

public class HelpCenterActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Help center (support stand-in)");
        setContentView(text);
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
