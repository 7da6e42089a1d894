// Stand-in for ChatKit (com.stfalcon:chatkit fork, not served).
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs (conversations) list: one row per dialog, made by the given holder class.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder> {
    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    public interface OnDialogLongClickListener<DIALOG extends IDialog> {
        void onDialogLongClick(DIALOG dialog);
    }

    private final int itemLayout;
    private final Class<? extends DialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private final List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private OnDialogLongClickListener<DIALOG> onDialogLongClickListener;

    public DialogsListAdapter(int itemLayout, Class<? extends DialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayout = itemLayout;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    public DialogsListAdapter(int itemLayout, ImageLoader imageLoader) {
        this(itemLayout, DialogViewHolder.class, imageLoader);
    }

    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        items.addAll(dialogs);
        notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        onDialogClickListener = listener;
    }

    public void setOnDialogLongClickListener(OnDialogLongClickListener<DIALOG> listener) {
        onDialogLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        try {
            DialogViewHolder holder = holderClass.getConstructor(View.class).newInstance(view);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("holder " + holderClass + " needs a (View) constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        DIALOG dialog = items.get(position);
        holder.onBind(dialog);
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) {
                onDialogClickListener.onDialogClick(dialog);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onDialogLongClickListener != null) {
                onDialogLongClickListener.onDialogLongClick(dialog);
            }
            return true;
        });
    }

    public static class DialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {
        public ImageLoader imageLoader;
        public final TextView dialogName;
        public final ImageView dialogAvatar;
        public final TextView dialogLastMessage;

        public DialogViewHolder(View itemView) {
            super(itemView);
            dialogName = itemView.findViewById(R.id.dialogName);
            dialogAvatar = itemView.findViewById(R.id.dialogAvatar);
            dialogLastMessage = itemView.findViewById(R.id.dialogLastMessage);
        }

        /**
         * Fills only the name, last message text and avatar, and skips any of these views the
         * layout lacks; ChatKit's holder also shows the date, the unread count and the last
         * author's avatar.
         */
        public void onBind(DIALOG dialog) {
            if (dialogName != null) {
                dialogName.setText(dialog.getDialogName());
            }
            if (dialogLastMessage != null && dialog.getLastMessage() != null) {
                dialogLastMessage.setText(dialog.getLastMessage().getText());
            }
            if (dialogAvatar != null && imageLoader != null) {
                imageLoader.loadImage(dialogAvatar, dialog.getDialogPhoto(), null, null, dialog.getId());
            }
        }
    }
}
