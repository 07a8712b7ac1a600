package com.selveria.android.runningActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.selveria.adventure.Adventure;
import com.selveria.android.CodexDApplication;
import com.selveria.android.R;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.runningActivities.runningAdventureUtils.ConversationListFragment;
import com.selveria.android.runningActivities.runningAdventureUtils.WikiListFragment;

/**
 * Displays a tabbed view representing the conversations and wiki of the current adventure.
 */
public class RunningAdventureActivity extends BaseAdventureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_adventure);
        setSupportActionBar(getToolbar());

        // Create the adapter that will return a fragment for each of the two primary sections
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = findViewById(R.id.tabs);

        // Together with the next line, this keeps the tabs and the pager in sync in both
        // directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Writes the map drawable to a file named black_map.PNG every time this activity is
        // created.
        ImageUtils.saveImage(R.drawable.ic_map_black_240dp, "black_map.PNG", this);

        int tabIndex = getIntent().getIntExtra(RunningAdventureActivity.EXTRA_TAB_INDEX, 0);
        // The extra must be 0 or 1. Any other value gives a null tab from getTabAt, and selecting
        // it throws NullPointerException.
        mTabLayout.getTabAt(tabIndex).select();
    }

    /**
     * A FragmentPagerAdapter that returns a fragment corresponding to
     * one of the two sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return new ConversationListFragment();
                case 1:
                    return new WikiListFragment();
                default:
                    // getCount returns 2, so only positions 0 and 1 are ever requested.
                    throw new Error();
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    @Override
    public void onBackPressed() {
        // On the conversations tab, or before the tabs exist, Back asks to stop the adventure. On
        // the wiki tab it returns to conversations instead.
        if ((mTabLayout == null) || (mTabLayout.getSelectedTabPosition() != 1)) {
            super.requestStopAdventure();
            return;
        }
        mTabLayout.getTabAt(0).select();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adventure adventure = CodexDApplication.getInstance(this).getAdventure();
        // With no adventure loaded there is nothing to check, and the screen stays as it is.
        if (adventure != null) {
            if (adventure.isStopped()) {
                Intent intent = new Intent(RunningAdventureActivity.this, FinishActivity.class);
                // Clearing the task means Back cannot return to the running screens once the
                // adventure has ended.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }

    /**
     * Extra flag for the tab to select at start between conversations and wiki.
     * 0 : conversation, 1 : wiki
     */
    public static final String EXTRA_TAB_INDEX = "com.selveria.running_adventure_activity.tab_index_extra";

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
}
