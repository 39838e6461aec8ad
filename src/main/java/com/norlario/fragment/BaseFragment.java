/*
 * Base class for the app's fragments that passes toasts, activity launches, map creation and blank
 * list footers on to the hosting BaseActivity, so subclasses can call these helpers directly. Most
 * helpers cast getActivity() to BaseActivity, so the host must be a BaseActivity and the fragment
 * must be attached. The footer helpers instead cast the Context saved in onAttach.
 */
package com.norlario.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.norlario.activity.BaseActivity;

import java.util.Map;

public class BaseFragment extends Fragment {

	/**
	 * Set in onAttach before the superclass call; stays null until the fragment is first attached.
	 */
	protected Context context;
	
	/**
	 * Simple name of the runtime subclass, such as CarBuyingDetailsFragment, not BaseFragment.
	 */
	protected String tag = getClass().getSimpleName();
	
	/**
	 * Returns the result of the static BaseActivity.createMap().
	 */
	protected Map<String, String> createMap() {
		BaseActivity activity = (BaseActivity) getActivity();
		return BaseActivity.createMap();
	}
	
	/**
	 * Only this overload checks for a missing or finishing activity, and in that case shows
	 * nothing; the other overloads call the activity directly.
	 */
	protected void showToast(String s){
		BaseActivity activity = (BaseActivity) getActivity();
		if(activity != null && !activity.isFinishing()){
			activity.showToast(s);
		}
	}
	
	protected void showToast(String s, int type){
		BaseActivity activity = (BaseActivity) getActivity();
		activity.showToast(s, type);
	}
	
	protected void showToast(String s, int type, int duration){
		BaseActivity activity = (BaseActivity) getActivity();
		activity.showToast(s, type, duration);
	}

	@Override
	public void onAttach(Context context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void startActivity(Intent intent) {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.startActivity(intent);
	}

	public void startActivity(Intent intent, boolean anim) {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.startActivity(intent, anim);
	}

	/**
	 * Launches through the host activity, so the request goes to the activity's
	 * startActivityForResult and not the fragment's own.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(Class clazz, int requestCode) {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.startActivityForResult(clazz, requestCode);
	}

	public void startActivity(Class clazz) {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.startActivity(clazz);
	}

	public void startActivity(Class clazz, boolean anim) {
		BaseActivity activity = (BaseActivity) getActivity();
		activity.startActivity(clazz, anim);
	}

	/**
	 * Casts the Context from onAttach rather than getActivity(), so it works only after attachment
	 * to a BaseActivity.
	 */
	public FrameLayout createBlankFooter(){
		return ((BaseActivity)context).createBlankFooter();
	}

	public FrameLayout createBlankFooter(int dimenBlankFooterListview){
		return ((BaseActivity)context).createBlankFooter(dimenBlankFooterListview);
	}
}
