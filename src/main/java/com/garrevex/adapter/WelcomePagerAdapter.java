/*
 * Supplies the pages of the welcome pager. Each page is inflated fresh in instantiateItem and
 * filled by position with an image, a two-part title and a message. It is then added to the
 * container and returned as its own key, and destroyItem removes that view again. Messages mark
 * one or more phrases from a highlight string with a StyledTypefaceSpan built on the typeface
 * loaded once in the constructor. Positions 0 to 4 hide the login and register buttons, and
 * position 5 shows them, both wired to the caller's click listener.
 */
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
    /**
     * Pages are built only for positions 0 to 5; for a count above 6 the extra positions get the
     * inflated layout with no content set by the switch.
     */
    private final int pageCount;
    private final View.OnClickListener clickListener;

    public WelcomePagerAdapter(Context context, int pageCount,View.OnClickListener clickListener) {
        this.context = context;
        this.pageCount = pageCount;
        this.clickListener = clickListener;
        // Loaded once here so every span on every page shares one Typeface; creation fails if the
        // font file is not in assets.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat_Semi_Bold.ttf");
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the view is added to the container explicitly before
        // returning.
        View rootView = LayoutInflater.from(context).inflate(R.layout.welcome_item_layout, container, false);
        ImageView topImageView = rootView.findViewById(R.id.topImageView);
        TextView titleText = rootView.findViewById(R.id.titleText);
        TextView subTitleText = rootView.findViewById(R.id.subTitleText);
        TextView messageText = rootView.findViewById(R.id.messageText);
        TextView footerText = rootView.findViewById(R.id.footerText);
        Button loginBtn = rootView.findViewById(R.id.loginBtn);
        Button registerBtn = rootView.findViewById(R.id.registerBtn);
        LinearLayout buttonLayout = rootView.findViewById(R.id.buttonLayout);
        // The footer is hidden on every page; none of the cases shows it.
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
                // The highlight string holds three phrases separated by hyphens, so a phrase
                // cannot itself contain a hyphen; fewer than three parts makes the indexing below
                // throw.
                final String[] slide2HighlightedArray = slide2HighlightedText.split("-");
                String firstPhrase = slide2HighlightedArray[0];
                String secondPhrase = slide2HighlightedArray[1];
                String thirdPhrase = slide2HighlightedArray[2];

                // split takes each phrase as a regular expression and splits at every occurrence,
                // so each phrase must appear once, in order, with text after the third, since
                // split drops a trailing empty part and index 1 would then be missing. For example
                // subtitle "Get paid early, spend anywhere, save more today" with highlight
                // "paid-spend-save" yields "Get ", " early, ", " anywhere, " and " more today",
                // which are rejoined around the three phrases.
                String[] splitAtFirst = slide2Text.split(firstPhrase);
                String beforeFirst = splitAtFirst[0];
                String[] splitAtSecond = splitAtFirst[1].split(secondPhrase);
                String beforeSecond = splitAtSecond[0];
                String[] splitAtThird = splitAtSecond[1].split(thirdPhrase);
                String beforeThird = splitAtThird[0];
                String afterThird = splitAtThird[1];

                SpannableString t1 = new SpannableString(beforeFirst);
                SpannableString t2 = new SpannableString(firstPhrase);
                // Only the phrase strings carry a span; EXCLUSIVE_EXCLUSIVE keeps it from
                // spreading to text inserted at either edge.
                t2.setSpan(new StyledTypefaceSpan("", typeface), 0, t2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t3 = new SpannableString(beforeSecond);
                SpannableString t4 = new SpannableString(secondPhrase);
                t4.setSpan(new StyledTypefaceSpan("", typeface), 0, t4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t5 = new SpannableString(beforeThird);
                SpannableString t6 = new SpannableString(thirdPhrase);
                t6.setSpan(new StyledTypefaceSpan("", typeface), 0, t6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t7 = new SpannableString(afterThird);

                // Appending SpannableStrings to the builder keeps their spans, so the highlights
                // survive into setText.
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
                final String highlightedText = context.getString(R.string.welcome_slide5_highlighted_text);
                // Same scheme as page 1 with two hyphen-separated phrases: each must occur once,
                // in order, and the second must be followed by text.
                final String[] highlightedArray = highlightedText.split("-");
                String firstPhrase = highlightedArray[0];
                String secondPhrase = highlightedArray[1];

                String[] splitAtFirst = slideText.split(firstPhrase);
                String beforeFirst = splitAtFirst[0];
                String[] splitAtSecond = splitAtFirst[1].split(secondPhrase);
                String beforeSecond = splitAtSecond[0];
                String afterSecond = splitAtSecond[1];

                SpannableString t1 = new SpannableString(beforeFirst);
                SpannableString t2 = new SpannableString(firstPhrase);
                t2.setSpan(new StyledTypefaceSpan("", typeface), 0, t2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t3 = new SpannableString(beforeSecond);
                SpannableString t4 = new SpannableString(secondPhrase);
                t4.setSpan(new StyledTypefaceSpan("", typeface), 0, t4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString t5 = new SpannableString(afterSecond);

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(t1);
                ssb.append(t2);
                ssb.append(t3);
                ssb.append(t4);
                ssb.append(t5);

                messageText.setText(ssb);
                buttonLayout.setVisibility(View.GONE);

                break;
            }


            case 5:
                topImageView.setImageResource(R.drawable.intro_6);
                titleText.setText(context.getString(R.string.welcome_slide6_colored_title));
                subTitleText.setText(context.getString(R.string.welcome_slide6_black_title));
                messageText.setText(buildHighlightedText(context.getString(R.string.welcome_slide6_subtitle),
                        context.getString(R.string.welcome_slide6_highlighted_text)));
                // Both buttons report to the same listener passed to the constructor.
                loginBtn.setOnClickListener(clickListener);
                registerBtn.setOnClickListener(clickListener);
                buttonLayout.setVisibility(View.VISIBLE);
                break;

        }
        // The page is attached here because the pager expects instantiateItem to add the view to
        // the container itself.
        container.addView(rootView);
        return rootView;
    }

    /**
     * Returns the text with one highlighted phrase, or the plain text when the phrase is empty or
     * null. The phrase is used as a regular expression and must occur with text after it: for
     * "Save more today" and "more" the parts are "Save " and " today", rebuilt as "Save " + "more"
     * + " today". If the phrase ends the text, split returns one part and texts[1] throws. If the
     * phrase occurs twice, the second occurrence and everything after it are dropped.
     */
    private SpannableStringBuilder buildHighlightedText(String slideText, String highlightedText) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(TextUtils.isEmpty(highlightedText)) {
            builder.append(slideText);
        }else {

            String[] texts = slideText.split(highlightedText);
            SpannableString t1 = new SpannableString(texts[0]);
            SpannableString t2 = new SpannableString(texts[1]);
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
        // Removes the same view instantiateItem added, using the returned object as that view.
        container.removeView((View) object);
    }
}
