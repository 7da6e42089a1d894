package app.text;

import android.util.TypedValue;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

/**
 * Shrinks a city card's label after each layout, one pixel at a time down to 10px, until the
 * longest word of the name fits the label's width, so no word is broken across lines, then shows the name. size holds
 * the current text size in pixels; the listener removes itself once the name fits.
 */
public final class TextAutoSizeListener implements View.OnLayoutChangeListener {
    public final Ref.FloatRef size;
    public final TextView textView;
    public final String name;

    public TextAutoSizeListener(Ref.FloatRef size, TextView textView, String name) {
        this.size = size;
        this.textView = textView;
        this.name = name;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0 || name == null) {
            return;
        }
        String longest = "";
        for (String word : name.split("\\s+")) {
            if (word.length() > longest.length()) {
                longest = word;
            }
        }
        TextPaint paint = new TextPaint(textView.getPaint());
        paint.setTextSize(size.element);
        if (paint.measureText(longest) > width && size.element > 10.0f) {
            size.element -= 1.0f;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.element);
            return;
        }
        textView.setText(name);
        textView.removeOnLayoutChangeListener(this);
    }
}
