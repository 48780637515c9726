/*
 * Shows a fixed message that the card load limit has been reached. The titles come from string
 * resources, and the back arrow is the only control.
 */
package com.garrevex.activities.pushtocard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class LoadLimitExceededActivity extends BaseActivity
{
    private TextView coloredTitleText, blackTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_limit_exceeded);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        bindViews();
        showTitles();
    }

    private void bindViews()
    {
        coloredTitleText = findViewById(R.id.coloredTitleText);
        blackTitleText = findViewById(R.id.blackTitleText);
    }

    private void showTitles()
    {
        coloredTitleText.setText(R.string.card_load_limit_colored_title);
        blackTitleText.setText(R.string.card_load_limit_black_title);
    }

    /**
     * Replaces the base back-arrow handling with a plain finish. No result is set, so the caller
     * receives RESULT_CANCELED.
     */
    @Override
    protected void bindBackButton()
    {
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
