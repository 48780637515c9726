package com.garrevex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garrevex.R;
import com.garrevex.widgets.StyledTypefaceSpan;

/**
 * Adapter to pass data to welcome screen
 */
public class WelcomePagerAdapter extends PagerAdapter {

    private final Context context;
    private final Typeface typeface;
    private final int pageCount;
    private final View.OnClickListener clickListener;

    public WelcomePagerAdapter(Context context, int pageCount,View.OnClickListener clickListener) {
        this.context = context;
        this.pageCount = pageCount;
        this.clickListener = clickListener;
        // The font is loaded once per adapter and shared by every highlight span.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+ "Montserrat_Semi_Bold.ttf");
    }

    @Override
    public int getCount() {
        // This comes from the caller. Only positions 0 to 5 get slide content; any other position
        // keeps the layout's defaults, with only the footer hidden.
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.welcome_item_layout, container, false);
        ImageView topImageView = (ImageView) rootView.findViewById(R.id.topImageView);
        TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
        TextView subTitleText = (TextView) rootView.findViewById(R.id.subTitleText);
        TextView messageText = (TextView) rootView.findViewById(R.id.messageText);
        TextView footerText = (TextView) rootView.findViewById(R.id.footerText);
        Button loginBtn = (Button)rootView.findViewById(R.id.loginBtn);
        Button registerBtn = (Button)rootView.findViewById(R.id.registerBtn);
        LinearLayout buttonLayout = (LinearLayout)rootView.findViewById(R.id.buttonLayout);
        // Views are inflated fresh for each page, so each case sets its own content and button
        // visibility.
        footerText.setVisibility(View.GONE);
        switch (position){

            case 0:
                topImageView.setImageResource(R.drawable.intro_1);
                titleText.setText(context.getString(R.string.welcome_slide1_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide1_black_title));
                messageText.setText(buildHighlightedText(context.getString(R.string.welcome_slide1_subtitle),
                        context.getString(R.string.welcome_slide1_highlighted_text)));
                buttonLayout.setVisibility(View.GONE);
                break;

            case 1: {

                topImageView.setImageResource(R.drawable.intro_2);
                titleText.setText(context.getString(R.string.welcome_slide2_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide2_black_title));

                String slide2Text = context.getString(R.string.welcome_slide2_subtitle);
                final String slide2HighlightedText = context.getString(R.string.welcome_slide2_highlighted_text);
                // The resource holds three phrases joined by "-". Each must occur in the subtitle
                // in that order with text after it, or a split gives fewer than two parts and
                // indexing throws. split treats each phrase as a regular expression.
                final String[] slide2HighlightedArray = slide2HighlightedText.split("-");
                String s = slide2HighlightedArray[0];
                String s1 = slide2HighlightedArray[1];
                String s2 = slide2HighlightedArray[2];

                // Example: subtitle "Pay A then B and C now" with "A-B-C" gives "Pay ", A, " then
                // ", B, " and ", C, " now", with A, B and C in the semi-bold font.
                String[] splitedText1 = slide2Text.split(s);
                String ss1 = splitedText1[0];
                String[] splitedText2 = splitedText1[1].split(s1);
                String ss2 = splitedText2[0];
                String[] splitedText3 = splitedText2[1].split(s2);
                String ss3 = splitedText3[0];
                String ss4 = splitedText3[1];

                SpannableString t1 = new SpannableString(ss1);
                SpannableString t2 = new SpannableString(s);
                // EXCLUSIVE_EXCLUSIVE keeps the span to this phrase, so the plain text appended
                // after it stays unstyled.
                t2.setSpan(new StyledTypefaceSpan("", typeface), 0, t2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t3 = new SpannableString(ss2);
                SpannableString t4 = new SpannableString(s1);
                t4.setSpan(new StyledTypefaceSpan("", typeface), 0, t4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t5 = new SpannableString(ss3);
                SpannableString t6 = new SpannableString(s2);
                t6.setSpan(new StyledTypefaceSpan("", typeface), 0, t6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t7 = new SpannableString(ss4);

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(t1);
                ssb.append(t2);
                ssb.append(t3);
                ssb.append(t4);
                ssb.append(t5);
                ssb.append(t6);
                ssb.append(t7);

                messageText.setText(ssb);
                buttonLayout.setVisibility(View.GONE);
                break;
            }

            case 2:

                topImageView.setImageResource(R.drawable.intro_3);
                titleText.setText(context.getString(R.string.welcome_slide3_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide3_black_title));
                messageText.setText(buildHighlightedText(context.getString(R.string.welcome_slide3_subtitle),
                        context.getString(R.string.welcome_slide3_highlighted_text)));
                buttonLayout.setVisibility(View.GONE);
                break;
            case 3:
                topImageView.setImageResource(R.drawable.intro_4);
                titleText.setText(context.getString(R.string.welcome_slide4_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide4_black_title));
                messageText.setText(buildHighlightedText(context.getString(R.string.welcome_slide4_subtitle),
                        context.getString(R.string.welcome_slide4_highlighted_text)));
                buttonLayout.setVisibility(View.GONE);
                break;

            case 4: {

                topImageView.setImageResource(R.drawable.intro_5);
                titleText.setText(context.getString(R.string.welcome_slide5_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide5_black_title));

                String slideText = context.getString(R.string.welcome_slide5_subtitle);
                final String HighlightedText = context.getString(R.string.welcome_slide5_highlighted_text);
                // Same scheme as slide 2, but with two "-" separated phrases.
                final String[] HighlightedArray = HighlightedText.split("-");
                String str1 = HighlightedArray[0];
                String str2 = HighlightedArray[1];

                String[] texts1 = slideText.split(str1);
                String text1 = texts1[0];
                String[] texts2 = texts1[1].split(str2);
                String text2 = texts2[0];
                String text3 = texts2[1];

                SpannableString t1 = new SpannableString(text1);
                SpannableString t2 = new SpannableString(str1);
                t2.setSpan(new StyledTypefaceSpan("", typeface), 0, t2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t3 = new SpannableString(text2);
                SpannableString t4 = new SpannableString(str2);
                t4.setSpan(new StyledTypefaceSpan("", typeface), 0, t4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t7 = new SpannableString(text3);

                SpannableStringBuilder ssb_Slide_5 = new SpannableStringBuilder();
                ssb_Slide_5.append(t1);
                ssb_Slide_5.append(t2);
                ssb_Slide_5.append(t3);
                ssb_Slide_5.append(t4);
                ssb_Slide_5.append(t7);

                messageText.setText(ssb_Slide_5);
                buttonLayout.setVisibility(View.GONE);

                break;
            }


            case 5:
                topImageView.setImageResource(R.drawable.intro_6);
                titleText.setText(context.getString(R.string.welcome_slide6_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide6_black_title));
                messageText.setText(buildHighlightedText(context.getString(R.string.welcome_slide6_subtitle),
                        context.getString(R.string.welcome_slide6_highlighted_text)));
                // Both buttons share the caller's listener. Position 5 is the only page that shows
                // them.
                loginBtn.setOnClickListener(clickListener);
                registerBtn.setOnClickListener(clickListener);
                buttonLayout.setVisibility(View.VISIBLE);
                break;

        }
        // PagerAdapter requires the page to be added here. destroyItem removes the same view.
        container.addView(rootView);
        return rootView;
    }

    /**
     * Puts highlightedText in the semi-bold font between the text before and after it. An empty or
     * null highlight returns the slide text unstyled. Example: "Save money today" with "money"
     * gives "Save " + "money" + " today".
     */
    private SpannableStringBuilder buildHighlightedText(String slideText, String highlightedText) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(TextUtils.isEmpty(highlightedText)) {
            builder.append(slideText);
        }else {

            // The highlight must appear in slideText with text after it, or texts has one element
            // and texts[1] throws.
            String[] texts = slideText.split(highlightedText);
            String text1 = texts[0];
            String text2 = texts[1];

            SpannableString t1 = new SpannableString(text1);
            SpannableString t2 = new SpannableString(text2);
            SpannableString t3 = new SpannableString(highlightedText);
            t3.setSpan(new StyledTypefaceSpan("", typeface), 0, t3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(t1);
            builder.append(t3);
            builder.append(t2);
        }
        return builder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
