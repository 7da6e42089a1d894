/*
 * A compact panel for editing a POI's title or its note. The constructor inflates the layout and
 * enlarges padding and icon sizes when the host is a CustomHolderMessagesActivity. It wires the
 * delete and send buttons to ClickHandler with codes 10 and 12. bind fills either the title field
 * or the note field and records whether the shown value was empty.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.mtg.model.mobile.Poi;

import app.guide.model.PoiMapItem;

public class EditPanelLight extends LinearLayout
{
    public final EditText titleInput;
    public final EditText noteInput;
    public final LinearLayout noteRow;
    public final LinearLayout container;
    public final TextView titleLabel;

    /**
     * textResourceId and mode are kept from the last bind call for other code to read.
     */
    public String textResourceId;
    public int mode;
    /**
     * Set true when bind found no usable title (message 0) or no note text; otherwise false.
     */
    public boolean empty;

    public static final int DEFAULT_MODE = 0;

    public EditPanelLight(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_panel_light, this);
        container = findViewById(R.id.edit_panel_light_container);
        noteRow = findViewById(R.id.noteRow);
        titleInput = findViewById(R.id.title_input);
        titleLabel = findViewById(R.id.title_label);
        noteInput = findViewById(R.id.noteEdit);
        ImageView deleteButton = findViewById(R.id.deleteButton);

        if(context instanceof CustomHolderMessagesActivity){
            // Converts dp to pixels with the system density, truncating by the int cast. At
            // density 2.0, 16 and 8 become 32 and 16 px and 42 becomes 84 px; at density 1.5, 42
            // becomes 63 px.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            float scale = displayMetrics.density;
            int paddingContainer = (int) (16*scale);
            int paddingContainer2 = (int) (8*scale);
            container.setPadding(paddingContainer, paddingContainer2, paddingContainer, paddingContainer2);

            int paddingImage = (int) (10*scale);
            ImageView avatar = findViewById(R.id.avatar);
            int widthAvatar = (int) (42*scale);
            // The view's existing layout params are changed in place, giving the avatar and the
            // delete button the same square size.
            avatar.getLayoutParams().width = widthAvatar;
            avatar.getLayoutParams().height = widthAvatar;
            avatar.setPadding(paddingImage, paddingImage, paddingImage, paddingImage);

            int paddingImage2 = (int) (4*scale);
            deleteButton.getLayoutParams().width = widthAvatar;
            deleteButton.getLayoutParams().height = widthAvatar;
            deleteButton.setPadding(paddingImage2, paddingImage2, paddingImage2, paddingImage2);
        }

        // The integers 10 and 12 tell ClickHandler which action to run for delete and send.
        deleteButton.setOnClickListener(new app.clicks.ClickHandler(10, this, context));

        ImageButton sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new app.clicks.ClickHandler(12, this, context));
    }

    /**
     * A null item returns early and keeps the earlier fields. A message of 0 fills the title
     * input; any other value shows the title as a label and fills the note input.
     */
    public void bind(PoiMapItem pmi, int message, String textResourceId, int mode){
        if(pmi == null) return;

        this.textResourceId = textResourceId;
        this.mode = mode;
        // empty is cleared on every bind so a flag from an earlier bind does not carry over.
        empty = false;

        Poi poi = pmi.poi;
        if(message == 0){
            String title = poi.getTitle();
            // A whitespace-only title counts as missing: "  " trims to "", so the field is cleared
            // and empty becomes true.
            if(title != null && !title.trim().isEmpty()){
                titleInput.setText(title);
            }else{
                titleInput.getText().clear();
                empty = true;
            }
        }else{
            String title = poi.getTitle();
            titleLabel.setText(title);

            // noteInput is whatever findViewById returned, so the note step is skipped if the
            // inflated layout has no noteEdit view.
            if(noteInput != null){
                TextResource textResource = UserDb.getInstance(null).getTextResourceById(textResourceId);
                String note = "";

                // Whether a note exists is judged from the resource's toString(), while the text
                // shown comes from getText1(). A missing resource clears the field and sets empty.
                if(textResource != null && !textResource.toString().trim().isEmpty()){
                    note = textResource.getText1();
                    noteInput.setText(note);
                }else{
                    noteInput.getText().clear();
                    empty = true;
                }
            }
        }
    }
}
