/*
 * Builds one demo pager page: newInstance stores id, title and description in the fragment's
 * arguments bundle, and onCreateView reads title and description back into a single TextView.
 * Arguments survive the fragment being recreated by the system, which is why the values go there
 * and not into fields.
 */
package com.stfalcon.chatkit.sample.features.main.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the demo pager: the demo's title and description.
 */
public class DemoCardFragment extends Fragment {
    public static DemoCardFragment newInstance(int id, String title, String description) {
        DemoCardFragment fragment = new DemoCardFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // A null title or description shows as the text "null", as string concatenation gives.
        view.setText(getArguments().getString("title") + "\n" + getArguments().getString("description"));
        return view;
    }
}
