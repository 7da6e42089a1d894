package app.hotels.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.view.menu.m_2;
import androidx.appcompat.view.menu.w_2;
import androidx.appcompat.widget.Y0_2;
import androidx.appcompat.widget.a1_2;
import androidx.appcompat.widget.r_2;

import app.menus.PopupMenuInflater;
import com.cyrotia.audioguide.R;

import java.lang.reflect.Field;

/**
 * Kind 0 toggles the title between one line and full text. Any other kind opens the popup menu
 * anchored at the clicked view.
 */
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
                // The expanded flag lives on the holder, so the toggle flips whatever state the
                // holder last had.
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
                final a1_2 popupMenu = new a1_2();
                popupMenu.b = view;
                final m_2 menuBuilder = new m_2(context);
                popupMenu.a = menuBuilder;
                menuBuilder.setCallback(new r_2(popupMenu, 3));
                final w_2 popupHelper = new w_2(R.attr.actionOverflowMenuStyle, context, view, menuBuilder, false);
                popupMenu.c = popupHelper;
                popupHelper.f = 0;
                popupHelper.j = new Y0_2(popupMenu);
                final PopupMenuInflater menuInflater = new PopupMenuInflater(context);
                final m_2 popMenu = (m_2) popupMenu.a;
                menuInflater.inflate(R.menu.poi_popup_menu, popMenu);
                popupMenu.d = self;
                // force the popup to show item icons
                try {
                    final Field[] fields = a1_2.class.getDeclaredFields();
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
                final w_2 shownHelper = (w_2) popupMenu.c;
                if (!shownHelper.b()) {
					if (shownHelper.e == null) {
						throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
					}

                    shownHelper.d(0, 0, false, false);
                }
                break;
            }
        }
	}
}
