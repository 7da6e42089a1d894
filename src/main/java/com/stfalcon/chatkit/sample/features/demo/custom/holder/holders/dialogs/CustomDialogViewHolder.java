/*
 * Binds a dialog row and adds an online dot. The dot is hidden for dialogs with more than one
 * user; otherwise it is shown and coloured from the single user's online flag.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.dialogs;

import android.view.View;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Dialog;

public class CustomDialogViewHolder extends DialogsListAdapter.DialogViewHolder<Dialog> {

    private View onlineIndicator;

    /**
     * The layout must hold a view with id onlineIndicator, since onBind uses it without a null
     * check.
     */
    public CustomDialogViewHolder(View itemView) {
        super(itemView);

        onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
    }

    @Override
    public void onBind(Dialog dialog) {
        super.onBind(dialog);

        // With more than one user the dot is hidden; with an empty user list, the else branch's
        // get(0) throws IndexOutOfBoundsException.
        if (dialog.getUsers().size() > 1) {
            this.onlineIndicator.setVisibility(View.GONE);
        }
        else {
            boolean isOnline = dialog.getUsers().get(0).isOnline();
            this.onlineIndicator.setVisibility(View.VISIBLE);

            if (isOnline) {
                this.onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);

            } else {
                this.onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
            }
        }
    }
}
