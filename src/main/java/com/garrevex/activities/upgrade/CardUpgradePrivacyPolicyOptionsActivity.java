/*
 * Shows a screen with two entries, one for the app's own privacy policy and one for the bank's,
 * and opens the chosen page in WebViewActivity. onCreate binds the views before applyTheme,
 * because applyTheme paints headerLayout, which bindViews looks up. The bank name and the policy
 * base URL both come from the card processor configuration stored in AppPreferences. The click
 * listener reads that configuration again on each tap to build the URL. The boolean "from" extra
 * picks the header colour here and is passed on unchanged to the web view.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.model.CardProcessorConfiguration;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;

public class CardUpgradePrivacyPolicyOptionsActivity extends BaseActivity {

	private LinearLayout headerLayout;
	private boolean headerHighlighted;
	private String bankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy_options);

		bindBackButton();
		setTitles(getString(R.string.privacy_policy_colored_title),
				getString(R.string.privacy_policy_black_title));

		bindViews();
		applyTheme();

	}

	private void applyTheme() {
		// True gives header_footer_color to both the status bar and the header, and false gives
		// background_color to both. The same value is forwarded as "from" to the page that opens.
		headerHighlighted = getIntent().getBooleanExtra("from", false);

		int headerFooterColor = ContextCompat.getColor(activity,
				R.color.header_footer_color);
		int colorBackground = ContextCompat.getColor(activity,
				R.color.background_color);

		setStatusBarColor(headerHighlighted ? headerFooterColor : colorBackground);
		headerLayout.setBackgroundColor(!headerHighlighted ? colorBackground
				: headerFooterColor);

	}

	private void bindViews() {
		CardProcessorConfiguration cardProcessorConfiguration = AppPreferences
				.getCardProcessorConfiguration(activity);
		bankName = cardProcessorConfiguration.bankName;

		headerLayout = findViewById(R.id.headerLayout);

		LinearLayout garrevexPrivacyPolicyLayout = findViewById(R.id.garrevexPrivacyPolicyLayout);
		LinearLayout bankPrivacyPolicyLayout = findViewById(R.id.bankPrivacyPolicyLayout);

		garrevexPrivacyPolicyLayout.setOnClickListener(clickListener);
		bankPrivacyPolicyLayout.setOnClickListener(clickListener);

		TextView bankPrivacyPolicyText = findViewById(R.id. bankPrivacyPolicyText);
		// String.format fills bankName into the title resource; the click handler builds the same
		// text again for the web view title.
		bankPrivacyPolicyText.setText(String.format(
				getString(R.string. bank_privacy_policy_title), bankName));

	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			CardProcessorConfiguration cardProcessorConfiguration = AppPreferences
					.getCardProcessorConfiguration(activity);
			System.out.println("SiteCardProcessorConfig : "
					+ cardProcessorConfiguration);
			switch (v.getId()) {
			case R.id.garrevexPrivacyPolicyLayout:
				// buildLocalizedUrl combines tncBaseUrl with a page file name and the activity;
				// only the file name differs between the two entries.
				String garrevexPrivacyPolicy = AppUtils.buildLocalizedUrl(cardProcessorConfiguration.tncBaseUrl,
						"garrevex-privacy-policy.html", activity);

				intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", garrevexPrivacyPolicy);
				intent.putExtra("title",
						getString(R.string.garrevex_privacy_policy_title));
				break;

			case R.id. bankPrivacyPolicyLayout:
				String bankPrivacyPolicyTitle = String.format(
						getString(R.string. bank_privacy_policy_title),
						bankName);
				String bankPrivacyPolicy = AppUtils.buildLocalizedUrl(cardProcessorConfiguration.tncBaseUrl, 
						"bank-privacy-policy.html", activity);

				intent = new Intent(activity, WebViewActivity.class);

				intent.putExtra("url", bankPrivacyPolicy);
				intent.putExtra("title", bankPrivacyPolicyTitle);
				break;

			}
			// intent stays null for a view id the switch does not handle, so such a click does
			// nothing.
			if (intent != null) {
				// REORDER_TO_FRONT brings an existing WebViewActivity in this task to the front
				// instead of stacking another instance on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("from", headerHighlighted);

				startActivity(intent);
				applySlideInAnimation(activity);

			}
		}
	};

}
