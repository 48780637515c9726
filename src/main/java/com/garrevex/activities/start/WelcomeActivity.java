package com.garrevex.activities.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.login.LoginActivity;
import com.garrevex.activities.login.LoginFingerPrintActivity;
import com.garrevex.activities.login.LoginUnlockCodeActivity;
import com.garrevex.activities.signup.ReadyToSignUpActivity;
import com.garrevex.adapter.WelcomePagerAdapter;
import com.garrevex.util.AppPreferences;

/**
 * <p>
 * Onboarding welcome screen with swipeable pages.
 * Dot bubbles track the page position; "Skip" jumps to the register/login screen.
 * </p>
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must equal bubbleIds.length; page indices run 0 to 5.
     */
    private final int pageCount = 6;
    /**
     * Distinct request code; onActivityResult compares against this field, because its parameter
     * has the same name.
     */
    private final int requestCode = 11;

    // Page indicator bubble IDs
    private final int[] bubbleIds = {
            R.id.bubble1,
            R.id.bubble2,
            R.id.bubble3,
            R.id.bubble4,
            R.id.bubble5,
            R.id.bubble6
    };

    private int currentPage = 0;
    private TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request a stable layout on API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setContentView(R.layout.activity_welcome);
        setupViewPager();
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        // currentPage is still 0, so this just marks the first bubble active.
        selectFirstPage();
    }

    private void selectFirstPage() {
        updateIndicators(0);
    }

    /**
     * Sets up the ViewPager with the intro pages and wires up the bubble indicators.
     */
    private void setupViewPager() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        // This activity is passed as the click listener; onClick handles loginBtn and registerBtn,
        // which this class never binds itself.
        viewPager.setAdapter(new WelcomePagerAdapter(activity, pageCount, this));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);

                // Hide "Skip" on last page
                if( position == 5 ) {
                    skipView.setVisibility(View.GONE);
                } else {
                    skipView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // The page listener reads skipView only when a page is selected, which happens after this
        // assignment.
        skipView = findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
    }

    /**
     * Marks the previous page's bubble inactive and the given page's bubble active.
     *
     * @param position    The currently visible page index
     */
    private void updateIndicators(int position) {
        // position must lie in 0..bubbleIds.length-1, or the array lookup throws. Example: moving
        // from page 2 to 3 turns bubble3 inactive, then bubble4 active.
        ImageView lastBubble = findViewById(bubbleIds[currentPage]);
        lastBubble.setImageResource(R.drawable.page_indicator_inactive);

        if (bubbleIds.length > 0) {
            ImageView currentBubble = findViewById(bubbleIds[position]);
            currentBubble.setImageResource(R.drawable.page_indicator_active);
        }

        // Remembered so the next call can turn this bubble inactive.
        currentPage = position;
    }

    // region ─── Click Handling ───────────────────────────────────────────────────────

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;

        if (id == R.id.tv_skip) {
            // Skip opens LoginRegisterActivity in a fresh task
            intent = new Intent(activity, LoginRegisterActivity.class);
            // Because of FLAG_ACTIVITY_NEW_TASK, the platform gives a cancelled result right away,
            // so Skip never triggers the RESULT_OK close below.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (id == R.id.loginBtn) {
            // Navigate to the appropriate login screen
            if (AppPreferences.hasUnlockPin(activity)) {
                if (AppPreferences.isFingerprintEnabled(activity)) {
                    intent = new Intent(activity, LoginFingerPrintActivity.class);
                } else {
                    intent = new Intent(activity, LoginUnlockCodeActivity.class);
                }
            } else {
                intent = new Intent(activity, LoginActivity.class);
            }
        } else if (id == R.id.registerBtn) {
            intent = new Intent(activity, ReadyToSignUpActivity.class);
        }

        if (intent != null) {
            // Bring an existing instance of the target to the front
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, requestCode);
            applySlideInAnimation(activity);
        }
    }

    // endregion

    // region ─── Result Handling ──────────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from login, unlock or sign up closes onboarding and is passed on to the
        // caller.
        if( requestCode == this.requestCode && resultCode == Activity.RESULT_OK ) {
            // Pass the result on to the caller
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    // endregion
}
