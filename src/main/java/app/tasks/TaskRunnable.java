package app.tasks;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.GotoMgcKotlinActivity;
import com.cyrotia.audioguide.ui.activities.WebActivityBackOffice;
import com.cyrotia.audioguide.ui.activities.WebActivityForHtmlCustomNode;
import com.cyrotia.audioguide.ui.activities.WebMgcBridge;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelNotificationView2Activity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;

/**
 * Small jobs posted to the UI thread or a worker thread; the job is chosen by kind.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 18:
                // The portal page's "get the app" link: open the companion app or its store page.
                ((GotoMgcKotlinActivity) ((WebMgcBridge) target).activity).goToMgc(null);
                break;
            case 21:
                // A partner has just logged in to the back office: read its session from the server.
                WebActivityBackOffice.syncPartnerSession();
                break;
            case 22:
                // A link was tapped on a custom page: show the loading panel until the next page is in.
                ((WebActivityForHtmlCustomNode) target).containerLayout.setVisibility(View.VISIBLE);
                break;
            case 24: {
                // A link was tapped on a hotel notice: show its loading panel.
                HotelInfoHotelNotificationView2Activity notice = (HotelInfoHotelNotificationView2Activity) target;
                if (notice.loadingLayout != null) {
                    notice.loadingLayout.setVisibility(View.VISIBLE);
                    notice.loadingLayout.invalidate();
                }
                break;
            }
            case 28:
                // A comment made today: the day's screen reloads in place and scrolls to its end (scrollToEnd), as
                // RecordingCallback does for a recording.
                ((HotelInfoPOICommentsGridActivity) target).loadComments();
                break;
            default:
                break;
        }
    }
}
