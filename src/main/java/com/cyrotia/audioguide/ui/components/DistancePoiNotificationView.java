/*
 * Shows a notification panel for the POI that AppData reports as the distance POI. refresh reads
 * that POI and a flag saying whether distances are calculated from it. With no POI the panel is
 * hidden; otherwise the title, icon, action label and click handler all follow the flag. The title
 * also depends on whether the view sits in a FastMapActivity, and the change listener is only
 * stored here.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listeners.DistancePoiChangeListener;
import app.listeners.DistancePoiClickListener;

import app.guide.model.PoiMapItem;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.Poi;

/**
 * This class represents information about the distance notification POI.
 */
public class DistancePoiNotificationView extends LinearLayout
{
    public TextView titleText;
    public LinearLayout clickArea;
    public ImageView icon;
    public TextView actionText;
    public DistancePoiChangeListener changeListener;

    public DistancePoiNotificationView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_notification_distance_poi, this);
        // In the layout editor the child views stay null, so refresh must not run there.
        if(isInEditMode()) return;

        LinearLayout bg = findViewById(R.id.mndp_bg);
        titleText = (TextView)findViewById(R.id.mndp_poi_title);
        clickArea = (LinearLayout)findViewById(R.id.mndp_click_area);
        icon = (ImageView)findViewById(R.id.mndp_icon);
        actionText = (TextView)findViewById(R.id.mndp_action);
    }

    /**
     * shows the panel for the current distance poi, or hides it when there is none
     */
    public final void refresh() {
        //find target poi
        PoiMapItem distancePoi = AppData.getInstance().getDistancePoi();
        //find whether distances are calculated from the distance poi
        final boolean calcFromDistancePoi = AppData.getInstance().isCalcFromDistancePoi();
        // A null distance POI takes the else branch and removes the panel from the layout.
        if (distancePoi != null) {
            //the fast map uses its own texts
            boolean fastMap = getContext() instanceof FastMapActivity;
            //set text
            Poi poi = distancePoi.poi;
            // The check is on the view's own context; a context that only wraps the activity fails
            // it and gets the regular texts.
            if(fastMap) {//fast map format
                // The flag picks one of two string resources, and each is formatted with the POI
                // title.
                titleText.setText(getResources().getString(
                        calcFromDistancePoi?R.string.fast_map_distance_title:R.string.fast_map_distance_title_deactivate, poi.getTitle()));
            } else {//regular map format
                titleText.setText(getResources().getString(
                        calcFromDistancePoi?R.string.poi_distance_title:R.string.poi_distance_title_deactivate, poi.getTitle()));
            }
            //set image and action text
            @SuppressWarnings({"NumericCastThatLosesPrecision","deprecation"}) Drawable iconImg = getResources().getDrawable(
                    calcFromDistancePoi
                            ?R.drawable.stop_navigation
                            :R.drawable.target
            );
            //set image
            icon.setImageDrawable(iconImg);
            //set action text
            int actionTextId = calcFromDistancePoi? R.string.deactivate:R.string.activate;
            // The icon and the label use the same flag as the title, so all three change together.
            actionText.setText(actionTextId);
            //add listener
            DistancePoiClickListener listener = new DistancePoiClickListener(this, calcFromDistancePoi);
            clickArea.setOnClickListener(listener);
            //add visibility
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Only stored in the public field; nothing in this class reads it.
     */
    public void setDistancePoiChangeListener(DistancePoiChangeListener c){
        changeListener = c;
    }
}
