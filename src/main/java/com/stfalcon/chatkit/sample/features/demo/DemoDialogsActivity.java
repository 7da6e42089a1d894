/*
 * Provides shared pieces for demo dialog screens: an image loader, an adapter field for subclasses
 * to fill, and a long-click handler. Being abstract, it leaves the short-click callback of
 * OnDialogClickListener to its subclasses.
 */
package com.stfalcon.chatkit.sample.features.demo;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Dialog;

/**
 * Base of the demo dialog screens: a long click names the dialog.
 */
public abstract class DemoDialogsActivity extends AppCompatActivity
        implements DialogsListAdapter.OnDialogClickListener<Dialog>, DialogsListAdapter.OnDialogLongClickListener<Dialog> {
    /**
     * Loads nothing: each call clears the image view, so avatars and photos show blank.
     */
    protected final ImageLoader imageLoader = (imageView, url, payload, mode, messageId) -> imageView.setImageDrawable(null);
    protected DialogsListAdapter<Dialog> dialogsAdapter;

    @Override
    public void onDialogLongClick(Dialog dialog) {
        Toast.makeText(this, dialog.getDialogName(), Toast.LENGTH_SHORT).show();
    }
}
