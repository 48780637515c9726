// Stand-in for the Zendesk support SDK: RequestActivity, the contact-us screen. Here a plain text
// screen naming itself and the identified user.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public class RequestActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Contact us: new support request (support stand-in)\nUser: " + describe(Zendesk.INSTANCE.getIdentity()));
        setContentView(text);
    }

    /** The identity as "name <email>", or "anonymous" when none is set. */
    public static String describe(Identity identity) {
        if (!(identity instanceof AnonymousIdentity)) return "anonymous";
        AnonymousIdentity anonymous = (AnonymousIdentity) identity;
        return anonymous.getName() + " <" + anonymous.getEmail() + ">";
    }

    public static final class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class));
        }
    }
}
