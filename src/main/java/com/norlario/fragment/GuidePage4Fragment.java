/*
 * Last page of the first-launch guide. A tap anywhere on the page looks up a stored user row with
 * a non-empty token. It opens the home screen when that row exists and its token has at least 32
 * characters, and the login screen otherwise. It then records that the guide has been seen and
 * finishes the hosting activity 300 ms later.
 */
package com.norlario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlario.R;
import com.norlario.activity.HomeActivity;
import com.norlario.activity.LoginActivity;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.utils.SPutils;
import com.norlario.utils.SQLiteDatabaseUserInfoUtils;
import com.db.bean.DBUserBean;

public class GuidePage4Fragment extends BaseFragment {
    private View view;

    public static GuidePage4Fragment newInstance() {
        GuidePage4Fragment fragment = new GuidePage4Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_guide_4, null);
        initView();
        return view;
    }

    private void initView() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is passed as the query's where clause and matches rows whose token
                // column is not the empty string.
                String selection = "token!=\"\"";
                DBUserBean dbUserBean = SQLiteDatabaseUserInfoUtils.query(context, "userinfo", selection);
                // A missing row and a token shorter than 32 characters both lead to the login
                // screen.
                if (dbUserBean != null && dbUserBean.getToken().length() >= 32) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }

                // This runs after either startActivity call, so the guide is marked as seen
                // whichever screen opens.
                saveFirstOpen();
            }
        });
    }

    //保存是否第一次打开
    private void saveFirstOpen() {
        // Stores false under the guide key so that later launches can tell the guide was already
        // shown.
        SPutils.saveFirstOpen(getActivity(), false, ConstantStringConvenient.GUIDE_KEY_GUIDE_PAGE);
        // Finishing is queued on the view 300 ms after the new screen is started, so getActivity()
        // must still return the host when the runnable fires.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        }, 300);
    }
}
