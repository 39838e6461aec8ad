/*
 * Shows the second guide page by inflating a fixed layout, with no arguments or state; newInstance
 * only constructs the fragment.
 */
package com.norlario.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlario.R;

/**
 * 引导页第2页，只展示图片，滑动到下一页
 */
public class GuidePage2Fragment extends BaseFragment {

    public static GuidePage2Fragment newInstance() {
        GuidePage2Fragment fragment = new GuidePage2Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied and
        // container goes unused.
        return inflater.inflate(R.layout.fragment_guide_2, null);
    }
}
