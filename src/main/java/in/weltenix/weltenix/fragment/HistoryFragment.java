/*
 * Hosts a two-tab history screen: a ViewPager whose pages are each a HistoryTabFragment, and each
 * page reads its own position to choose its data. Selecting a tab makes that tab reload its data,
 * and every resume after the first one reloads the first tab. The root view is built once and
 * cached in a field. pageLoaded is cleared on every onCreateView, so the resume that follows it
 * skips the reload, since a newly created tab already loads its data itself.
 */
package in.weltenix.weltenix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import in.weltenix.weltenix.R;

public class HistoryFragment extends Fragment {

    private View view;

    /**
     * Set only in onCreateView; the page listener and onResume both go through it to reach the tab
     * fragments.
     */
    private FragmentPagerItemAdapter historyPagerItemAdapter;
    private boolean pageLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_history, container, false);

            ViewPager historyTabViewPager = (ViewPager) view.findViewById(R.id.viewPager);
            SmartTabLayout historyViewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewPagerTab);

            FragmentPagerItems pages = new FragmentPagerItems(view.getContext());

            // Titles are added in array order, so position 0 gets history_tab_2 and position 1
            // gets history_tab_1.
            for (int tabTitle : historyTab()) {
                pages.add(FragmentPagerItem.of(getString(tabTitle), HistoryTabFragment.class));
            }
            historyViewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    HistoryTabFragment historyTabFragment = (HistoryTabFragment) historyPagerItemAdapter.getPage(position);
                    historyTabFragment.updateUI();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Built with the activity's support fragment manager, so the tab fragments are managed
            // at activity level rather than as children of this fragment.
            historyPagerItemAdapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), pages);
            historyTabViewPager.setAdapter(historyPagerItemAdapter);

            historyViewPagerTab.setViewPager(historyTabViewPager);
        }

        pageLoaded = false;
        // This runs on every onCreateView, whether the view is cached or not, so the keyboard
        // stays hidden each time this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    private int[] historyTab() {
        return new int[]{R.string.history_tab_2, R.string.history_tab_1};
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageLoaded is false only for the resume straight after onCreateView; from the second
        // resume on, tab 0 is refreshed.
        if (pageLoaded) {
            HistoryTabFragment historyTabFragment = (HistoryTabFragment) historyPagerItemAdapter.getPage(0);
            historyTabFragment.updateUI();
        } else {
            pageLoaded = true;
        }
    }
}
