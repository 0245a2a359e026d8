/*
 * Shows a tutorial as a swipeable pager of nine pages, each a CameraTutorialFragment built from
 * its page index. The adapter creates pages on demand, and the page listener records the selected
 * page and refreshes the options menu.
 */
package com.brasano.agpressurecalculator.camerameasure;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brasano.agpressurecalculator.R;

public class CameraScreenSlideActivity extends FragmentActivity {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Updated on every page change; starts at the first page.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        pager = findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);

        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
                // Rebuilds the options menu so that it can reflect the newly selected page.
                invalidateOptionsMenu();
                currentPage = position;
			}
		};

        pager.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // region [ NESTED ]:
    final class ScreenSlidePagerAdapter extends androidx.legacy.app.FragmentPagerAdapter
    {
        private final int scrFragmentCount;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            // The page count is fixed, so page indices run from 0 to 8.
            this.scrFragmentCount = 9;
        }

        @Override
        public final Fragment getItem(int position)
        {
			// The fragment is built from its position alone, so page content depends only on the
			// index.
			return CameraTutorialFragment.newInstance(position);
		}

        @Override
        public final int getCount() {
            return scrFragmentCount;
        }
    }
    // endregion
}
