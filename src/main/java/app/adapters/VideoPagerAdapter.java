/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each view is itself the page key, so
 * isViewFromObject is an identity check.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a slide show, one view each.
 */
public final class VideoPagerAdapter extends PagerAdapter {

    public final ArrayList<View> views;

    public VideoPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The views are only added and removed here, never rebuilt, so a page shown again is the
        // same view object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
