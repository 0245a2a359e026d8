/*
 * Runs a five-page swipeable tutorial with a row of indicator dots and a launch button. Page
 * changes move the selected dot and, unless the "startedBy" extra is "CMM" or "BA", show the
 * launch button only on the last page. Pressing it records "launched_once" in the "prefs"
 * preferences, which SplashActivity reads to skip the tutorial, and on that first press either
 * returns RESULT_OK when started with "MM" or opens MainActivity; the activity finishes in every
 * case.
 */
package com.brasano.agpressurecalculator;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ScreenSlideActivity extends FragmentActivity {
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next pages.
     */
    private ViewPager pager;

    private Button launchButton;

    private LinearLayout dotsContainer;

    /**
     * Index of the page whose dot is currently selected, so onPageSelected can deselect it.
     */
    private int currentPage = 0;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);

        // retrieving extra data that has been passed with the intent of this activity
        final String source = getIntent().getExtras() != null ? getIntent().getExtras().getString("startedBy") : "";

        launchButton = findViewById(R.id.btnLaunchApp);
        dotsContainer = findViewById(R.id.llPagerDotsContainer);

        // Instantiate a ViewPager and a PagerAdapter.
        pager = findViewById(R.id.pager);
        adapter = new ScreenSlidePagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The dot count must match the adapter's pageCount of 5, because onPageSelected indexes
        // dots by page position.
        for (int i = 0; i < 5; i++) {
            View dot = layoutInflater.inflate(R.layout.dot_item, dotsContainer, false);
            dotsContainer.addView(dot);
        }

        // Page 0 is shown first and no page-change event fires for it, so its dot is selected
        // here.
        dotsContainer.getChildAt(0).setSelected(true);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();

                dotsContainer.getChildAt(currentPage).setSelected(false);

                View dot = dotsContainer.getChildAt(position);
                dot.setSelected(true);

                currentPage = position;

                if (source != null && (!source.equals("CMM") && !source.equals("BA"))) {
                    // Page 4 is the last of the five pages.
                    launchButton.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
                }
            }
        });

        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mark first time have ran.
                SharedPreferences mPrefs = getSharedPreferences("prefs", 0);
                boolean hasLaunchedOnce = mPrefs.getBoolean("launched_once", false);
                // On later presses the flag is already set, so the activity just finishes without
                // returning a result or starting MainActivity.
                if (!hasLaunchedOnce) {
                    SharedPreferences.Editor mEditor = mPrefs.edit();
                    mEditor.putBoolean("launched_once", true);
                    mEditor.commit();

                    if (source != null && source.equals("MM")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Intent i = new Intent(ScreenSlideActivity.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to
                        // the top instead of stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(i);
                    }
                }

                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A simple pager adapter that represents 5 {@link TutorialPageFragment} objects, in
     * sequence.
     */
    final class ScreenSlidePagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {

        /**
         * Must equal the number of dots created in onCreate.
         */
        private final int pageCount = 5;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
