/*
 * Handles taps on a tracker row. Kind 0 toggles the title between one ellipsized line and its full
 * text, with the state kept in holder.expanded. Any other kind opens the POI popup menu anchored
 * on the tapped view, with the holder as its menu listener.
 */
package app.hotels.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.cyrotia.audioguide.R;

import java.lang.reflect.Field;

public final class TrackerRowClickListener implements View.OnClickListener
{
	public final TrackerViewHolder holder;
	public final int kind;

	public TrackerRowClickListener(final TrackerViewHolder holder, final int kind)
	{
		this.kind = kind;
		this.holder = holder;
	}

	@Override
	public void onClick(View view)
	{
		switch (this.kind) {
            case 0: {
                // Expanded means unlimited lines and no ellipsis. Collapsed means a single line
                // cut at the end.
                if (!holder.expanded) {
                    holder.expanded = true;
                    holder.titleView.setMaxLines(Integer.MAX_VALUE);
                    holder.titleView.setEllipsize(null);
                } else {
                    holder.expanded = false;
                    holder.titleView.setMaxLines(1);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
            }
            default: {
                final TrackerViewHolder self = holder;
                final Context context = view.getContext();
                final PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.getMenuInflater().inflate(R.menu.poi_popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(self);
                // force the popup to show item icons
                try {
                    final Field[] fields = PopupMenu.class.getDeclaredFields();
                    final int count = fields.length;
                    int index = 0;
                    while (index < count) {
                        final Field field = fields[index];
                        if (field.getName().equals("mPopup")) {
                            field.setAccessible(true);
                            final Object popup = field.get(popupMenu);
                            Class.forName(popup.getClass().getName()).getMethod("setForceShowIcon", Boolean.TYPE).invoke(popup, true);
                            break;
                        }
                        ++index;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The menu is shown whether or not the icon step worked.
                popupMenu.show();
                break;
            }
        }
	}
}
