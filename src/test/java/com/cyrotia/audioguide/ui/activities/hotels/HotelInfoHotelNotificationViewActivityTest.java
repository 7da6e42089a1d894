/*
 * Opens push notices in the first notice viewer after storing them through
 * FirebaseService.processNotification with openNotice. The tests cover a served notice's owner and
 * body, and a DEFAULT notice's image row and held scroll arrow. They also cover a GALLERY notice's
 * paging, saving and sharing, and a plain notice's thumbnails. The last test downloads an attached
 * PDF, pages it with wrapping arrows and shares it. PdfRenderer and its pages are shadowed so the
 * PDF can be rendered here.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.model.Notification;
import com.google.gson.Gson;

import app.monitor.AppState;

import java.io.File;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push notice, stored as the push service stores it, opens with its owner and text, its images or its attached PDF's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class HotelInfoHotelNotificationViewActivityTest {

    /** Stores the notice as the push service does and opens it in the viewer. */
    private static HotelInfoHotelNotificationViewActivity openNotice(Notification notice) {
        // The notice is stored first, because the viewer looks it up by the push_id extra rather
        // than receiving the notice itself.
        FirebaseService.processNotification(notice);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoHotelNotificationViewActivity.class)
                .putExtra("push_id", notice.getId());
        return Robolectric.buildActivity(HotelInfoHotelNotificationViewActivity.class, intent).setup().get();
    }

    @Test
    public void aStoredNoticeOpensWithItsOwnerAndText() throws Exception {
        AppData.getInstance().setNormalStart();
        Notification[] notices;
        try (FileReader in = new FileReader(System.getProperty("stubserver.dir") + "/data/api.example/notifications.json")) {
            notices = new Gson().fromJson(in, Notification[].class);
        }
        // notices[0] is the served notice whose body mentions breakfast times.
        HotelInfoHotelNotificationViewActivity activity = openNotice(notices[0]);

        assertEquals("Demo Hotel",
                ((TextView) activity.findViewById(R.id.display_hotel_notification_owner_info)).getText().toString());
        assertTrue(activity.bodyText.getText().toString().contains("Breakfast is served from 7:00"));

        // a plain notice's images stand in a row; holding its arrow scrolls the row until it is let go
        HotelInfoHotelNotificationViewActivity views = openNotice(new Gson().fromJson("{\"id\": \"n-4004\", \"ownerId\": \"demo-hotel\", \"title\": \"Views\","
                + " \"updated\": 1700000900000, \"viewType\": \"DEFAULT\", \"imageUrls\":"
                + " [\"https://media.example/pub/paris.jpg\", \"https://media.example/pub/city/paris/mobile_bridge.png\"]}", Notification.class));
        // holdAndRelease is given a supplier rather than the animator itself, so it reads
        // scrollAnimator at the moment it checks it.
        HotelFixture.holdAndRelease(views.findViewById(R.id.notice_scroll_right), () -> views.scrollAnimator);
    }

    @Test
    public void aGalleryNoticePagesItsImagesAndSavesAndSharesTheShownOne() throws Exception {
        // The stub server is started because the gallery fetches its images over the network.
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        HotelInfoHotelNotificationViewActivity activity = openNotice(new Gson().fromJson("{\"id\": \"n-4002\", \"ownerId\": \"demo-hotel\","
                + " \"title\": \"The rooms\", \"updated\": 1700000700000, \"viewType\": \"GALLERY\", \"imageUrls\":"
                + " [\"https://media.example/pub/paris.jpg\", \"https://media.example/pub/city/paris/mobile_bridge.png\"]}", Notification.class));

        TextView page = activity.findViewById(R.id.zoom_in_page_number);
        // Pages are shown 1-based over the image count: two images start at "1 / 2", and the next
        // arrow moves to "2 / 2".
        assertEquals("1 / 2", page.getText().toString());
        activity.findViewById(R.id.hotel_list_view_show_next_button_up).performClick();
        assertEquals("2 / 2", page.getText().toString());
        // Saving needs the image on screen. The loop waits, at most 1500 × 20 ms, about 30 s, for
        // zoomImageView to get a drawable, idling the main looper so the download result can be
        // applied.
        for (int i = 0; i < 1500 && activity.zoomImageView.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // In close_pdf_button_card, child 1 saves the shown image and child 2 shares it.
        ViewGroup buttons = activity.findViewById(R.id.close_pdf_button_card);
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only the change in count is checked, so files already in the folder don't matter.
        int saved = pictures.list().length;
        // saved as a JPEG in the app's pictures (the gallery's own copy needs the device's image decoder)
        buttons.getChildAt(1).performClick();
        assertEquals(saved + 1, pictures.list().length);
        buttons.getChildAt(2).performClick();
        // The share goes out as a chooser, whose EXTRA_INTENT carries the actual send intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", shared.getType());
        assertTrue(shared.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPlainNoticesThumbnailShowsItsImage() {
        // This notice has no viewType and gets one thumbnail per image URL, so two here.
        AppData.getInstance().setNormalStart();
        HotelInfoHotelNotificationViewActivity activity = openNotice(new Gson().fromJson("{\"id\": \"n-4004\", \"ownerId\": \"demo-hotel\","
                + " \"title\": \"The terrace\", \"updated\": 1700000900000, \"imageUrls\":"
                + " [\"https://media.example/pub/paris.jpg\", \"https://media.example/pub/city/paris/mobile_bridge.png\"]}", Notification.class));

        ViewGroup thumbnails = activity.findViewById(R.id.hotel_gallery_linear);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping the second thumbnail's cell opens the zoomed view at that image, page 2 of 2.
        thumbnails.getChildAt(1).findViewById(R.id.hotel_details_cells_container).performClick();
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.zoom_in_page_number)).getText().toString());
    }

    @Test
    public void anAttachedPdfIsDownloadedShownPageByPageAndShared() throws Exception {
        stubserver.ReplacementServer.start();
        AppData.getInstance().setNormalStart();
        // The progress entry for prices.pdf is removed, so no state from an earlier test stands
        // for this download.
        AppData.getInstance().getLoadedPdfProgressMap().remove("prices.pdf");
        HotelFixture.forgetFileProviderRoots();
        // the image cache folder, which the app's image downloads make on the way here
        new File(AppState.getStoragePath(), "RESTImageCache").mkdirs();
        HotelInfoHotelNotificationViewActivity activity = openNotice(new Gson().fromJson("{\"id\": \"n-4003\", \"ownerId\": \"demo-hotel\","
                + " \"title\": \"Prices\", \"updated\": 1700000800000, \"viewType\": \"ATTACH\", \"attachmentUrls\":"
                + " [\"https://media.example/pub/prices.pdf\"]}", Notification.class));

        // once downloaded, the first of its two pages shows, with the page arrows
        TextView page = activity.findViewById(R.id.zoom_in_page_number);
        // The page number stays empty until the PDF is downloaded and opened. The loop polls, at
        // most 1500 × 20 ms, until it shows.
        for (int i = 0; i < 1500 && page.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1 / 2", page.getText().toString());
        View next = activity.findViewById(R.id.hotel_list_view_show_next_button_up);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The arrows wrap: next goes 1→2, next from 2 goes back to 1, and previous from 1 goes to
        // 2.
        next.performClick();
        assertEquals("2 / 2", page.getText().toString());
        next.performClick();
        assertEquals("1 / 2", page.getText().toString());
        activity.findViewById(R.id.hotel_list_view_show_previous_button_up).performClick();
        assertEquals("2 / 2", page.getText().toString());

        ((ViewGroup) activity.findViewById(R.id.controls_close_pdf_button_card)).getChildAt(0).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent is typed as a PDF, not as an image.
        assertEquals("application/pdf", shared.getType());
    }
}
