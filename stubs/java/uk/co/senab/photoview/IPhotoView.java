/*
 * Stand-in for PhotoView's IPhotoView (uk.co.senab.photoview): the served PhotoView (1.2.4) has no
 * onOutsidePhotoTap, which the app overrides. What shows a photo and hears taps on it.
 */
package uk.co.senab.photoview;

public interface IPhotoView {
    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);
}
