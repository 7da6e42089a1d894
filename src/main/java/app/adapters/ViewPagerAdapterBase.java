/*
 * Base for pager adapters: its final destroyItem only detaches the page from the ViewPager, and
 * subclasses cannot override it.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

public abstract class ViewPagerAdapterBase extends PagerAdapter {

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {

        ((ViewPager) viewGroup).removeView((View) object);
    }
}
