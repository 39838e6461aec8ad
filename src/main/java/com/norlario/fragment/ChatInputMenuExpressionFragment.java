/*
 * Builds the emoji panel of the chat input menu. Code points from an integer array resource become
 * strings, and -1 entries become a "delete" marker. The list is cut into three pages shown in a
 * ViewPager. A page-change listener swaps the backgrounds of three indicator views, so the current
 * page's dot uses the black rounded shape and the others the grey one. initView must run after the
 * layout is inflated, because it looks up the indicators and the pager in that view.
 */
package com.norlario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlario.R;

import java.util.ArrayList;
import java.util.List;

public class ChatInputMenuExpressionFragment extends BaseFragment {

    /**
     * One indicator per page; their order matches pager positions 0, 1 and 2.
     */
    private View indicator1, indicator2, indicator3;
    private ViewPager viewPager;

    /**
     * Every emoji string plus the "delete" markers, in the resource's order; setData fills it
     * before it is split into pages.
     */
    private List<String> data;

    private int shapeRoundedBlack;
    private int shapeRoundedGrey_9;
    private List<Fragment> fragmentList;


    public static ChatInputMenuExpressionFragment newInstance() {
        ChatInputMenuExpressionFragment fragment = new ChatInputMenuExpressionFragment();
        return fragment;
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_input_menu_expression, null);

        initView();

        return view;
    }

    private void initView() {
        shapeRoundedBlack = R.drawable.shape_rounded_black;
        shapeRoundedGrey_9 = R.drawable.shape_rounded_grey_9;

        data = new ArrayList<>();
        setData();
        fragmentList = new ArrayList<>();
        // Pages get entries 0-20, 21-41 and 42 to the end, so the first two hold 21 each. The
        // resource must yield at least 42 entries or subList throws IndexOutOfBoundsException.
        // Each slice is copied into a new ArrayList, so a page does not hold a view backed by
        // data.
        fragmentList.add(ChatInputMenuExpressionContentFragment.newInstance(new ArrayList<>(data.subList(0, 21))));
        fragmentList.add(ChatInputMenuExpressionContentFragment.newInstance(new ArrayList<>(data.subList(21, 42))));
        fragmentList.add(ChatInputMenuExpressionContentFragment.newInstance(new ArrayList<>(data.subList(42, data.size()))));

        indicator1 = view.findViewById(R.id.indicator1);
        indicator2 = view.findViewById(R.id.indicator2);
        indicator3 = view.findViewById(R.id.indicator3);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        PagerAdapter pagerAdapter = new PagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive instead of recreating it on each
        // swipe.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0-2 match no case and leave the indicators unchanged.
                switch (position) {
                    case 0:
                        indicator1.setBackgroundResource(shapeRoundedBlack);
                        indicator2.setBackgroundResource(shapeRoundedGrey_9);
                        indicator3.setBackgroundResource(shapeRoundedGrey_9);
                        break;
                    case 1:
                        indicator1.setBackgroundResource(shapeRoundedGrey_9);
                        indicator2.setBackgroundResource(shapeRoundedBlack);
                        indicator3.setBackgroundResource(shapeRoundedGrey_9);
                        break;
                    case 2:
                        indicator1.setBackgroundResource(shapeRoundedGrey_9);
                        indicator2.setBackgroundResource(shapeRoundedGrey_9);
                        indicator3.setBackgroundResource(shapeRoundedBlack);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setData() {


        // -1 is the sentinel for the delete key; every other value is taken as a Unicode code
        // point.
        int[] s = getResources().getIntArray(R.array.expressionDate);
        for (int i = 0; i < s.length; i++) {
            int expression = s[i];
            if (expression == -1) {
                data.add("delete");
            } else {
                data.add(getEmojiStringByUnicode(expression));
            }
        }
    }

    /**
     * 转换生成正确的emoji表情符号
     *
     * @param unicode Unicode码位
     * @return 表情字符串
     */
    private String getEmojiStringByUnicode(int unicode) {
        // Character.toChars gives a surrogate pair for code points above 0xFFFF, such as 0x1F600,
        // and a single char for one like 0x263A. An invalid code point throws
        // IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }


    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt page rather than creating one, so each position always maps to
            // the same fragment instance.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
