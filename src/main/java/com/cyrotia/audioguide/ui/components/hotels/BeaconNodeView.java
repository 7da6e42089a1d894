/*
 * A card-like view for a single node, filled by setNode and acted on by the static handleClick.
 * setNode stores the node id, looks the node up in AppData, and loads its title and first main
 * image. It hides the secondary image, subtitle, card and image frame. It then attaches
 * BeaconNodeClickListener instances to the container and the card. handleClick ignores repeated
 * clicks within one second and resolves the stored id back to a Node. Depending on the node, it
 * opens either an attachment info activity or a node activity through the hosting
 * AGActionBarActivity, which the view's context must be.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import advertisements.AdvertisementManager;

import app.hotels.listeners.BeaconNodeClickListener;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.HashMap;

public class BeaconNodeView extends LinearLayout {
    public final Context context;
    public LinearLayout container;
    public FrameLayout imageFrame;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView mainImageView;
    public ImageView secondaryImageView;
    public ImageView iconView;
    public CardView cardView;
    public String nodeId;

    /**
     * This holds the elapsed-realtime timestamp of the last accepted click, used to debounce
     * handleClick.
     */
    public long lastClickTime;


    public BeaconNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.beacon_node, this);

        // In the layout editor, child lookups are skipped, so every view field stays null.
        if (isInEditMode()) return;

        container = findViewById(R.id.beaconContainer);

        LinearLayout textContainer = (LinearLayout) findViewById(R.id.beaconTextContainner);
        imageFrame = findViewById(R.id.beaconImageFrame);
        titleView = findViewById(R.id.beacon_title);
        subtitleView = findViewById(R.id.beacon_subtitle);
        mainImageView = findViewById(R.id.beaconMainImage);
        secondaryImageView = findViewById(R.id.beaconSecondaryImage);
        iconView = findViewById(R.id.beaconIcon);
        ImageView overlayView1 = findViewById(R.id.beaconOverlay);
        ImageView overlayView2 = findViewById(R.id.beaconOverlay);
        cardView=findViewById(R.id.beaconCard);

    }

    public static void handleClick(BeaconNodeView beaconNodeView) {
        //1. get nodeId
        String nodeId = beaconNodeView.nodeId;

        long thisTime=SystemClock.elapsedRealtime();
        // The timestamp only advances on accepted clicks. For example, with clicks at 5000, 5600
        // and 6200 ms, the click at 5600 is ignored (600 ≤ 1000) and the click at 6200 is accepted
        // (1200 > 1000). The debounce runs before the id check, so clicks with no id still consume
        // the window.
        if(thisTime-beaconNodeView.lastClickTime>1000){
            beaconNodeView.lastClickTime=thisTime;
        }else{
            //less than one second since last activity start. Ignore it
            return;
        }

        if (nodeId == null || nodeId.isEmpty()) {
            return;
        }

        //2. find Node
        Node destNode = AppData.getInstance().getNodeById(nodeId);
        if (destNode == null) {
            return;
        }

        //2.1 check current sub destination
        if (destNode.getLocation() != null) {
            // Only nodes that have a location become the current sub destination.
            AppData.getInstance().setCurrentSubDestinationId(nodeId);
        }
        HashMap<String, Object> activityStartArguments = new HashMap();
        HashMap<String, Object> params = new HashMap();
        // A node without params gets an empty map before it is passed on.
        if (destNode.getParams() == null) {
            destNode.setParams(params);
        }
        //3. start node activity or activity with attachment
        if (destNode.isFromAttachment()) {
            // The attachment activity receives the node id, document number "0" and the node name
            // as its title.
            activityStartArguments.put("nodeId", destNode.getId());
            activityStartArguments.put("documentNumber", "0");
            activityStartArguments.put("activityTitle", destNode.getName());
            ((AGActionBarActivity) beaconNodeView.context).openActivityNode(".hotels.HotelInfoInformationActivity", activityStartArguments);
        } else {
            ((AGActionBarActivity) beaconNodeView.context).putBackgroundNodeParam(destNode);

            //2.2 check if the current node is offer which is assigned to current destination check
            //if destination was changed - build new offer with node list which contains destination
            if (destNode.getId().equals(AppData.getInstance().getOffersRootNodeId()) && AppData.getInstance().getCurrentSubDestinationId() != null) {
                if (!AppData.getInstance().getCurrentSubDestinationId().equals(nodeId)) {
                    final AdvertisementManager manager = AdvertisementManager.getInstance();
                    destNode = manager.buildOffersNode(destNode);
                }
            }

            ((AGActionBarActivity) beaconNodeView.context).startNodeActivity(destNode);

        }
        ((AGActionBarActivity) beaconNodeView.context).overridePendingTransition(R.anim.go_enter, R.anim.go_leave);

        // The beacon-child flag is set after every click that gets past the early returns.
        AppData.getInstance().setBeaconsChildActive(true);
    }

    public void setNode(final String nodeId) {

        // The id is stored even when the lookup below fails, so a later click reaches handleClick
        // and returns at its own lookup.
        this.nodeId = nodeId;

        final IHotelNode node = AppData.getInstance().getNodeById(nodeId);

        if (node == null) {
            return;
        }

        setVisibility(VISIBLE);


        ImageView imageView = secondaryImageView;
        imageView.setImageDrawable(null);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The secondary image is cleared and collapsed to zero height as well as hidden below.
        layoutParams.height = 0;

        // The node must be a NodeDocWrapper with at least one main image, because element 0 is
        // read without a check.
        final String mainImagePath = RemoteUrlAccessProvider.getMediaRemoteUrl((((NodeDocWrapper) node).getMainImages())[0]);
        mainImageView.setImageDrawable(AppData.getInstance().getImageByName(mainImagePath, mainImageView));


        //load name
        titleView.setText(node.getName());
        iconView.setImageResource(R.drawable.indoor_nav);
        secondaryImageView.setVisibility(GONE);
        subtitleView.setVisibility(GONE);
        cardView.setVisibility(GONE);
        imageFrame.setVisibility(INVISIBLE);

        final BeaconNodeClickListener beaconNodeClickListener = new BeaconNodeClickListener(this, 0);
        container.setOnClickListener(beaconNodeClickListener);
        cardView.setOnClickListener(new BeaconNodeClickListener(this, 1));

    }
}
