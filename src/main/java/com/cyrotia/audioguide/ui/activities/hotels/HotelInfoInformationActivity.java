/*
 * Builds the page of a node or, when no node matches, a POI, and picks one of three modes from the
 * "documentNumber" extra. The image modes show a single picture. A numeric value hands that
 * attachment to the PDF viewer activity. No value builds the full page with text, picture
 * thumbnails and one button per attachment. Thumbnails reopen this same activity in image mode
 * through openImageGallery. The PDF fields (renderer, timer, handler) belong to other code that
 * loads a document, and renderPdfPage draws from them.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.misc.NamedList;

import app.guide.model.PoiMapItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Page of an INFO or LOCATION node: its title, text, pictures and attached documents. Opened with
 * "documentNumber" = "images_from_node" it shows the picture "node_image_index" of the node; with
 * a document's number it opens that document (a PDF) page by page. A POI's page opens it with
 * "poiId" instead, for one of the POI's pictures ("images_from_poi") or attachments.
 */
public class HotelInfoInformationActivity extends AGActionBarActivity {
    /** HTML entities the node texts use, read by the link handlers. */
    public static final ParamMap htmlEntities = new ParamMap();

    public HotelInfoInformationActivity hostActivity;
    public Node node;
    /** The POI whose picture or attachment is shown, when opened with "poiId". */
    public PoiMapItem poiItem;
    public ScrollView scrollView;
    public HorizontalScrollView imageScrollView;
    public LinearLayout dotsContainer;
    public TextView descriptionView;
    public TextView pdfProgressView;
    public Timer pdfProgressTimer;
    public PdfRenderer pdfRenderer;
    public String pdfFilePath;
    /** Told by the PDF download (BackgroundTask kind 3) when storage runs short (message 4). */
    public app.audio.MultiTaskHandler pdfHandler;
    public String pendingNodeKey;
    public long lastUpdateTime;
    public boolean isPaused;
    public boolean hideBottomPanel;
    public boolean mapButtonEnabled;
    private ImageView pageImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(R.layout.hotel_information_activity);
        scrollView = findViewById(R.id.information_scroll);
        imageScrollView = findViewById(R.id.information_images_scroll);
        dotsContainer = findViewById(R.id.information_images);
        descriptionView = findViewById(R.id.information_description);
        pdfProgressView = findViewById(R.id.information_pdf_progress);
        pageImage = findViewById(R.id.information_page_image);
        // With no extras an empty bundle is used, so each lookup below yields null or its default
        // instead of failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        node = AppData.getInstance().getNodeById(extras.getString("nodeId"));
        // A POI is looked up only when no node matched; when both are set, the node wins.
        poiItem = node == null ? AppData.getInstance().getPoiById(extras.getString("poiId")) : null;
        if (node == null && poiItem == null) {
            AGActionBarActivity.showToast(getString(R.string.error_document_not_found));
            finish();
            // Without this return the code below would read a null node and a null POI.
            return;
        }
        // An "activityTitle" extra overrides the default title, which is the node's name or else
        // the POI's title.
        String title = extras.getString("activityTitle", node != null ? node.getName() : poiItem.poi.getTitle());
        ((TextView) findViewById(R.id.information_title)).setText(title);
        // Only a node with a location enables the map button, so a POI page never does.
        mapButtonEnabled = node != null && node.getLocation() != null;
        String document = extras.getString("documentNumber");
        // Both image modes share the index extra, which defaults to 0. For a POI the picture comes
        // from poiImages.
        if ("images_from_node".equals(document) || "images_from_poi".equals(document)) {
            showImage(extras.getInt("node_image_index", 0));
        } else if (document != null) {
            // Any other value must be a decimal attachment index, for example "2" for the third
            // attachment.
            openDocument(Integer.parseInt(document));
        } else {
            // The full page reads node, so this path expects the activity to have been opened with
            // a node.
            showPage();
        }
    }

    private void showPage() {
        if (node.getDescription() != null) {
            descriptionView.setText(Html.fromHtml(node.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        }
        String[] images = node.getMainImages();
        for (int i = 0; images != null && i < images.length; i++) {
            ImageView image = new ImageView(this);
            // The thumbnails are 240 by 240 pixels, since LayoutParams takes raw pixels.
            image.setLayoutParams(new LinearLayout.LayoutParams(240, 240));
            image.setImageDrawable(AppData.getInstance().getImageByName(images[i], image));
            image.setOnClickListener(new HotelActionClickListener(this, i, 0));
            dotsContainer.addView(image);
        }
        LinearLayout documents = findViewById(R.id.information_documents);
        List<NamedList> docs = node.getAttachments();
        for (int i = 0; docs != null && i < docs.size(); i++) {
            Button button = new Button(this);
            button.setText(docs.get(i).getName());
            // Each button captures its own copy of i, so it opens its own attachment.
            final int number = i;
            button.setOnClickListener(v -> openDocument(number));
            documents.addView(button);
        }
    }

    private void showImage(int index) {
        String[] images = node != null ? node.getMainImages() : poiImages();
        // An index out of range leaves the image unchanged. For example, index 3 with two pictures
        // shows nothing.
        if (images != null && index >= 0 && index < images.length) {
            pageImage.setImageDrawable(AppData.getInstance().getImageByName(images[index], pageImage));
        }
    }

    /** The POI's pictures in phone size, as its page shows them. */
    private String[] poiImages() {
        List<String> names = new ArrayList<>();
        // Each entry holds one picture's names by size, and the MOBILE ordinal picks the
        // phone-size name.
        for (String[] sizes : AppData.getInstance().getImagesNames(poiItem, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE)) {
            names.add(sizes[AppData.ImageFilter.MOBILE.ordinal()]);
        }
        return names.toArray(new String[0]);
    }

    /** Opens a picture of the node on its own page. */
    public void openImageGallery(int index) {
        Intent intent = new Intent(this, HotelInfoInformationActivity.class);
        // The new instance loads the node again by its id, so only the id and the mode travel in
        // the intent.
        intent.putExtra("nodeId", node.getId());
        intent.putExtra("documentNumber", "images_from_node");
        intent.putExtra("node_image_index", index);
        intent.putExtra("activityTitle", node.getName());
        startActivity(intent);
    }

    /** Opens attached document number, a PDF, through the PDF viewer. */
    private void openDocument(int number) {
        // The attachments come from the node, or from the POI when there is none. The bounds check
        // turns a bad index into the not-found toast.
        List<NamedList> docs = node != null ? node.getAttachments() : poiItem.poi.getAttachments();
        if (docs == null || number < 0 || number >= docs.size()) {
            AGActionBarActivity.showToast(getString(R.string.error_document_not_found));
            return;
        }
        String file = docs.get(number).getFileMain();
        AppDataContainer container = AppData.getInstance().getContainer();
        // hotelMediaUrls maps a file name to its URL. When there is no container, no map or no
        // entry, the bare file name is passed to the viewer instead.
        String base = container != null && container.hotelMediaUrls != null ? container.hotelMediaUrls.get(file) : null;
        Intent intent = new Intent(this, HotelInfoPdfViewActivity.class);
        intent.putExtra("urlForPdf", base != null ? base : file);
        intent.putExtra("isHotelItem", true);
        startActivity(intent);
    }

    /** Draws the first page of the loaded PDF into the page image; false when there is none. */
    public boolean renderPdfPage() {
        // A null renderer or a document with zero pages draws nothing and returns false.
        if (pdfRenderer == null || pdfRenderer.getPageCount() == 0) {
            return false;
        }
        PdfRenderer.Page page = pdfRenderer.openPage(0);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap starts fully transparent, so it is filled white first and page areas
        // with no drawing show as white.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page is closed before the bitmap
        // is shown.
        page.close();
        pageImage.setImageBitmap(bitmap);
        return true;
    }

    public void openActivity(String activityName, HashMap params) {
        openActivityNode(activityName, params);
    }

    /** Opens the offers of the destination. */
    public void openOffers() {
        Intent intent = new Intent(this, HotelInfoAdvertisementsGridActivity.class);
        intent.putExtra("nodeId", AppData.getInstance().getOffersRootNodeId());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // isPaused is set before super.onPause so that it is already true while the pause is
        // handled.
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // isPaused is cleared again before super.onResume, the reverse of onPause.
        isPaused = false;
        super.onResume();
    }
}
