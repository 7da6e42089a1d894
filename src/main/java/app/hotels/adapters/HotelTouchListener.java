/*
 * Routes touch events from one shared listener class to behaviour chosen by an integer mode fixed
 * at construction, with the target object passed in as an untyped initializer and cast to the type
 * each mode expects. Modes 0 and 1 pan a zoomable image by updating the view's own drag state and
 * matrix, and they consume the event. The other modes change a flag or some UI state on an
 * activity or runnable and return false, so the touched view still handles the event normally. The
 * MotionEvent action codes used inside are DOWN (0), UP (1), MOVE (2) and POINTER_UP (6).
 */
package app.hotels.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelAutoScrollRunnable;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;

public final class HotelTouchListener implements View.OnTouchListener {
    /**
     * Selects which case of onTouch runs; any value outside 0 to 7 makes the listener ignore the
     * event by returning false.
     */
    public final int mode;
    /**
     * The object each mode acts on; it must match the class that mode casts to, or onTouch throws
     * ClassCastException on the first touch.
     */
    public final Object initializer;

    public HotelTouchListener(Object lambda, int mode) {
        this.mode = mode;
        this.initializer = lambda;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        PointF touch;

        // Switch for the different Listener Cases
        switch (this.mode) {
            default:
                return false;
            case 0:
                TouchImageView touchView = (TouchImageView) this.initializer;
                // The scale detector sees every event before the drag logic, so pinch handling and
                // panning both come from the same stream.
                touchView.scaleDetector.onTouchEvent(event);
                touch = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    // On finger down the start and last points are recorded and the view enters
                    // drag mode 1, which the MOVE case requires before it pans.
                    case 0:
                        touchView.lastTouch.set(touch);
                        touchView.startTouch.set(touchView.lastTouch);
                        touchView.mode = 1;
                        break;
                    case 1:
                        touchView.mode = 0;
                        // Lets ancestors intercept touches again after a vertical pan disallowed
                        // it during MOVE.
                        touchView.getParent().requestDisallowInterceptTouchEvent(false);
                        // Tap detection: total movement from the down point is truncated to whole
                        // pixels, so a drift of 2.9 px counts as 2 and still under 3 in both axes
                        // triggers performClick.
                        int xDiff = (int)Math.abs(touch.x - touchView.startTouch.x);
                        int yDiff = (int)Math.abs(touch.y - touchView.startTouch.y);
                        if (xDiff < 3 && yDiff < 3) {
                            touchView.performClick();
                        }
                        break;
                    // A second finger lifting ends drag mode, so later MOVE events are ignored
                    // until a fresh DOWN sets mode 1 again.
                    case 6:
                        touchView.mode = 0;
                        break;
                    case 2:
                        if (touchView.mode == 1) {
                            // Deltas are taken from the previous MOVE point, not the start, so
                            // each event pans only by its own increment.
                            float deltaX = touch.x - touchView.lastTouch.x;
                            float deltaY = touch.y - touchView.lastTouch.y;
                            // Horizontal panning is dropped when the zoomed content fits the view,
                            // e.g. contentWidth 400 at zoom 1.0 gives 400 <= viewWidth 500, while
                            // at zoom 1.5 it gives 600 and the drag is kept.
                            if (touchView.contentWidth * touchView.currentZoom <= touchView.viewWidth) {
                                deltaX = 0.0F;
                            }

                            if (touchView.contentHeight * touchView.currentZoom <= touchView.viewHeight) {
                                deltaY = 0.0F;
                            }

                            // Any remaining vertical movement stops a scrolling parent from taking
                            // over the gesture while the image is being panned.
                            if (deltaY != 0.0F) {
                                touchView.getParent().requestDisallowInterceptTouchEvent(true);
                            }

                            // fixTrans runs right after the translation so it works on the already
                            // moved matrix.
                            touchView.matrix.postTranslate(deltaX, deltaY);
                            touchView.fixTrans();
                            touchView.lastTouch.set(touch.x, touch.y);
                        }
                        break;
                }
                // Applied after every action, not only MOVE, so scale changes from the detector
                // are also shown.
                touchView.setImageMatrix(touchView.matrix);
                touchView.invalidate();
                return true;
            case 1:
                TouchImageView2 touchView2 = (TouchImageView2) this.initializer;
                touchView2.scaleDetector.onTouchEvent(event);
                // Unlike mode 0, this view also feeds a gesture detector, which runs before the
                // drag logic on every event.
                touchView2.gestureDetector.onTouchEvent(event);
                touch = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case 0:
                        touchView2.lastTouch.set(touch);
                        touchView2.startTouch.set(touchView2.lastTouch);
                        touchView2.mode = 1;
                        break;
                    case 1:
                        touchView2.mode = 0;
                        touchView2.getParent().requestDisallowInterceptTouchEvent(false);
                        int xDiff = (int)Math.abs(touch.x - touchView2.startTouch.x);
                        int yDiff = (int)Math.abs(touch.y - touchView2.startTouch.y);
                        if (xDiff < 3 && yDiff < 3) {
                            touchView2.performClick();
                        }
                        break;
                    case 6:
                        touchView2.mode = 0;
                        break;
                    case 2:
                        if (touchView2.mode == 1) {
                            float deltaX = touch.x - touchView2.lastTouch.x;
                            float deltaY = touch.y - touchView2.lastTouch.y;
                            if (touchView2.contentWidth * touchView2.currentZoom <= touchView2.viewWidth) {
                                deltaX = 0.0F;
                            }

                            if (touchView2.contentHeight * touchView2.currentZoom <= touchView2.viewHeight) {
                                deltaY = 0.0F;
                            }

                            if (deltaY != 0.0F) {
                                touchView2.getParent().requestDisallowInterceptTouchEvent(true);
                            }

                            touchView2.matrix.postTranslate(deltaX, deltaY);
                            // skip clamping while a rotated image is shown in the other orientation
                            if ((touchView2.initialOrientation != 2 || !(touchView2.aspectRatio > 1.2F) || touchView2.noRotation) && (touchView2.initialOrientation != 1 || !(touchView2.aspectRatio < 0.8F) || touchView2.noRotation)) {
                                touchView2.fixTrans();
                            }

                            touchView2.lastTouch.set(touch.x, touch.y);
                        }
                        break;
                }
                touchView2.setImageMatrix(touchView2.matrix);
                touchView2.invalidate();
                return true;
            case 2:
                HotelInfoInformationActivity informationActivity = (HotelInfoInformationActivity) this.initializer;

                // Any touch on the view marks the activity as paused; the event is not consumed.
                informationActivity.isPaused = true;

                return false;
            case 3:
                HotelInfoPOIBusinessActivity businessActivity = (HotelInfoPOIBusinessActivity) this.initializer;

                businessActivity.isPaused = true;

                return false;
            case 4:
                int event_action = event.getAction();
                HotelInfoPOIHtmlOfflineActivity activity = (HotelInfoPOIHtmlOfflineActivity) this.initializer;
                // routeId is a small state machine across one gesture: a drag that starts in state
                // 2 goes 2 to 1 on DOWN, 1 to 3 on MOVE, then 3 back to 2 on UP with no toast. Any
                // other path, such as a tap with no move, reaches UP with an id other than 3 and
                // shows the toast.
                switch(event_action) {
                        case 0:
                            if (activity.routeId == 2) {
                                activity.routeId = 1;
                            } else {
                                activity.routeId = 0;
                            }
                            break;
                        case 1:
                            int id = activity.routeId;
                            if(id != 3) {
                                activity.routeId = 2;
                                Toast.makeText(activity, R.string.no_network_toast, Toast.LENGTH_LONG).show();
                            } else if(id == 3){
                                activity.routeId = 2;
                            } else {
                                activity.routeId = 0;
                            }
                            break;
                        case 2:
                            id = activity.routeId;
                            if (id == 1 || id == 3){
                                activity.routeId = 3;
                            } else {
                                activity.routeId = 0;
                            }
                            break;
                        // Actions such as CANCEL reset the state, so the next UP shows the toast
                        // unless a new drag begins.
                        default:
                            activity.routeId = 0;
                            break;
                    }
                return false;
            case 5:
                HotelInfoServicesActivity servicesActivity = (HotelInfoServicesActivity) this.initializer;

                // Touching the view hides the top offers panel, closes the soft keyboard for this
                // window and takes focus off the search box, then lets the touch go on.
                servicesActivity.topOffersView.setVisibility(View.GONE);
                ((InputMethodManager)servicesActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                servicesActivity.searchBox.clearFocus();

                return false;
            case 6:
                HotelInfoStartPageActivity startPageActivity = (HotelInfoStartPageActivity) this.initializer;

                // Touches stop the start page's automatic scrolling; both mode 6 and mode 7 clear
                // the same kind of flag, mode 7 reaching it through the runnable's activity.
                startPageActivity.autoScrollActive = false;

                return false;
            case 7:
                HotelAutoScrollRunnable autoScroll = (HotelAutoScrollRunnable) this.initializer;

                autoScroll.activity.autoScrollActive = false;

                return false;
        }
    }
}
