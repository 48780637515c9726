/*
 * Shows the manage-account tab. setupItems sets the two-part title and sends taps on five rows to
 * onClick. The profile, help and legal rows build an intent that the shared tail launches with
 * reorder-to-front and the slide transition. Settings launches itself with the same flag and
 * transition, and sign-out asks for confirmation before the session manager logs out.
 */
package com.garrevex.cardactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.accountsetting.AppSettingsActivity;
import com.garrevex.activities.accountsetting.LegalStuffActivity;
import com.garrevex.activities.accountsetting.ManageProfileActivity;
import com.garrevex.activities.accountsetting.NeedHelpActivity;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.network.SessionManager;
import com.garrevex.util.AlertDialogHelper;

public class ManageAccountTabFragment extends CardBaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_account_tab, container, false);
        setupItems(view);
        return view;
    }

    private void setupItems(View rootView) {
        // Sets the colored and black parts of the header through the base fragment.
        setTitles(rootView, getString(R.string.manage_account_colored_title),
                getString(R.string.manage_account_black_title));

        rootView.findViewById(R.id.ll_your_profile).setOnClickListener(this);
        rootView.findViewById(R.id.ll_app_settings).setOnClickListener(this);
        rootView.findViewById(R.id.ll_need_help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_legal_stuff).setOnClickListener(this);
        rootView.findViewById(R.id.ll_signout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ll_your_profile:
                intent = new Intent(activity, ManageProfileActivity.class);
                break;
            case R.id.ll_app_settings:
                // Launched here through the host activity, so intent stays null and the shared
                // tail below is skipped.
                Intent settingsIntent = new Intent(activity, AppSettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(settingsIntent);
                slideInTransition(activity);
                break;
            case R.id.ll_need_help:
                intent = new Intent(activity, NeedHelpActivity.class);
                break;
            case R.id.ll_legal_stuff:
                intent = new Intent(activity, LegalStuffActivity.class);
                break;
            case R.id.ll_signout:
                //logout
                AlertDialogHelper.showConfirmationDialog(activity, "",
                        getString(R.string.sign_out_confirm),
                        getString(R.string.sign_out_no),
                        getString(R.string.sign_out_yes), ContextCompat
                                .getColor(activity, R.color.popup_cancel), ContextCompat
                                .getColor(activity, R.color.popup_sign_out),
                        false, new ActionListener() {
                            @Override
                            public void onConfirm() {
                                SessionManager.getInstance().logout(activity);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                //logout
                break;
        }
        // Reorder-to-front brings an existing instance of the target activity forward rather than
        // starting another one.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            slideInTransition(activity);
        }
    }
}
