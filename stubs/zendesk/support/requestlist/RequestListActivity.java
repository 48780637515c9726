// Stand-in for the Zendesk support SDK: RequestListActivity, the user's support requests. Here a
// plain text screen naming itself and the identified user; the stand-in keeps no requests.
package zendesk.support.requestlist;

import android.content.Context;
import android.content.Intent;

import zendesk.configurations.Configuration;
import zendesk.core.SupportScreen;

public class RequestListActivity extends SupportScreen {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected String title() {
        return "My tickets: no requests";
    }

    public static final class Builder {
        /**
         * Configurations are ignored here; the SDK's builder passes them to the screen.
         */
        public void show(Context context, Configuration... configurations) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}
