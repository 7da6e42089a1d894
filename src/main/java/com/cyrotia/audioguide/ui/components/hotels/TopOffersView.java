/*
 * Inflates an offers panel whose previous and next arrows are wired to click listeners, and keeps
 * a selectedIndex across state save and restore. The save path wraps the superclass state in
 * SavedState together with the index, and the restore path unwraps both. SavedStateCreator
 * rebuilds that state from a parcel. The slide animation is loaded once and played on whatever
 * view nextButtonClick receives.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;

import app.hotels.listeners.TopOffersClickListener;

import java.util.ArrayList;

public class TopOffersView extends RelativeLayout {

    public final Animation slideAnimation;
    public int selectedIndex;

    public TopOffersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        new ArrayList<>();
        // Loaded before inflation, so the animation exists even in the layout preview.
        this.slideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.main_menu_expander);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_topffers, this);
        // The layout preview stops here, before the arrow listeners are attached.
        if (isInEditMode()) {
            return;
        }
        final RelativeLayout offersContainer = this.findViewById(R.id.offer_container);
        RecyclerView offersList = this.findViewById(R.id.offer_list);
        ((ImageView) this.findViewById(R.id.prev)).setOnClickListener(new TopOffersClickListener(this, 0));
        ((ImageView) this.findViewById(R.id.next)).setOnClickListener(new TopOffersClickListener(this, 1));
    }

    public void prevButtonClick(View view) {
    }

    public void nextButtonClick(View view) {
        view.startAnimation(this.slideAnimation);
        // always ends in a NullPointerException
        throw null;
    }

    @Override
    public final void onRestoreInstanceState(final Parcelable parcelable) {
        // The cast expects the state produced by onSaveInstanceState below.
        final SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.selectedIndex = savedState.selectedIndex;
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable onSaveInstanceState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(onSaveInstanceState);
        savedState.selectedIndex = this.selectedIndex;
        return (Parcelable) savedState;
    }

    public static class SavedState extends View.BaseSavedState {
        /**
         * Android looks up this static field by the name CREATOR to rebuild the state from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR;

        static {
            CREATOR = (Parcelable.Creator) new SavedStateCreator();
        }

        public int selectedIndex;

        /**
         * Reads only the base state; SavedStateCreator reads selectedIndex afterwards.
         */
        public SavedState(final Parcel parcel) {
            super(parcel);
        }

        public SavedState(final Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public final void writeToParcel(final Parcel parcel, final int flags) {
            super.writeToParcel(parcel, flags);
            // Written after the base state, matching the read order in SavedStateCreator.
            parcel.writeInt(this.selectedIndex);
        }
    }
}
