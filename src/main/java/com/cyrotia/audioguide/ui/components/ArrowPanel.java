/*
 * Shows one arrow image pointing in a Direction, or hides the whole panel for hidden. The layout
 * is inflated into the panel itself and the arrow ImageView is found once in the constructor.
 * setState stores the direction, picks the matching drawable and switches visibility, while
 * getState returns the stored value.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.R;

public class ArrowPanel extends RelativeLayout implements ArrowStateHolder
{
    /**
     * Starts as hidden, but the panel's real visibility comes from the layout until the first
     * setState call changes it.
     */
    public Direction state = Direction.hidden;
    public ImageView arrowImage;

    @Override
    public MarginLayoutParams getLayoutParams()
    {
        // Lets callers set margins directly; the cast throws ClassCastException if the parent gave
        // plain LayoutParams.
        return (MarginLayoutParams)super.getLayoutParams();
    }

    public ArrowPanel(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arrow_panel, this);
        // In the layout editor the lookup is skipped, so arrowImage stays null and setState does
        // nothing there.
        if(isInEditMode()) return;

        //find views
        arrowImage = (ImageView)findViewById(R.id.ap_arrow);
    }

    private void setVisibile(boolean vis)
    {
        int target = (vis)?VISIBLE:GONE;        //target visibility setting
        if((vis && getVisibility() == VISIBLE)
           || (!vis && getVisibility() == GONE)) return;//setting to same value, don't do anything
        setVisibility(target);
    }


    @Override
    public Direction getState()
    {
        return state;
    }

    @Override
    public void setState(Direction newDirection)
    {
        // Returning before the assignment means getState keeps the old direction when there is no
        // image view.
        if(arrowImage == null) return;
        state = newDirection;
        // The panel is shown first for every direction; the hidden case below hides it again.
        setVisibile(true);
        int img = R.drawable.forward_black;

        //try to set image
        switch (state){
            case back: img = R.drawable.back_black; break;
            case left: img = R.drawable.left_black; break;
            case right: img = R.drawable.right_black; break;
            case slight_left: img = R.drawable.slight_left_black; break;
            case slight_right: img = R.drawable.slight_right_black; break;
            case hard_left: img = R.drawable.hard_left_black; break;
            case hard_right: img = R.drawable.hard_right_black; break;
            case forward: img = R.drawable.forward_black; break;
            // img keeps its forward_black default here, so the hidden panel still holds the
            // forward image.
            case hidden: setVisibile(false); break;
        }
        arrowImage.setImageResource(img);
    }

    public enum Direction
    {
        hidden,
        forward,
        back,
        right,
        slight_right,
        hard_right,
        left,
        slight_left,
        hard_left
    }

}
