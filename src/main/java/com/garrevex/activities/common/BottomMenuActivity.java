/*
 * Hosts four bottom tabs that each swap one fragment into the main container, and recolours the
 * tab labels to mark the selected one. onCreate lays out the screen, builds the tabs with custom
 * views, then shows the dashboard fragment as the starting page. Tab selection goes through a
 * listener that replaces the fragment only when a different fragment type is showing, and
 * updateTabColors keeps the label colours in step with it. Results from launched activities arrive
 * in onActivityResult, which can show an alert or return to the first tab by selecting it, and
 * that selection runs the same listener.
 */
package com.garrevex.activities.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.garrevex.R;
import com.garrevex.cardactions.CardActivityFragment;
import com.garrevex.cardactions.DashboardTabFragment;
import com.garrevex.cardactions.ManageAccountTabFragment;
import com.garrevex.cardactions.ManageCardTabsFragment;
import com.garrevex.util.Types;

public class BottomMenuActivity extends BaseActivity {

    private TabLayout tabLayout;
    /**
     * Label views of the four custom tab views, filled in addCustomTabViews and recoloured by
     * updateTabColors.
     */
    private TextView homeTabText;
    private TextView activityTabText;
    private TextView cardTabText;
    private TextView profileTabText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_menu);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        // setupTabs must run before showInitialFragment, because updateTabColors reads the label
        // fields that addCustomTabViews fills; in the other order those labels would still be
        // null.
        setupTabs();
        showInitialFragment();
    }

    /**
     * The selection listener is not called here, so the dashboard fragment and the first tab's
     * colours are set by hand to match tab 0.
     */
    private void showInitialFragment() {
        showFragment(new DashboardTabFragment());
        updateTabColors(true, false, false, false);
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tabLayout);
        // Four plain tabs are added first. Their positions, 0 to 3, are what the listener's
        // switch, selectTab and addCustomTabViews rely on.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        addCustomTabViews();

        tabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The position picks the fragment. The instanceof check skips the replace when the
                // container already holds that type, so selecting tab 0 while the dashboard is
                // showing does nothing. Moving to another type creates a new fragment instance
                // each time.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DashboardTabFragment)) {
                            showFragment(new DashboardTabFragment());
                            updateTabColors(true, false, false, false);
                        }
                        break;

                    case 1:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CardActivityFragment)) {
                            showFragment(new CardActivityFragment());
                            updateTabColors(false, true, false, false);
                        }
                        break;

                    case 2:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ManageCardTabsFragment)) {
                            showFragment(new ManageCardTabsFragment());
                            updateTabColors(false, false, true, false);
                        }
                        break;

                    case 3:
                        if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ManageAccountTabFragment)) {
                            showFragment(new ManageAccountTabFragment());
                            updateTabColors(false, false, false, true);
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {

            }

            // Left empty, so reselecting a tab does not reload its fragment.
            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }


    /**
     * Inflates the shared custom tab layout four times. Each copy gets its own selector drawable
     * and label text, and each label view is kept in a field for later recolouring.
     */
    @SuppressLint("SetTextI18n")
    private void addCustomTabViews() {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView img = view.findViewById(R.id.tabImageView);
        img.setImageResource(R.drawable.dashboard_tab_selector);
        homeTabText = view.findViewById(R.id.tabTextView);
        homeTabText.setText(getString(R.string.tab_home));
        // getTabAt only finds a tab here because setupTabs added the four tabs before calling this
        // method.
        tabLayout.getTabAt(0).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        img = view.findViewById(R.id.tabImageView);
        img.setImageResource(R.drawable.card_activity_tab_selector);
        activityTabText = view.findViewById(R.id.tabTextView);
        activityTabText.setText(getString(R.string.tab_activity));
        tabLayout.getTabAt(1).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        img = view.findViewById(R.id.tabImageView);
        img.setImageResource(R.drawable.card_tab_selector);
        cardTabText = view.findViewById(R.id.tabTextView);
        cardTabText.setText(getString(R.string.tab_card));
        tabLayout.getTabAt(2).setCustomView(view);

        view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        img = view.findViewById(R.id.tabImageView);
        img.setImageResource(R.drawable.profile_tab_selector);
        profileTabText = view.findViewById(R.id.tabTextView);
        profileTabText.setText(getString(R.string.tab_profile));
        tabLayout.getTabAt(3).setCustomView(view);
    }

    /**
     * Replaces whatever fragment is in the main container. Nothing is added to the back stack, so
     * back does not return to the previous tab's fragment. commit only schedules the transaction,
     * so it runs later on the main thread.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
    }

    /**
     * Each call here passes exactly one true flag. The matching label gets the active colour and
     * the other three get the inactive colour.
     */
    private void updateTabColors(boolean isDashboardSelected, boolean isActivitySelected,
                                 boolean isCardActivitySelected, boolean isProfileSelected) {

        homeTabText.setTextColor(isDashboardSelected ? ContextCompat.getColor(activity, R.color.tab_active_color)
                : ContextCompat.getColor(activity, R.color.tab_inactive_color));

        activityTabText.setTextColor(isActivitySelected ? ContextCompat.getColor(activity, R.color.tab_active_color)
                : ContextCompat.getColor(activity, R.color.tab_inactive_color));

        cardTabText.setTextColor(isCardActivitySelected ? ContextCompat.getColor(activity, R.color.tab_active_color)
                : ContextCompat.getColor(activity, R.color.tab_inactive_color));

        profileTabText.setTextColor(isProfileSelected ? ContextCompat.getColor(activity, R.color.tab_active_color)
                : ContextCompat.getColor(activity, R.color.tab_inactive_color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 14 and 25 return to the first tab on RESULT_OK, and 17 only reports an ERROR
        // extra. Code 15 reports an error, confirms a PIN reset or returns to the first tab. Any
        // other result code, and any other request code, leaves the screen as it is.
        switch (requestCode) {
            case 14:
                if (resultCode == RESULT_OK) {
                    selectTab(0);
                }
                break;

            case 15:
                // A non-empty ERROR extra wins over IS_SUCCESS, and only when neither is set does
                // the screen go back to the first tab. For example, an empty ERROR with IS_SUCCESS
                // true shows the reset message and stays on the current tab.
                if (resultCode == RESULT_OK && null != data) {
                    if (!TextUtils.isEmpty(data.getStringExtra("ERROR"))) {
                        showAlert(data.getStringExtra("ERROR"), Types.MessageLevel.ERROR);
                    } else if (data.getBooleanExtra("IS_SUCCESS", false)) {
                        showAlert(getString(R.string.msg_reset_pin_successful), Types.MessageLevel.INFORMATION);
                    } else {
                        selectTab(0);
                    }
                }
                break;

            case 25:
                if (resultCode == RESULT_OK) {
                    selectTab(0);
                }
                break;

            case 17:
                if (resultCode == RESULT_OK && null != data && !TextUtils.isEmpty(data.getStringExtra("ERROR"))) {
                    showAlert(data.getStringExtra("ERROR"), Types.MessageLevel.ERROR);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Selection goes through TabLayout, so the listener swaps the fragment and colours. A position
     * at or past the tab count is ignored. If the tab is already selected, only the empty reselect
     * callback runs.
     */
    private void selectTab(int pos) {
        if (pos < tabLayout.getTabCount()) {
            tabLayout.getTabAt(pos).select();
        }
    }
}
