// Stand-in for ChatKit (com.stfalcon:chatkit fork, not served).
package com.stfalcon.chatkit.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Chooses and makes the view holder for each message: text and image holders, plus the content
 * types registered with a checker (voice, video). Incoming messages get positive view types,
 * the user's own negative ones. The delete check boxes are shown on every holder while the
 * static flag is set; the ids checked are kept in a static set.
 */
public class MessageHolders {
    private static boolean deleteCheckBoxesShown;
    private static final HashSet<String> checkedToDelete = new HashSet<>();

    public interface ContentChecker<M extends IMessage> {
        boolean hasContentFor(M message, byte type);
    }

    private static final class Config {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;
        final Object payload;

        Config(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    private static final class ContentType {
        final byte type;
        final Config incoming;
        final Config outcoming;

        ContentType(byte type, Config incoming, Config outcoming) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
        }
    }

    private static final int TEXT = 1;
    private static final int IMAGE = 2;

    private Config incomingText = new Config(IncomingTextMessageViewHolder.class, R.layout.item_chat_incoming, null);
    private Config outcomingText = new Config(OutcomingTextMessageViewHolder.class, R.layout.item_chat_outcoming, null);
    private Config incomingImage = new Config(IncomingImageMessageViewHolder.class, R.layout.item_chat_incoming, null);
    private Config outcomingImage = new Config(OutcomingImageMessageViewHolder.class, R.layout.item_chat_outcoming, null);
    private final ArrayList<ContentType> contentTypes = new ArrayList<>();
    private ContentChecker contentChecker;

    public static void setIsDeleteCheckBoxesShow(boolean show) {
        deleteCheckBoxesShown = show;
    }

    public static boolean isDeleteCheckBoxesShow() {
        return deleteCheckBoxesShown;
    }

    public static HashSet<String> getMsgsExtCheckedToDeleteHashSet() {
        return checkedToDelete;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        incomingText = new Config(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        outcomingText = new Config(holder, layout, payload);
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        incomingImage = new Config(holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        outcomingImage = new Config(holder, layout, payload);
        return this;
    }

    public MessageHolders registerContentType(byte type, Class<? extends BaseMessageViewHolder> incomingHolder, Object incomingPayload, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, Object outcomingPayload, int outcomingLayout,
                                              ContentChecker checker) {
        // The type is not checked here, while ChatKit rejects a type of 0 with
        // IllegalArgumentException; in this stub the byte only reaches the checker, because view
        // types come from the registration order.
        contentTypes.add(new ContentType(type, new Config(incomingHolder, incomingLayout, incomingPayload),
                new Config(outcomingHolder, outcomingLayout, outcomingPayload)));
        contentChecker = checker;
        return this;
    }

    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        boolean mine = message.getUser() != null && message.getUser().getId() != null && message.getUser().getId().equals(senderId);
        int type = TEXT;
        for (int i = 0; i < contentTypes.size(); i++) {
            if (contentChecker.hasContentFor(message, contentTypes.get(i).type)) {
                // The view type is 3 plus the registration index, not the registered byte as in
                // ChatKit; for example, the second type registered gives 4, or -4 for the user's
                // own message.
                type = 3 + i;
                break;
            }
        }
        if (type == TEXT && message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null) {
            type = IMAGE;
        }
        return mine ? -type : type;
    }

    private Config config(int viewType) {
        int type = Math.abs(viewType);
        boolean incoming = viewType > 0;
        if (type == TEXT) {
            return incoming ? incomingText : outcomingText;
        }
        if (type == IMAGE) {
            return incoming ? incomingImage : outcomingImage;
        }
        ContentType contentType = contentTypes.get(type - 3);
        return incoming ? contentType.incoming : contentType.outcoming;
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        Config config = config(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            // Needs a public (View, Object) constructor, while ChatKit also accepts a holder with
            // only a (View) constructor.
            BaseMessageViewHolder holder = config.holder.getConstructor(View.class, Object.class).newInstance(view, config.payload);
            holder.imageLoader = imageLoader;
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("holder " + config.holder + " needs a (View, Object) constructor", e);
        }
    }

    public abstract static class BaseMessageViewHolder<M extends IMessage> extends RecyclerView.ViewHolder {
        public Object payload;
        public ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(M message);
    }

    /**
     * The views every message row has: bubble, text, image, time, avatar (incoming rows), the
     * bubble's menu area (bubble2) and the delete check box.
     */
    public static class MessageViewHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        public final ViewGroup bubble;
        public final TextView text;
        public final ImageView image;
        public final TextView time;
        public final ImageView userAvatar;
        public final View bubble2;
        public final CheckBox checkboxForDelete;

        public MessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
            image = itemView.findViewById(R.id.image);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
            bubble2 = itemView.findViewById(R.id.bubble2);
            checkboxForDelete = itemView.findViewById(R.id.checkboxForDelete);
        }

        @Override
        public void onBind(M message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
            if (checkboxForDelete != null) {
                checkboxForDelete.setVisibility(deleteCheckBoxesShown ? View.VISIBLE : View.GONE);
                checkboxForDelete.setChecked(checkedToDelete.contains(message.getId()));
            }
            // Calls the loader even for a null or empty avatar URL and never hides the view, while
            // ChatKit hides the avatar when there is no URL or no loader.
            if (userAvatar != null && imageLoader != null && message.getUser() != null) {
                imageLoader.loadImage(userAvatar, message.getUser().getAvatar(), null, null, message.getId());
            }
            if (text != null) {
                text.setVisibility(View.GONE);
            }
            if (image != null) {
                image.setVisibility(View.GONE);
            }
        }

        void bindText(M message) {
            text.setVisibility(View.VISIBLE);
            text.setText(message.getText());
        }

        void bindImage(M message) {
            image.setVisibility(View.VISIBLE);
            if (imageLoader != null && message instanceof MessageContentType.Image) {
                imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl(), getPayloadForImageLoader(message), "message", message.getId());
            }
        }

        public Object getPayloadForImageLoader(M message) {
            return null;
        }
    }

    public static class IncomingTextMessageViewHolder<M extends IMessage> extends MessageViewHolder<M> {
        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(M message) {
            super.onBind(message);
            bindText(message);
        }
    }

    public static class OutcomingTextMessageViewHolder<M extends IMessage> extends IncomingTextMessageViewHolder<M> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class IncomingImageMessageViewHolder<M extends IMessage> extends MessageViewHolder<M> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(M message) {
            super.onBind(message);
            bindImage(message);
        }
    }

    public static class OutcomingImageMessageViewHolder<M extends IMessage> extends IncomingImageMessageViewHolder<M> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class IncomingVoiceMessageViewHolder<M extends IMessage> extends MessageViewHolder<M> {
        public IncomingVoiceMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingVoiceMessageViewHolder<M extends IMessage> extends MessageViewHolder<M> {
        public OutcomingVoiceMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class IncomingVideoMessageViewHolder<M extends IMessage> extends MessageViewHolder<M> {
        public IncomingVideoMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingVideoMessageViewHolder<M extends IMessage> extends MessageViewHolder<M> {
        public OutcomingVideoMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }
}
