package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Replacement for the AppIntro library, which no registry here serves: the added slides in a
 * ViewPager, with Skip, Next and Done under them. Only the members that the app calls.
 */
public abstract class AppIntro extends AppCompatActivity implements View.OnClickListener {
    private final ArrayList<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private Button skipButton, nextButton, doneButton;
    private boolean skipButtonShown = true, progressButtonEnabled = true, vibrate = true;
    private int currentSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = slides.get(currentSlide);
                currentSlide = position;
                updateButtons();
                onSlideChanged(oldFragment, slides.get(position));
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        skipButton = addButton(buttons, "SKIP");
        nextButton = addButton(buttons, "NEXT");
        doneButton = addButton(buttons, "DONE");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout bar, String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void updateButtons() {
        boolean last = currentSlide == slides.size() - 1;
        skipButton.setVisibility(skipButtonShown && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(20);
        }
        Fragment current = slides.get(currentSlide);
        if (v == skipButton) {
            onSkipPressed(current);
        } else if (v == nextButton) {
            pager.setCurrentItem(currentSlide + 1, false);
        } else {
            onDonePressed(current);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    public void showSkipButton(boolean show) {
        skipButtonShown = show;
        updateButtons();
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
