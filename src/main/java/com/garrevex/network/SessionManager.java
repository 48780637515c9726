/*
 * Ends the user session and returns to the login screen. When a network is available, logout asks
 * the server to delete the session and shows a loading dialog meanwhile. It redirects whether the
 * call succeeds, fails or is skipped while offline. redirectToLogin clears static state kept for
 * the session and restarts the login activity in a fresh task.
 */
package com.garrevex.network;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.garrevex.R;
import com.garrevex.activities.common.AddressFormActivity;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.UserProfileResponse;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Singleton class for managing the session.
 */
public class SessionManager {
    private static SessionManager instance;

    private SessionManager() {

    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void logout(final Activity activity) {
        if (AppUtils.isNetworkAvailable(activity)) {
            // The dialog is dismissed in both callbacks, so it comes down however the call ends.
            LoadingDialog.show(activity);
            // Sends the stored session id and site as the USERSESSIONID and COMPANYID headers;
            // Retrofit delivers the callbacks on the Android main thread, where the dialog and
            // activity calls are made.
            ApiClient.getInstance().createService(ApiServices.QueryApi.class).deleteSession(
                    AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                    .enqueue(new Callback<UserProfileResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<UserProfileResponse> call,
                                               @NonNull Response<UserProfileResponse> response) {
                            LoadingDialog.dismiss();
                            // Any reply ends the local session too: an error status (for example a
                            // session that has already expired) is not treated as a failure.
                            redirectToLogin(activity);
                        }

                        @Override
                        public void onFailure(@NonNull Call<UserProfileResponse> call, @NonNull Throwable t) {
                            // A network error still ends the session locally.
                            LoadingDialog.dismiss();
                            redirectToLogin(activity);
                        }
                    });
        } else {
            redirectToLogin(activity);
        }
    }

    private void redirectToLogin(Activity activity) {
        // Clears the cached static data so none of it carries into the next session.
        AddressFormActivity.states = null;
        GarrevexApplication.meCycle = null;
        GarrevexApplication.cardDetails = null;
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so Back
        // cannot return to screens from the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
        activity.startActivity(intent);
        // Must come right after startActivity or finish to take effect; it replaces the default
        // transition animation.
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
}
