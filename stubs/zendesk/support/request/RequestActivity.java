// Stand-in for the Zendesk support SDK: RequestActivity, the contact-us screen. Here a plain text
// screen naming itself and the identified user.
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

import zendesk.core.SupportScreen;

public class RequestActivity extends SupportScreen {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected String title() {
        return "Contact us: new support request";
    }

    public static final class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class));
        }
    }
}
