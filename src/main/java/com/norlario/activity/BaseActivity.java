/*
 * Serves as the root activity for the app. It locks portrait, forwards lifecycle and touch events
 * to Bugtags, and registers each instance with ActivityManagerMySetUtils on create, removing it
 * again on destroy. It overrides startActivity, startActivityForResult and finish so transitions
 * animate by default, and the needAnim overloads call the plain super methods to skip the
 * animation. It also supplies a centred custom toast, a dp-sized footer spacer and the status bar
 * height, and it hides the keyboard when a touch lands outside the focused EditText. An
 * application-wide list holds at most one chat activity at a time.
 */
package com.norlario.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.utils.ActivityManagerMySetUtils;

import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity {

    //弹出toast的自定义类型
    public static final int TOAST_TYPE_CUSTOM = 1;//自定义信息
    public static final int TOAST_TYPE_SMILE_FACE = 2;//自定义信息 + 不开心的表情包
    public static final int TOAST_TYPE_RIGHT = 3;//自定义信息 + 对号

    //底部菜单的高度
    public static final int BOTTOM_MENU_HEIGHT_DP = 49;

    /**
     * Set when the field is initialised, so subclasses can use it as their Context from the start
     * of onCreate.
     */
    protected Activity context = this;
    /**
     * The simple name of the runtime subclass, so log lines show the concrete screen.
     */
    protected String tag = getClass().getSimpleName();
    public InputMethodManager imm;
    
    private Toast toast;
    private View toastView;
    private TextView tv_toast;
    private ImageView iv_toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set here so the input method manager is ready before any subclass code that runs after
        // super.onCreate.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//初始化输入法管理器
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Matched by finishActivity in onDestroy, so the shared stack holds only activities that
        // are not yet destroyed.
        ActivityManagerMySetUtils.getAppManager().addActivity(context);//将当前实例添加到栈
    }

    @Override
    public void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    /**
     * 部分Activity不需要在横竖屏切换时重启, 这里提供一个开关进行控制
     * @return true   --->会重启
     *         false --->不会重启
     */
    protected boolean needRestart(){
        return true;
    }

    public boolean isTranslucentStatus(){
        // KitKat (API 19) is the first level that supports a translucent status bar;
        // ActivityGlobalFrame pads its title bar only when this returns true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * 隐藏输入法
     */
    public void hideImm(){
        // With no focused view or no window token there is nothing to hide, so the call does
        // nothing.
        if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
            IBinder iBinder = getCurrentFocus().getWindowToken();
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 标准跳转, 不需要传递参数
     * @param cla
     */
    public void startActivity(Class cla){
        startActivity(new Intent(this, cla));
    }

    public void startActivity(Class cla, boolean needAnim){
        startActivity(new Intent(this, cla), needAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every start that uses a request code plays the open animation; the overloads with
        // needAnim false call super to skip it.
        overridePendingTransition(R.anim.open_activity, R.anim.dismiss_activity);
    }

    public void startActivityForResult(Intent intent, int requestCode, boolean needAnim){
        if(needAnim){
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.open_activity, R.anim.dismiss_activity);
        }else{
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 跳转后需要获取返回值
     * @param clazz 跳转的页面
     * @param requestCode 请求码
     */
    public void startActivityForResult(Class clazz, int requestCode){
        startActivityForResult(new Intent(context, clazz), requestCode);
    }

    public void startActivityForResult(Class clazz, int requestCode, boolean needAnim){
        if(needAnim){
            // With needAnim true this goes through the overridden, animated method; with false it
            // calls super directly, so no animation is set.
            startActivityForResult(new Intent(context, clazz), requestCode);
        }else{
            super.startActivityForResult(new Intent(context, clazz), requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.open_activity, R.anim.dismiss_activity);
    }

    public void startActivity(Intent intent, boolean needAnim){
        if(needAnim){
            startActivity(intent);
        }else{
            // A request code of -1 makes this a plain start with no result expected. Calling super
            // skips the animation that startActivity(Intent) would add.
            super.startActivityForResult(intent, -1);
        }
    }

    private void createToast(String text, int type){
        // A duration of 0 is Toast.LENGTH_SHORT.
        createToast(text, type, 0);
    }

    private void createToast(String text, int type, int duration){
        // Cancelling the previous toast keeps toasts from queuing: quick calls in a row show only
        // the last text.
        if(toast!=null){
            toast.cancel();
        }
        toast = new Toast(context);
        toastView = View.inflate(context, R.layout.toast_layout, null);
        tv_toast = (TextView) toastView.findViewById(R.id.tv_toast);
        iv_toast = (ImageView) toastView.findViewById(R.id.iv_toast);
        tv_toast.setText(text);
        // A type that matches no case leaves the icon with the visibility set in toast_layout.
        switch (type){
            case TOAST_TYPE_CUSTOM:
                iv_toast.setVisibility(View.GONE);
                break;
            case TOAST_TYPE_RIGHT:
                iv_toast.setImageResource(R.mipmap.toast_right);
                iv_toast.setVisibility(View.VISIBLE);
                break;
            case TOAST_TYPE_SMILE_FACE:
                iv_toast.setImageResource(R.mipmap.toast_bad);
                iv_toast.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.show();
    }

    /**
     *
     * @param text 文本内容
     * @param type toast类型, 见TOAST_TYPE_*
     */
    public void showToast(String text, int type){
        createToast(text, type);
    }

    /**
     *
     * @param text 文本内容
     * @param type toast类型, 见TOAST_TYPE_*
     */
    public void showToast(String text, int type, int duration){
        createToast(text, type, duration);
    }

    /**
     * @param text 文本内容
     */
    public void showToast(String text){
        showToast(text, 2000);
    }

    public static Map<String, String> createMap(){
        // Returns a new ArrayMap on each call, a Map type that uses little memory for small maps
        // such as request parameters.
        return new ArrayMap<>();
    }

    @Override
    public void finish() {
        super.finish();
        // Every plain finish() plays the closing animation; finish(false) calls super to skip it.
        overridePendingTransition(R.anim.open_activity_finish, R.anim.dismiss_activity_finish);
    }

    public void finish(boolean needAnim){
        if(needAnim){
            finish();
        }else{
            super.finish();
        }
    }

    /**
     * 创建一个空白的底部占位view
     * @return
     */
    public FrameLayout createBlankFooter(){
        return createBlankFooter(BOTTOM_MENU_HEIGHT_DP);
    }

    /**
     * 创建一个空白的底部占位view
     * @param heightDp 占位高度
     * @return
     */
    public FrameLayout createBlankFooter(int heightDp){
        FrameLayout footer = new FrameLayout(context);
        footer.setBackgroundColor(Color.TRANSPARENT);
        // Converts dp to pixels and rounds: 49dp at density 1.5 gives 73.5 + 0.5 = 74 px.
        footer.setMinimumHeight((int) (heightDp * getResources().getDisplayMetrics().density + 0.5f));
        return footer;
    }

    public int getStatusBarHeight() {
        int result = 0;
        //获得状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerMySetUtils.getAppManager().finishActivity(context);//将当前实例从栈中移除
    }

    /**
     * Keeps at most one chat activity in the application list. Any activities already in it are
     * removed and finished before the new one is added. The loop runs over an array copy, so
     * removing from the list does not disturb the iteration.
     */
    public void addChatActivityList(Activity chatActivity){
        //保存当前聊天记录
        List<Activity> activityList = ConvenientApplication.getChatActivityList();
        if(activityList==null||activityList.size()==0){
            ConvenientApplication.addChatActivityList(chatActivity);
        }else{
            for (Activity activity: activityList.toArray(new Activity[0])){
                ConvenientApplication.removechatActivityList(activity);
                activity.finish();
            }
            ConvenientApplication.addChatActivityList(chatActivity);
        }
    }

    public void removeChatActivityList(Activity chatActivity){
        List<Activity> activityList = ConvenientApplication.getChatActivityList();
        // Removes the activity only when the list exists and is not empty.
        if(activityList!=null&&activityList.size()>0){
            ConvenientApplication.removechatActivityList(chatActivity);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        // Only the start of a touch (ACTION_DOWN) is checked, so a drag that begins inside the
        // field does not hide the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                boolean res = hideKeyboard(v.getWindowToken());
                // When the keyboard really was hidden, the touch is consumed and never reaches the
                // view under it. If nothing was hidden, dispatch goes on as normal.
                if(res == true) return true;//键盘已被隐藏时不再分发本次事件
            }
        }
        return super.dispatchTouchEvent(event);
    }
    // Return whether the touch is outside the focused EditText.
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns false when nothing is focused or the focus is not an EditText, so the keyboard
        // stays as it is.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The bounds are strict. For an EditText at (40, 200) of size 300x80, a touch at (100,
            // 250) is inside and returns false. A touch at (100, 300) is below bottom 280 and
            // returns true, and a touch exactly at x = 40 also counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else
            return true;
        }
        return false;
    }

    // Hide soft keyboard
    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }
}
