/*
 * Gives every screen a common frame. onCreate sets the shared global_frame layout, asks the
 * subclass for its content through initView, adds that content to the frame container, and then
 * installs the title bar. titleMain and blackView are created before initView runs, so subclasses
 * can set up the title from inside initView through getTitleMain. The isCustomWindow and
 * isAddTitle flags are read only after initView returns, so they must be set before or during
 * initView.
 */
package com.norlario.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norlario.R;
import com.norlario.customViews.title.TitleMain;
import com.norlario.utils.PLog;

public abstract class ActivityGlobalFrame extends BaseActivity{

    protected LinearLayout titleBar;

    protected TitleMain titleMain;

    protected View blackView;

    protected FrameLayout container;

    protected ViewGroup rl_frame_father;

    private boolean isCustomWindow = false;

    private boolean isAddTitle = true;

    public abstract View initView(Bundle savedInstanceState);

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.global_frame);
        rl_frame_father = (ViewGroup) findViewById(R.id.rl_frame_father);
        titleBar = (LinearLayout) findViewById(R.id.titleBar);
        titleMain = new TitleMain(context);
        blackView = new View(context);
        container = (FrameLayout) findViewById(R.id.frame);
        // From KitKat on, the status bar is made translucent. blackView then takes the status
        // bar's height so the title content starts below it; otherwise blackView has zero height.
        if(isTranslucentStatus()){
            int statusBarHeight = getStatusBarHeight();
            PLog.d(tag, "statusBarHeight: "+statusBarHeight);
            blackView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        }else{
            blackView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        // Must come after titleMain and blackView are created, because subclasses call
        // getTitleMain() inside initView.
        View view = initView(savedInstanceState);
        container.addView(view);
        if(!isCustomWindow){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if(isAddTitle && !isCustomWindow){
            titleMain.addBlackView(blackView);
            // Empties the title bar first so titleMain ends up as its only child.
            if(titleBar.getChildCount()>0){
                titleBar.removeAllViews();
            }
            titleBar.addView(titleMain);
        }
        PLog.d(tag, "onCreate_finish");
    }

    /**
     * Has an effect only if called before onCreate reaches the flag checks, for example from the
     * subclass's initView; later calls change nothing on this screen.
     */
    public void isCustomWindow(boolean isCustomWindow){
        this.isCustomWindow = isCustomWindow;
    }

    public void isAddTitle(boolean isAddTitle){
        this.isAddTitle = isAddTitle;
    }

    public TitleMain getTitleMain(){
        return titleMain;
    }

    public View getBlackView(){
        return blackView;
    }

    /**
     * Appends the view after whatever the title bar already holds, which is titleMain once
     * onCreate has installed it.
     */
    public void addTitleBarView(View view){
        titleBar.addView(view);
    }
}
