// Shared by the Zendesk support SDK stand-ins' screens (RequestActivity, RequestListActivity,
// HelpCenterActivity): each is a plain text screen naming itself and the identified user.
package zendesk.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public abstract class SupportScreen extends Activity {

    /** What the screen says it is. */
    protected abstract String title();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(title() + " (support stand-in)\nUser: " + describe(Zendesk.INSTANCE.getIdentity()));
        setContentView(text);
    }

    /** The identity as "name <email>", or "anonymous" when none is set. */
    public static String describe(Identity identity) {
        if (!(identity instanceof AnonymousIdentity)) return "anonymous";
        AnonymousIdentity anonymous = (AnonymousIdentity) identity;
        return anonymous.getName() + " <" + anonymous.getEmail() + ">";
    }
}
