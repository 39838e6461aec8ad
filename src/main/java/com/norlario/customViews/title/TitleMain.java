/*
 * Inflates a title bar with a centre title, two left slots and two right slots, each slot a
 * container holding an image and a text. Callers get fine-grained visibility setters plus
 * composite methods that set up a whole side at once. The composite methods call the per-part
 * setters in turn and then apply the image or text, so the last composite call for a side decides
 * what that side shows. All state lives in child views looked up once in initView, which every
 * constructor runs. A single right icon goes into the second right slot, not the first.
 */
package com.norlario.customViews.title;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.activity.MessageActivirty;

public class TitleMain extends RelativeLayout {
    private Context context;
    private RelativeLayout rl_title;
    /**
     * Outermost container. hideTitleBar and invisibleTitleView both set it GONE, which removes the
     * whole bar. goneTitleView leaves it visible, so views added through addBlackView keep a
     * visible container.
     */
    protected LinearLayout ll_title_father;

    private RelativeLayout rl_title_left_one;
    private TextView tv_left_one;
    private ImageView iv_left_one;

    private RelativeLayout rl_title_left_two;
    private TextView tv_left_two;
    private ImageView iv_left_two;

    private TextView title;

    private RelativeLayout rl_title_right_one;
    private TextView tv_right_one;
    private ImageView iv_right_one;

    protected RelativeLayout rl_title_right_two;
    private TextView tv_right_two;
    private ImageView iv_right_two;

    /**
     * Bar whose background titleSetbackgroundColor sets and which goneTitleView hides.
     */
    private RelativeLayout realTitlePart;

    public TitleMain(Context context) {
        super(context);
        initView(context);
    }

    public TitleMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.global_title,this);

        ll_title_father = (LinearLayout)findViewById(R.id.ll_title_father);

        rl_title_left_one = (RelativeLayout)findViewById(R.id.rl_title_left_one);
        tv_left_one = (TextView) findViewById(R.id.tv_left_one);
        iv_left_one = (ImageView) findViewById(R.id.iv_left_one);

        rl_title_left_two = (RelativeLayout)findViewById(R.id.rl_title_left_two);
        tv_left_two = (TextView) findViewById(R.id.tv_left_two);
        iv_left_two = (ImageView) findViewById(R.id.iv_left_two);

        title = (TextView)findViewById(R.id.title);

        rl_title_right_one = (RelativeLayout)findViewById(R.id.rl_title_right_one);
        tv_right_one = (TextView) findViewById(R.id.tv_right_one);
        iv_right_one = (ImageView) findViewById(R.id.iv_right_one);

        rl_title_right_two = (RelativeLayout)findViewById(R.id.rl_title_right_two);
        tv_right_two = (TextView) findViewById(R.id.tv_right_two);
        iv_right_two = (ImageView) findViewById(R.id.iv_right_two);

        realTitlePart = (RelativeLayout)findViewById(R.id.realTitlePart);

        // Slot for a view supplied by the caller. titleAddView empties it before adding, so it
        // holds at most the one view added last through that method.
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
    }

    /**
     * The parameter shadows the title field, hence this.title.
     */
    public void titleSetTitleText(String title){
        this.title.setText(title);
    }

    /**
     * INVISIBLE keeps the title's space in the layout, unlike GONE; titleSetTitleTextShow undoes
     * it.
     */
    public void titleSetTitleTextHide(){
        this.title.setVisibility(INVISIBLE);
    }

    public void titleSetTitleTextShow(){
        this.title.setVisibility(VISIBLE);
    }

    public void hideTitleBar() {
        ll_title_father.setVisibility(GONE);
    }

    /**
     * Shows both right containers together, and the next method hides them together. Their images
     * and texts keep their own visibility.
     */
    public void titleHomeRightShow(){
        rl_title_right_one.setVisibility(VISIBLE);
        rl_title_right_two.setVisibility(VISIBLE);
    }

    public void titleHomeRightHide(){
        rl_title_right_one.setVisibility(GONE);
        rl_title_right_two.setVisibility(GONE);
    }

    /**
     * Takes a resolved ARGB color int, not a resource id.
     */
    public void titleSetTitleColor(int color){
        title.setTextColor(color);
    }

    /**
     * Takes a drawable or color resource id, because setBackgroundResource resolves it. To paint
     * ll_title_father with a raw ARGB int, use setTitleFatherColor instead.
     */
    public void titleSetbackgroundColor(int backgroundColor){
        realTitlePart.setBackgroundResource(backgroundColor);
    }

    public void titleLeftShowBack(){
        showImageTitleLeftOnePartView(R.mipmap.button_back);
    }

    /**
     * Targets the same container as setTitleLeftOnePartViewClickListener, so whichever is called
     * last wins.
     */
    public void titleLeftShowBackOnClickListener(View.OnClickListener onClickListener) {
        rl_title_left_one.setOnClickListener(onClickListener);
    }

    /**
     * A later titleLeftShowBackOnClickListener call makes the slot clickable again, so disable it
     * only after attaching the listener.
     */
    public void titleLeftIsClickable(boolean isClickable) {
        rl_title_left_one.setClickable(isClickable);
    }

    /**
     * Removes every child of rl_title first, including any that the inflated layout put there, so
     * repeated calls swap the custom view instead of stacking views.
     */
    public void titleAddView(View view){
        titleRemoveView();
        rl_title.addView(view);
    }

    public void titleRemoveView(){
        if (rl_title.getChildCount() > 0){
            rl_title.removeAllViews();
        }
    }

    /**
     * The setters from here through the left-two group come in threes per part: VISIBLE; GONE,
     * which frees the space; and INVISIBLE, which keeps it. A hidden container hides its image and
     * text whatever their own visibility, so the composite methods below set the container and its
     * parts together.
     */
    public void showContainerTitleRightOne(){
        rl_title_right_one.setVisibility(VISIBLE);
    }

    public void goneContainerTitleRightOne(){
        rl_title_right_one.setVisibility(GONE);
    }

    public void invisibleContainerTitleRightOne(){
        rl_title_right_one.setVisibility(INVISIBLE);
    }

    public void showImageTitleRightOne(){
        iv_right_one.setVisibility(VISIBLE);
    }

    public void goneImageTitleRightOne(){
        iv_right_one.setVisibility(GONE);
    }

    public void invisibleImageTitleRightOne(){
        iv_right_one.setVisibility(INVISIBLE);
    }

    public void showTextTitleRightOne(){
        tv_right_one.setVisibility(VISIBLE);
    }

    public void goneTextTitleRightOne(){
        tv_right_one.setVisibility(GONE);
    }

    public void invisibleTextTitleRightOne(){
        tv_right_one.setVisibility(INVISIBLE);
    }

    /**
     * Returned as a plain View. It is the same container that the one-icon right layouts fill.
     */
    public View getContainerTitleRightTwo(){
        return rl_title_right_two;
    }

    public void showContainerTitleRightTwo(){
        rl_title_right_two.setVisibility(VISIBLE);
    }

    public void goneContainerTitleRightTwo(){
        rl_title_right_two.setVisibility(GONE);
    }

    public void invisibleContainerTitleRightTwo(){
        rl_title_right_two.setVisibility(INVISIBLE);
    }

    public void showImageTitleRightTwo(){
        iv_right_two.setVisibility(VISIBLE);
    }

    public void goneImageTitleRightTwo(){
        iv_right_two.setVisibility(GONE);
    }

    public void invisibleImageTitleRightTwo(){
        iv_right_two.setVisibility(INVISIBLE);
    }

    public void showTextTitleRightTwo(){
        tv_right_two.setVisibility(VISIBLE);
    }

    public void goneTextTitleRightTwo(){
        tv_right_two.setVisibility(GONE);
    }

    public void invisibleTextTitleRightTwo(){
        tv_right_two.setVisibility(INVISIBLE);
    }

    public void showContainerTitleLeftOne(){
        rl_title_left_one.setVisibility(VISIBLE);
    }

    public void goneContainerTitleLeftOne(){
        rl_title_left_one.setVisibility(GONE);
    }

    public void invisibleContainerTitleLeftOne(){
        rl_title_left_one.setVisibility(INVISIBLE);
    }

    public void showImageTitleLeftOne(){
        iv_left_one.setVisibility(VISIBLE);
    }

    public void goneImageTitleLeftOne(){
        iv_left_one.setVisibility(GONE);
    }

    public void invisibleImageTitleLeftOne(){
        iv_left_one.setVisibility(INVISIBLE);
    }

    public void showTextTitleLeftOne(){
        tv_left_one.setVisibility(VISIBLE);
    }

    public void goneTextTitleLeftOne(){
        tv_left_one.setVisibility(GONE);
    }

    public void invisibleTextTitleLeftOne(){
        tv_left_one.setVisibility(INVISIBLE);
    }

    public void showContainerTitleLeftTwo(){
        rl_title_left_two.setVisibility(VISIBLE);
    }

    public void goneContainerTitleLeftTwo(){
        rl_title_left_two.setVisibility(GONE);
    }

    public void invisibleContainerTitleLeftTwo(){
        rl_title_left_two.setVisibility(INVISIBLE);
    }

    public void showImageTitleLeftTwo(){
        iv_left_two.setVisibility(VISIBLE);
    }

    public void goneImageTitleLeftTwo(){
        iv_left_two.setVisibility(GONE);
    }

    public void invisibleImageTitleLeftTwo(){
        iv_left_two.setVisibility(INVISIBLE);
    }

    public void showTextTitleLeftTwo(){
        tv_left_two.setVisibility(VISIBLE);
    }

    public void goneTextTitleLeftTwo(){
        tv_left_two.setVisibility(GONE);
    }

    public void invisibleTextTitleLeftTwo(){
        tv_left_two.setVisibility(INVISIBLE);
    }

    /**
     * Sets the outer background to the transparent color resource and hides realTitlePart, but
     * unlike hideTitleBar it keeps ll_title_father itself visible.
     */
    public void goneTitleView(){
        ll_title_father.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        realTitlePart.setVisibility(GONE);
    }

    public void setTitleFatherColor(int color){
        ll_title_father.setBackgroundColor(color);
    }

    public void invisibleTitleView(){
        ll_title_father.setVisibility(GONE);
    }

    /**
     * Sets up a single left image. Slot one shows its image and hides its text, slot two is hidden
     * entirely, and then the image resource is applied. titleLeftShowBack passes the back arrow
     * here.
     */
    public void showImageTitleLeftOnePartView(int img){
        showContainerTitleLeftOne();
        showImageTitleLeftOne();
        goneTextTitleLeftOne();

        goneContainerTitleLeftTwo();

        iv_left_one.setImageResource(img);
    }

    /**
     * Text counterpart of the method above. Slot two is hidden here as well, so an earlier
     * two-image left layout is undone.
     */
    public void showTextTitleLeftOnePartView(String text){
        showContainerTitleLeftOne();
        goneImageTitleLeftOne();
        showTextTitleLeftOne();

        goneContainerTitleLeftTwo();

        tv_left_one.setText(text);
    }

    public void setTitleLeftOnePartViewClickListener(OnClickListener onClickListener){
        rl_title_left_one.setOnClickListener(onClickListener);
    }

    /**
     * img1 goes to the first left slot and img2 to the second, and the text in both slots is
     * hidden.
     */
    public void showImageTitleLeftTwoPartView(int img1,int img2){
        showContainerTitleLeftOne();
        showContainerTitleLeftTwo();

        showImageTitleLeftOne();
        showImageTitleLeftTwo();

        goneTextTitleLeftOne();
        goneTextTitleLeftTwo();

        iv_left_one.setImageResource(img1);
        iv_left_two.setImageResource(img2);
    }

    /**
     * A single right image goes into the second right slot while the first slot is hidden. Set its
     * tap listener with setTitleRightTwoPartViewClickListener, as showChatAndClickListener does;
     * setTitleRightOnePartViewClickListener would target the hidden slot.
     */
    public void showImageTitleRightOnePartView(int img){
        showContainerTitleRightTwo();
        showImageTitleRightTwo();
        goneTextTitleRightTwo();

        goneContainerTitleRightOne();

        iv_right_two.setImageResource(img);
    }

    /**
     * Text version of the method above, also using the second right slot.
     */
    public void showTextTitleRightOnePartView(String text){
        showContainerTitleRightTwo();
        goneImageTitleRightTwo();
        showTextTitleRightTwo();

        goneContainerTitleRightOne();

        tv_right_two.setText(text);
    }

    public void setTitleRightOnePartViewClickListener(OnClickListener onClickListener){
        rl_title_right_one.setOnClickListener(onClickListener);
    }

    public void setTitleRightTwoPartViewClickListener(OnClickListener onClickListener){
        rl_title_right_two.setOnClickListener(onClickListener);
    }

    /**
     * img1 fills the first right slot and img2 the second. With both shown, each slot needs its
     * own listener setter.
     */
    public void showImageTitleRightTwoPartView(int img1,int img2){
        showContainerTitleRightOne();
        showContainerTitleRightTwo();

        showImageTitleRightOne();
        showImageTitleRightTwo();

        goneTextTitleRightOne();
        goneTextTitleRightTwo();

        iv_right_one.setImageResource(img1);
        iv_right_two.setImageResource(img2);
    }

    /**
     * Hides all four side containers; the title text and rl_title are left alone.
     */
    public void hideTitlePartView(){
        goneContainerTitleLeftOne();
        goneContainerTitleLeftTwo();
        goneContainerTitleRightOne();
        goneContainerTitleRightTwo();
    }

    /**
     * Puts 48dp of padding, converted to pixels by ConvenientApplication.dpToPx, on both the left
     * and right of the title. Top and bottom are set to 0, overwriting any vertical padding from
     * the layout.
     */
    public void setPadding48DPTitleTextView() {
        int itemPadding48DP = ConvenientApplication.dpToPx(48);
        title.setPadding(itemPadding48DP,0,itemPadding48DP,0);
    }

    /**
     * Index 0 places the view before all existing children of ll_title_father.
     */
    public void addBlackView(View view) {
        ll_title_father.addView(view, 0);
    }

    /**
     * Shows the given icon in the second right slot and replaces that slot's listener with one
     * that opens MessageActivirty from the context saved at construction.
     */
    public void showChatAndClickListener(int idDrawable) {
        showImageTitleRightOnePartView(idDrawable);
        setTitleRightTwoPartViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MessageActivirty.class));
            }
        });
    }
}
