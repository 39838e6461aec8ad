/*
 * Shows the address book screen with a back arrow and an add icon in the title bar, where the add
 * icon opens AddFriendsActivity, and places a LinkmanFragment into the rl_content container of its
 * inflated layout.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlario.R;
import com.norlario.fragment.LinkmanFragment;

public class LinkmanActivirty extends ActivityGlobalFrame {


    private View view;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_linkman, null);
        getTitleMain().titleSetTitleText("通讯录");
        getTitleMain().showImageTitleRightOnePartView(R.mipmap.button_add);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AddFriendsActivity.class));
            }
        });
        // Adds a LinkmanFragment made by its newInstance factory into rl_content; the commit runs
        // asynchronously, after initView returns.
        initView();
        return view;
    }

    private void initView() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.rl_content, LinkmanFragment.newInstance())
                .commit();
    }

}
