/*
 * Stand-in for PhotoView (uk.co.senab.photoview): the served PhotoView (1.2.4) has no
 * onOutsidePhotoTap, which the app overrides. An ImageView that shows its image whole and centred
 * and passes taps to its PhotoViewAttacher.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView implements IPhotoView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        attacher = new PhotoViewAttacher(this);
    }

    public IPhotoView getIPhotoViewImplementation() {
        return attacher;
    }

    @Override
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return attacher.onTouch(this, event);
    }
}
