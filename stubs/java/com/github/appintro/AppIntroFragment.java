// Stand-in for AppIntro's AppIntroFragment: AppIntro is not served here (JitPack only). A slide with
// title, image and description on its background colour, built in code.
package com.github.appintro;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_BG_COLOR = "bg_color";
    private static final String ARG_TITLE_COLOR = "title_color";
    private static final String ARG_DESC_COLOR = "desc_color";
    private static final String ARG_TITLE_TYPEFACE_RES = "title_typeface_res";
    private static final String ARG_DESC_TYPEFACE_RES = "desc_typeface_res";

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable,
                                               int backgroundColor, int titleColor, int descriptionColor,
                                               int titleTypefaceFontRes, int descriptionTypefaceFontRes) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_DESC, description);
        args.putInt(ARG_DRAWABLE, imageDrawable);
        args.putInt(ARG_BG_COLOR, backgroundColor);
        args.putInt(ARG_TITLE_COLOR, titleColor);
        args.putInt(ARG_DESC_COLOR, descriptionColor);
        args.putInt(ARG_TITLE_TYPEFACE_RES, titleTypefaceFontRes);
        args.putInt(ARG_DESC_TYPEFACE_RES, descriptionTypefaceFontRes);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This getter and setBackgroundColor are package-private in this stub, whereas AppIntro makes
     * its slides expose them publicly through its SlideBackgroundColorHolder interface.
     */
    int getDefaultBackgroundColor() {
        return requireArguments().getInt(ARG_BG_COLOR);
    }

    void setBackgroundColor(int color) {
        if (getView() != null) {
            getView().setBackgroundColor(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = dp(32);
        root.setPadding(padding, padding, padding, dp(96));
        root.setBackgroundColor(args.getInt(ARG_BG_COLOR));

        root.addView(text(args.getCharSequence(ARG_TITLE), 28, args.getInt(ARG_TITLE_COLOR), args.getInt(ARG_TITLE_TYPEFACE_RES)));
        ImageView image = new ImageView(requireContext());
        if (args.getInt(ARG_DRAWABLE) != 0) {
            image.setImageResource(args.getInt(ARG_DRAWABLE));
        }
        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        imageParams.setMargins(0, padding, 0, padding);
        root.addView(image, imageParams);
        root.addView(text(args.getCharSequence(ARG_DESC), 16, args.getInt(ARG_DESC_COLOR), args.getInt(ARG_DESC_TYPEFACE_RES)));
        return root;
    }

    private TextView text(CharSequence value, int sizeSp, int color, int fontRes) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        if (fontRes != 0) {
            try {
                Typeface typeface = ResourcesCompat.getFont(requireContext(), fontRes);
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
            } catch (Resources.NotFoundException e) {
                // keeps the default typeface
            }
        }
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
