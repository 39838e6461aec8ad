/*
 * Hosts one remote WebRTC video tile: it inflates a layout holding a SurfaceViewRenderer, a
 * loading overlay with text and an avatar, and a cover view, and starts invisible. Callers pass
 * getCallbacksList to the video pipeline, then switch between the loading overlay and the renderer
 * with setIceConnected and setPeerId, which give the two opposite visibilities. setDisconnectText
 * reuses setPeerId(null) to fall back to the overlay.
 */
package com.db.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.db.R;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class GroupRemoteRenderersView extends RelativeLayout{

    /**
     * Kept so loadAvatar can start a Glide request against it.
     */
    private Context context;
    public GroupRemoteRenderersView(Context context) {
        super(context);
        initView(context);
    }

    public GroupRemoteRenderersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupRemoteRenderersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private TextView loadingText;
    private RelativeLayout loadingLayout;
    private ImageView avatarView;
    private View coverView;
    private SurfaceViewRenderer renderer;

    private boolean iceConnected;
    /**
     * Holds only the renderer, added once in initView; getCallbacksList returns this same list
     * instance, so sinks callers add or remove through it are shared with this view.
     */
    private List<VideoRenderer.Callbacks> callbacks = new ArrayList<>();

    private void initView(Context context){

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.group_remote_renderers_view, this);
        loadingText= (TextView) findViewById(R.id.tv_loding);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
        avatarView = (ImageView) findViewById(R.id.iv_head);
        coverView = findViewById(R.id.coverView);
        renderer = (SurfaceViewRenderer) findViewById(R.id.surfaceViewRenderer);
        callbacks.add(renderer);
        // The tile stays hidden until showView or showLoading is called.
        hideView();
    }

    /**
     * Drops only this view's reference; afterwards getSurfaceViewRenderer returns null and the
     * null checks below leave the renderer's visibility and layout untouched, while
     * getCallbacksList still holds the old renderer.
     */
    public void releaseRenderer(){
        if (renderer != null){
            renderer = null;
        }
    }

    public void loadAvatar(String url, String token){
        // The token is appended with '&' rather than '?', so the url argument is what carries any
        // query string start.
        Glide.with(context).load("http://203.0.113.1"+url+"&token="+token).into(avatarView);
    }

    public void requestRendererLayout(){
        if (renderer != null)
            renderer.requestLayout();
    }

    public void showView(){
        setVisibility(VISIBLE);
    }

    public void hideView(){
        setVisibility(INVISIBLE);
    }

    public void showLoading(){
        showView();
        loadingLayout.setVisibility(VISIBLE);
        coverView.setVisibility(INVISIBLE);
        loadingText.setVisibility(INVISIBLE);
        avatarView.setVisibility(VISIBLE);
    }

    public List<VideoRenderer.Callbacks> getCallbacksList(){
        return callbacks;
    }

    public SurfaceViewRenderer getSurfaceViewRenderer(){
        return renderer;
    }

    /**
     * setPeerId(null) counts as an empty id, so the overlay is shown and the renderer hidden
     * beneath the text.
     */
    public void setDisconnectText(String text){
        loadingText.setText(text);
        loadingText.setVisibility(VISIBLE);
        setPeerId(null);
    }

    public void setIceConnected(boolean iceConnected) {
        this.iceConnected = iceConnected;
        loadingLayout.setVisibility(iceConnected ? INVISIBLE : VISIBLE);
        if (renderer != null)
            renderer.setVisibility(iceConnected ? VISIBLE : INVISIBLE);
    }

    public void setPeerId(String id) {
        loadingLayout.setVisibility(TextUtils.isEmpty(id) ? VISIBLE: INVISIBLE);
        if (renderer != null)
            renderer.setVisibility(TextUtils.isEmpty(id) ? INVISIBLE : VISIBLE);
    }
}
