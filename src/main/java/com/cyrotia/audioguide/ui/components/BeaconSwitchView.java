package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.listeners.ExternalBrowserMovementMethod;
import app.listeners.CheckedChangeListener;

import app.beacon.BeaconRegistry;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

/**
 * This class represents information about beacon and switcher to react on service on/off requests.
 */
public class BeaconSwitchView extends LinearLayout
{
    public Switch toggle;
    /** The link context that was set before this view took it; given back when it detaches. */
    public Context previousLinkContext;

    public BeaconSwitchView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.beacon_switch_view, this);
        // In edit mode toggle stays null.
        if(isInEditMode()) return;
        //find switch
        toggle = findViewById(R.id.beacon_switch);

        // Switch text is selectable and its links are handled by ExternalBrowserMovementMethod.
        toggle.setTextIsSelectable(true);
        toggle.setFocusable(true);
        toggle.setLongClickable(true);
        toggle.setLinksClickable(true);
        // The context is held in a static field shared by all instances, so the most recently
        // built or focused view's context is the one used; the one before it is given back when
        // that view detaches.
        previousLinkContext = ExternalBrowserMovementMethod.context;
        ExternalBrowserMovementMethod.context = getContext();
        toggle.setMovementMethod(ExternalBrowserMovementMethod.instance);
        toggle.setTextColor(getResources().getColor(R.color.text_plain));
        toggle.setLinkTextColor(getResources().getColor(R.color.text_link));
        // Sizes are in sp: 16 by default, 18 for size mode 1, 22 for mode 2; any other mode keeps
        // 16.
        toggle.setTextSize(16);
        int sizeMode = AGActionBarActivity.layoutSizeMode;
        if(sizeMode == 1){
            toggle.setTextSize(18);
        } else if(sizeMode == 2){
            toggle.setTextSize(22);
        }
        //initialize switch state
        boolean running = BeaconRegistry.isEnabled();

        // The checked state is set before the listener is attached, so the initial value does not
        // trigger it.
        toggle.setChecked(running);

        //switch click listener
        toggle.setOnCheckedChangeListener(new CheckedChangeListener(this, context, 0));

    }

    public void setInfo(CharSequence info){
        toggle.setText(info);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus){
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus && !isInEditMode()) ExternalBrowserMovementMethod.context = getContext();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        if(!isInEditMode() && ExternalBrowserMovementMethod.context == getContext()) ExternalBrowserMovementMethod.context = previousLinkContext;
    }

}
