// Stand-in for the Zendesk support SDK: RequestListActivity, the user's support requests. Here a
// plain text screen naming itself and the identified user; the stand-in keeps no requests.
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.configurations.Configuration;
import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

public class RequestListActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("My tickets: no requests (support stand-in)\nUser: " + RequestActivity.describe(Zendesk.INSTANCE.getIdentity()));
        setContentView(text);
    }

    public static final class Builder {
        public void show(Context context, Configuration... configurations) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}
