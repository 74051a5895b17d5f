// Stand-in for AppIntro 6's AppIntro: not served here (JitPack only). An activity paging the slides
// given to addSlide, with skip/back, next and done buttons and an indicator built in code.
package com.github.appintro;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private LinearLayout dots;
    private ProgressBar progress;
    private View skipButton, backButton, nextButton, doneButton;

    private boolean indicatorEnabled = true;
    private boolean progressIndicator;
    private boolean systemBackButtonLocked;
    private boolean skipButtonEnabled = true;
    private boolean wizardMode;
    private boolean colorTransitionsEnabled;
    private int selectedIndicatorColor = Color.WHITE;
    private int unselectedIndicatorColor = 0x80FFFFFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(android.R.id.tabcontent);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Skip, back and next use platform icons and done shows the platform OK label, whereas
        // AppIntro's own layout gives skip and done text labels.
        skipButton = imageButton(android.R.drawable.ic_menu_close_clear_cancel, v -> onSkipPressed(currentSlide()));
        backButton = imageButton(android.R.drawable.ic_media_previous, v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        // Goes to the next slide at once, whereas AppIntro first asks a slide that implements
        // SlidePolicy whether it may be left.
        nextButton = imageButton(android.R.drawable.ic_media_next, v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setTextColor(Color.WHITE);
        done.setBackground(null);
        done.setOnClickListener(v -> onDonePressed(currentSlide()));
        doneButton = done;

        FrameLayout left = new FrameLayout(this);
        left.addView(skipButton);
        left.addView(backButton);
        FrameLayout right = new FrameLayout(this);
        right.addView(nextButton);
        right.addView(doneButton);
        FrameLayout indicator = new FrameLayout(this);
        dots = new LinearLayout(this);
        indicator.addView(dots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        indicator.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int buttonWidth = dp(72);
        bar.addView(left, new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(right, new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64), Gravity.BOTTOM));
        setContentView(root);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                blendColors(position, positionOffset);
            }

            // Only redraws the buttons and indicator; unlike AppIntro, nothing here calls
            // onSlideChanged on the activity or gives the slides selection callbacks.
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        refresh();
    }

    protected void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        refresh();
    }

    protected void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
        refresh();
    }

    protected void setProgressIndicator() {
        this.progressIndicator = true;
        refresh();
    }

    protected void setSystemBackButtonLocked(boolean systemBackButtonLocked) {
        this.systemBackButtonLocked = systemBackButtonLocked;
    }

    protected void setSkipButtonEnabled(boolean skipButtonEnabled) {
        this.skipButtonEnabled = skipButtonEnabled;
        refresh();
    }

    protected void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
        refresh();
    }

    protected void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        refresh();
    }

    protected void setColorTransitionsEnabled(boolean colorTransitionsEnabled) {
        this.colorTransitionsEnabled = colorTransitionsEnabled;
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    @Override
    public void onBackPressed() {
        if (systemBackButtonLocked) {
            return;
        }
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void blendColors(int position, float offset) {
        // Blends only between two AppIntroFragment slides, whereas AppIntro blends any pair of
        // slides that implement SlideBackgroundColorHolder.
        if (!colorTransitionsEnabled || position + 1 >= slides.size()
                || !(slides.get(position) instanceof AppIntroFragment) || !(slides.get(position + 1) instanceof AppIntroFragment)) {
            return;
        }
        AppIntroFragment current = (AppIntroFragment) slides.get(position);
        AppIntroFragment next = (AppIntroFragment) slides.get(position + 1);
        int color = (int) argbEvaluator.evaluate(offset, current.getDefaultBackgroundColor(), next.getDefaultBackgroundColor());
        current.setBackgroundColor(color);
        next.setBackgroundColor(color);
    }

    private void refresh() {
        int position = pager.getCurrentItem();
        int count = slides.size();
        boolean last = position >= count - 1;
        nextButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        doneButton.setVisibility(last && count > 0 ? View.VISIBLE : View.INVISIBLE);
        skipButton.setVisibility(!wizardMode && skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(wizardMode && position > 0 ? View.VISIBLE : View.INVISIBLE);

        progress.setVisibility(indicatorEnabled && progressIndicator ? View.VISIBLE : View.GONE);
        progress.setMax(Math.max(count, 1));
        progress.setProgress(position + 1);
        progress.setProgressTintList(android.content.res.ColorStateList.valueOf(selectedIndicatorColor));
        progress.setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(unselectedIndicatorColor));

        dots.setVisibility(indicatorEnabled && !progressIndicator ? View.VISIBLE : View.GONE);
        dots.removeAllViews();
        int size = dp(8);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? selectedIndicatorColor : unselectedIndicatorColor);
            View view = new View(this);
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(view, params);
        }
    }

    private ImageButton imageButton(int drawable, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(drawable);
        button.setBackground(null);
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
