/*
 * A layout that shows one arrow image for a Direction value and hides itself for the hidden
 * direction. The constructor inflates arrow_panel and, outside the layout editor, finds the arrow
 * image. setState records the direction, makes the panel visible, and then selects the drawable.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.components.ArrowPanel.Direction;
import com.cyrotia.audioguide.ui.components.ArrowStateHolder;

public class ArrowPanel extends RelativeLayout implements ArrowStateHolder {
    public ImageView arrowImage;
    /**
     * The panel starts in the hidden state until setState is called.
     */
    public Direction state = Direction.hidden;

    @Override
    public MarginLayoutParams getLayoutParams() {
        return (MarginLayoutParams) super.getLayoutParams();
    }

    public ArrowPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.arrow_panel, this);
        if (!isInEditMode()) {
            this.arrowImage = findViewById(R.id.arrowImage);
        }
    }

    /**
     * Visibility is only changed when it differs from the requested state, which avoids redundant
     * setVisibility calls.
     */
    private void setVisibile(boolean state) {
        if (!state && getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        } else if (state && getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Direction getState() {
        return this.state;
    }

    @Override
    public void setState(Direction state) {
        // In the layout editor, arrowImage is null, so setState does nothing and the stored state
        // is not updated either.
        if (this.arrowImage != null) {
            this.state = state;
            // The panel is shown first. Only the hidden case turns it off again.
            setVisibile(true);
            switch (state) {
                case hidden:
                    setVisibile(false);
                    // The hidden case still resets the image to the forward arrow, so the next
                    // shown state starts from a known drawable.
                    this.arrowImage.setImageResource(R.drawable.arrow_forward);
                    return;
                case back:
                    this.arrowImage.setImageResource(R.drawable.arrow_back);
                    return;
                case right:
                    this.arrowImage.setImageResource(R.drawable.arrow_right);
                    return;
                case slight_right:
                    this.arrowImage.setImageResource(R.drawable.arrow_slight_right);
                    return;
                case hard_right:
                    this.arrowImage.setImageResource(R.drawable.arrow_hard_right);
                    return;
                case left:
                    this.arrowImage.setImageResource(R.drawable.arrow_left);
                    return;
                case slight_left:
                    this.arrowImage.setImageResource(R.drawable.arrow_slight_left);
                    return;
                case hard_left:
                    this.arrowImage.setImageResource(R.drawable.arrow_hard_left);
                    return;
                // Any direction without its own case falls back to the forward arrow.
                default:
                    this.arrowImage.setImageResource(R.drawable.arrow_forward);
                    return;
            }
        }
    }
}
