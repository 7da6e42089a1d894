/*
 * Fits a title's text size to its width once, after the first layout change, and then removes
 * itself. Mode 0 serves ImageItemViewHolder rows and any other mode serves HotelNodeViewHolder
 * rows. Both branches measure the split title at a base size and shrink it in proportion when it
 * is wider than the room between the paddings.
 */
package app.hotels.adapters;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;

public final class TextSizeFitListener implements android.view.View.OnLayoutChangeListener {

    public final int mode;
    public final RecyclerView.ViewHolder holder;

    public TextSizeFitListener(RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch(this.mode) {
            case 0: {
                final TextView textView = (TextView) view;
                int availableWidth = (textView.getWidth() - textView.getPaddingLeft()) - textView.getPaddingRight();
                String textViewSplitter = TitleTextUtils.splittTitleLines(textView.getText().toString());
                TextPaint textPaint = new TextPaint();
                // The base size is 14 sp in pixels, or 18 sp when the owning adapter's mode is
                // above 0.
                float paintTextSize = 14.0f * AGApplication.instance.getResources().getDisplayMetrics().scaledDensity;

                ImageItemViewHolder holder = (ImageItemViewHolder) this.holder;
                if (holder.adapter.mode > 0)
                    paintTextSize = 18.0f * AGApplication.instance.getResources().getDisplayMetrics().scaledDensity;

                textPaint.setTextSize(paintTextSize);
                float measureText = textPaint.measureText(textViewSplitter);
                // Text narrower than the room keeps the base size, set in pixels.
                if (measureText < ((float) availableWidth)) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paintTextSize);
                } else {
                    // The size is scaled by room over measured width, less half a pixel. Example:
                    // room 300 px, base 42 px and measured 420 px give 29.5 px. At a scaled
                    // density of 3 that is about 9.8 sp, below the 12 sp floor of mode 0, so 12 sp
                    // is used.
                    float fittedSize = ((((float) availableWidth) * paintTextSize) / measureText) - 0.5f;
                    float fittedSp = fittedSize / AGApplication.instance.getResources().getDisplayMetrics().scaledDensity;
                    if (holder.adapter.mode == 0) {
                        if (fittedSp < 12.0f) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        } else {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
                        }
                    } else if (fittedSp < 16.0f) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    } else {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
                    }
                }
                // Removing itself makes each listener run once; the adapter adds a new one on each
                // bind.
                view.removeOnLayoutChangeListener(this);
                return;
            }

            default: {
                final TextView textView2 = (TextView) view;
                int availableWidth = (textView2.getWidth() - textView2.getPaddingLeft()) - textView2.getPaddingRight();
                String textViewSplitter2 = TitleTextUtils.splittTitleLines(textView2.getText().toString());
                TextPaint textPaint2 = new TextPaint();
                float paintTextSize2 = 16.0f * AGApplication.instance.getResources().getDisplayMetrics().scaledDensity;

                // In this branch the base is 16 sp, or 24 sp at tile size level 2, and the shrunk
                // size has no lower bound.
                if ((((HotelNodeViewHolder) this.holder).owner).tileSizeLevel == 2)
                    paintTextSize2 = 24.0f * AGApplication.instance.getResources().getDisplayMetrics().scaledDensity;

                textPaint2.setTextSize(paintTextSize2);
                float measureText2 = textPaint2.measureText(textViewSplitter2);
                if (measureText2 < ((float) availableWidth)) {
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, paintTextSize2);
                } else {
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((((float) availableWidth) * paintTextSize2) / measureText2) - 0.5f));
                }
                view.removeOnLayoutChangeListener(this);
                return;
            }
        }
    }
}
