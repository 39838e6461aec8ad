/*
 * Shows four guide pages in a swipeable ViewPager. initViews creates the fragments and adds them
 * to pagersList in a fixed order. The inner adapter reads that same list for both the page count
 * and each page, so the order in the list is the order of the pages.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.norlario.R;
import com.norlario.fragment.GuidePage1Fragment;
import com.norlario.fragment.GuidePage2Fragment;
import com.norlario.fragment.GuidePage3Fragment;
import com.norlario.fragment.GuidePage4Fragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {


    private GuidePage1Fragment guidePage1Fragment;
    private GuidePage2Fragment guidePage2Fragment;
    private GuidePage3Fragment guidePage3Fragment;
    private GuidePage4Fragment guidePage4Fragment;
    /**
     * Shared with the inner PagerAdapter and filled once in initViews; it must hold every page
     * before the adapter is attached.
     */
    private List<Fragment> pagersList = new ArrayList<Fragment>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        guidePage1Fragment = GuidePage1Fragment.newInstance();
        guidePage2Fragment = GuidePage2Fragment.newInstance();
        guidePage3Fragment = GuidePage3Fragment.newInstance();
        guidePage4Fragment = GuidePage4Fragment.newInstance();
        pagersList.add(guidePage1Fragment);
        pagersList.add(guidePage2Fragment);
        pagersList.add(guidePage3Fragment);
        pagersList.add(guidePage4Fragment);
        // Built only after all four fragments are in pagersList, so the adapter's first getCount
        // call already sees 4.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // Compares the visible page index with the last index; with four pages that is 3.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == pagersList.size() - 1) {

        }
    }

    /**
     * Inner (non-static) class, so it reads the activity's pagersList directly instead of keeping
     * its own copy.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position comes from the ViewPager and stays within 0..getCount()-1, so the list
            // index is always in range.
            return pagersList.get(position);
        }

        @Override
        public int getCount() {
            return pagersList.size();
        }
    }
}
