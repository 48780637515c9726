/*
 * Shows the card management screen: a two-tab header above a ViewPager, inside a ViewFlipper that
 * shows child 0 when GarrevexApplication.cardDetails is set and child 1 when it is null.
 * onCreateView inflates the layout, wires the tabs and the adapter, and picks the flipper child.
 * When AppPreferences.hasAnyCardFeature is false, it hides the header and the pager holds only the
 * details page. Header taps move the pager, and page changes restyle the header through
 * highlightTab, so the two stay in step. The actions page reports back through this fragment's
 * ContentCallback methods, and refresh forwards to the details page.
 */
package com.garrevex.cardactions;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ContentCallback;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.Types;

/**
 * Implements ContentCallback so each CardActionsFragment the adapter creates or restores can send
 * messages and reload requests back here.
 */
public class ManageCardTabsFragment extends CardBaseFragment implements ContentCallback {

    /**
     * The adapter creates each page on first request and reuses it after that.
     */
    private DetailsFragment detailsFragment;
    /**
     * Cached actions page; getItem and instantiateItem both set this fragment as its listener
     * whenever they assign it.
     */
    private CardActionsFragment cardActionsFragment;
    /**
     * Restyled together by highlightTab; all four are looked up in setupTabs and must exist before
     * highlightTab first runs.
     */
    private TextView tabOneText, tabTwoText;
    private View tabIndicatorOneView, tabIndicatorTwoView;
    /**
     * Assigned in setupTabs, not setupViews, so setupTabs must run before the adapter is set and
     * before hideTabsIfNeeded moves the page.
     */
    private ViewPager viewPager;
    /**
     * Loaded from app assets on each view creation; highlightTab swaps them so the active tab is
     * drawn with the bold face.
     */
    private Typeface regularTypeface, boldTypeface;
    private ViewFlipper contentFlipper;
    /**
     * Kept for the lookup in hideTabsIfNeeded and as the view displayResult shows alerts on; it
     * stays null until onCreateView has run.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_manage_card_tab, container, false);
        // Order matters: setupViews assigns viewPager and contentFlipper, which the following
        // calls use.
        setupViews(rootView);
        setTitles(rootView, getString(R.string.manage_card_colored_title), getString(R.string.manage_card_black_title));
        // Read only here, so a later change to cardDetails does not switch the flipper until the
        // view is created again.
        updateFlipperState();
        hideTabsIfNeeded();
        return rootView;
    }

    private void hideTabsIfNeeded() {
        // Same test the adapter uses in getCount and getItem, so when it is false the pager's only
        // page is the details page.
        if (!AppPreferences.hasAnyCardFeature(activity)) {
            LinearLayout tabLayout = rootView.findViewById(R.id.linearTabLayout);
            tabLayout.setVisibility(View.GONE);
            // With one page the pager clamps the requested index 1 to the last index, 0, so the
            // details page stays shown.
            viewPager.setCurrentItem(1);
        }
    }

    private void updateFlipperState() {
        contentFlipper.setDisplayedChild(GarrevexApplication.cardDetails != null ? 0 : 1);
    }

    private void setupViews(View root) {
        contentFlipper = root.findViewById(R.id.viewFlipper);
        setupTabs(root, getString(R.string.manage_card_action_tab), getString(R.string.manage_card_details_tab));
        // getChildFragmentManager scopes the pages to this fragment, so they are saved and
        // restored along with it.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
    }

    private void setupTabs(View root, String tabOneTitle, String tabTwoTitle) {
        LinearLayout tabOneLayout = root.findViewById(R.id.tabOneLayout);
        tabOneText = root.findViewById(R.id.tabOneText);
        tabOneText.setText(tabOneTitle);
        tabIndicatorOneView = root.findViewById(R.id.tabIndicatorOneView);
        LinearLayout tabTwoLayout = root.findViewById(R.id.tabTwoLayout);
        tabTwoText = root.findViewById(R.id.tabTwoText);
        tabIndicatorTwoView = root.findViewById(R.id.tabIndicatorTwoView);
        tabTwoText.setText(tabTwoTitle);

        // Created before highlightTab(1) below, which applies them; a font file missing from
        // assets makes createFromAsset throw.
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Regular.ttf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Semi_Bold.ttf");
        viewPager = root.findViewById(R.id.viewPager);

        // Starts with tab one styled as active, matching the pager's initial page 0.
        highlightTab(1);
        // Both each tab's layout and its text view get the listener, so a tap on either one
        // changes the page.
        tabOneLayout.setOnClickListener(tabClickListener);
        tabOneText.setOnClickListener(tabClickListener);
        tabTwoLayout.setOnClickListener(tabClickListener);
        tabTwoText.setOnClickListener(tabClickListener);

        // onPageSelected keeps the header in step: position 0 highlights tab number 1 and position
        // 1 tab number 2. Other positions change nothing, since positions are zero-based and tab
        // numbers one-based.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        highlightTab(1);
                        break;
                    case 1:
                        highlightTab(2);
                        break;
                }
            }

            // Styling is driven only by onPageSelected; scroll progress and scroll state are
            // ignored.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps every page it has created in the child fragment manager,
     * detaching pages scrolled away from instead of destroying them.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // With a card feature, position 0 gives the actions page and 1 the details page;
            // without one, getCount is 1, so only position 0 is asked for and it gives the details
            // page.
            switch (position) {
                case 0: {
                    if (!AppPreferences.hasAnyCardFeature(activity)) {
                        if (detailsFragment == null) {
                            detailsFragment = new DetailsFragment();
                        }
                        return detailsFragment;
                    } else {
                        if (cardActionsFragment == null) {
                            cardActionsFragment = new CardActionsFragment();
                            // The listener is set here only on creation; instantiateItem covers
                            // pages the fragment manager restores.
                            cardActionsFragment.setListener(ManageCardTabsFragment.this);
                        }
                        return cardActionsFragment;
                    }
                }
                case 1: {
                    if (detailsFragment == null) {
                        detailsFragment = new DetailsFragment();
                    }
                    return detailsFragment;
                }
                default: {
                    if (cardActionsFragment == null) {
                        cardActionsFragment = new CardActionsFragment();
                        cardActionsFragment.setListener(ManageCardTabsFragment.this);
                    }
                    return cardActionsFragment;
                }
            }
        }

        /**
         * Pages restored from saved state come back from the fragment manager without getItem, so
         * they are cached here too, and the actions page gets its listener.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Dispatch is by type, not position, so the caching works whether or not card features
            // are on.
            if (fragment instanceof CardActionsFragment) {
                cardActionsFragment = (CardActionsFragment) fragment;
                cardActionsFragment.setListener(ManageCardTabsFragment.this);
            } else if (fragment instanceof DetailsFragment) {
                detailsFragment = (DetailsFragment) fragment;
            }
            return fragment;
        }

        /**
         * Must agree with getItem(int): 2 pages with a card feature, 1 without.
         */
        @Override
        public int getCount() {
            if (!AppPreferences.hasAnyCardFeature(activity)) {
                return 1;
            } else {
                return 2;
            }

        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each pair of cases covers one tab's layout and text ids; a view with any other id
            // changes nothing.
            switch (view.getId()) {
                case R.id.tabOneLayout:
                case R.id.tabOneText:
                    // Skips the call when this tab's page is already current.
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case R.id.tabTwoLayout:
                case R.id.tabTwoText:
                    if (viewPager.getCurrentItem() != 1) {
                        viewPager.setCurrentItem(1);
                    }
                    break;
            }
        }
    };

    // tabNumber is 1 for the first tab, 2 for the second.
    private void highlightTab(int tabNumber) {
        // Example: highlightTab(1) gives tab one the active title and indicator colours, the bold
        // face and 16sp, and tab two the inactive colours, the regular face and 14sp; any other
        // number, such as 2, swaps all eight settings.
        tabOneText.setTextColor(ContextCompat.getColor(activity, tabNumber == 1 ? R.color.tab_title_active_color : R.color.tab_title_inactive_color));
        tabOneText.setTypeface(tabNumber == 1 ? boldTypeface : regularTypeface);
        tabOneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabNumber == 1 ? 16 : 14);
        tabIndicatorOneView.setBackgroundColor(ContextCompat.getColor(activity, tabNumber == 1 ? R.color.tab_indicator_active_color : R.color.tab_indicator_inactive_color));
        tabTwoText.setTextColor(ContextCompat.getColor(activity, tabNumber == 1 ? R.color.tab_title_inactive_color : R.color.tab_title_active_color));
        tabTwoText.setTypeface(tabNumber == 1 ? regularTypeface : boldTypeface);
        tabTwoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabNumber == 1 ? 14 : 16);
        tabIndicatorTwoView.setBackgroundColor(ContextCompat.getColor(activity, tabNumber == 1 ? R.color.tab_indicator_inactive_color : R.color.tab_indicator_active_color));
    }

    @Override
    public void refresh() {
        // Null until the adapter has built or restored the details page; until then there is
        // nothing to update.
        if (detailsFragment != null) {
            detailsFragment.updateStatus();
        }
    }

    @Override
    public void displayResult(String message, Types.MessageLevel level) {
        // Passes the message and level straight to showAlert, using the root view inflated in
        // onCreateView.
        showAlert(rootView, message, level);
    }

}
