/*
 * Plain holder of a journal row's title, subtitle, two labels and image view.
 */
package app.hotels.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class JournalItemViews {
	public TextView title;
	public TextView subtitle;
	public TextView positionLabel;
    public TextView idLabel;
    public ImageView image;
}
