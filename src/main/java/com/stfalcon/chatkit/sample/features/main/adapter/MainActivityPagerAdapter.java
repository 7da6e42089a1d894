/*
 * Supplies the five demo pages of the main pager, one DemoCardFragment per position, with the ID
 * constants naming positions 0 to 4.
 */
package com.stfalcon.chatkit.sample.features.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MainActivityPagerAdapter extends FragmentStatePagerAdapter {

    public static final int ID_DEFAULT = 0;
    public static final int ID_STYLED = 1;
    public static final int ID_CUSTOM_LAYOUT = 2;
    public static final int ID_CUSTOM_VIEW_HOLDER = 3;
    public static final int ID_CUSTOM_CONTENT = 4;

    private final Context context;

    @SuppressLint("WrongConstant")
    public MainActivityPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position tells pages apart; both other arguments are always null.
        return DemoCardFragment.newInstance(position, null, null);
    }

    @Override
    public int getCount() {
        // Fixed at 5 to cover ID_DEFAULT through ID_CUSTOM_CONTENT, so a new ID constant needs
        // this count raised with it.
        return 5;
    }

}
