/*
 * Builds a header block for an add-on from the JSON settings of an AddonConfig. The constructor
 * inflates a layout with a background area, an image and a title, styles each one from settings
 * keys, and adds the result as this frame's only child. Everything runs inside one try block with
 * addView as its last step. A missing required key or a bad color string is therefore printed and
 * leaves the header empty.
 */
package com.qualaro.widget.header;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.AddonConfig;
import com.qualaro.widget.other.ResizableImageView;

public class HeaderView extends FrameLayout {
    /**
     * Keys read with getString must exist: bgImageUrl, title and imageUrl always, and bgColor only
     * when there is no image. The other keys are checked with has first, except fontType, which is
     * read whenever fontSize is present.
     */
    public HeaderView(Context context, AddonConfig addonConfig) {
        super(context);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 5 dp top margin; at density 2.0 that is 10 px.
        params.setMargins(0, dpToPx(5), 0, 0);
        setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            View view = inflater.inflate(R.layout.template_addon_header, null);
            ResizableImageView imageView = view.findViewById(R.id.header_img);
            TextView textView = view.findViewById(R.id.header_title);

            RelativeLayout relativeLayout = view.findViewById(R.id.drawer_bg);
            ImageView bgImage = view.findViewById(R.id.drawer_bg_image);

            // A background image takes precedence over bgColor. An empty or one-character URL
            // falls through to the color. When bgScaleTypeFit is true, fit() resizes the image to
            // the ImageView bounds; when it is false or absent, the image loads at its own size.
            if (addonConfig.getSettings().getString("bgImageUrl").length() > 1) {
                if (addonConfig.getSettings().has("bgScaleTypeFit")) {
                    if (addonConfig.getSettings().getBoolean("bgScaleTypeFit")) {
                        Picasso.with(context)
                                .load(addonConfig.getSettings().getString("bgImageUrl"))
                                .fit()
                                .into(bgImage);
                    } else {
                        Picasso.with(context)
                                .load(addonConfig.getSettings().getString("bgImageUrl"))
                                .into(bgImage);
                    }
                } else {
                    Picasso.with(context)
                            .load(addonConfig.getSettings().getString("bgImageUrl"))
                            .into(bgImage);
                }
            } else if (addonConfig.getSettings().getString("bgColor").length() > 1) {
                // Color.parseColor throws on a malformed string, which ends the try block before
                // the header is added.
                relativeLayout.setBackgroundColor(Color.parseColor(addonConfig.getSettings().getString("bgColor")));
            }

            if (addonConfig.getSettings().getString("title").length() > 0) {
                textView.setText(addonConfig.getSettings().getString("title"));
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            if (addonConfig.getSettings().has("titleColor")) {
                textView.setTextColor(Color.parseColor(addonConfig.getSettings().getString("titleColor")));
            }

            // imageWidth is given in dp and converted to pixels before it is written into the
            // layout params.
            if (addonConfig.getSettings().has("imageWidth")) {
                int width = addonConfig.getSettings().getInt("imageWidth");
                imageView.getLayoutParams().width = dpToPx(width);
                imageView.requestLayout();
            }

            if (addonConfig.getSettings().has("fontSize")) {
                // The integer fontSize is applied in sp units, the default unit of setTextSize.
                // The bold or default typeface is set only inside this branch.
                textView.setTextSize(addonConfig.getSettings().getInt("fontSize"));
                if (addonConfig.getSettings().getString("fontType").equals("bold")) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }

            if (addonConfig.getSettings().getString("imageUrl").length() > 1) {
                Picasso.with(context)
                        .load(addonConfig.getSettings().getString("imageUrl"))
                        .into(imageView);
            }
            this.addView(view);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the system display density rather than the context's and rounds to the nearest pixel by
     * adding 0.5 before truncating. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }
}
