/*
 * Shows a list of fixture dialogs drawn with a custom row layout, and opens the custom-layout
 * messages screen when a dialog is tapped. onCreate sets the content view, finds the list, then
 * builds the adapter from the adapter field and image loader inherited from the demo base
 * activity.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.sample.common.data.fixtures.DialogsFixtures;
import com.stfalcon.chatkit.sample.common.data.model.Dialog;
import com.stfalcon.chatkit.sample.features.demo.DemoDialogsActivity;

/*
 *  Activity which implements dialogs list with custom layout for demonstration purpose.
 */
@SuppressWarnings("ConstantConditions")
public class CustomLayoutDialogsActivity extends DemoDialogsActivity {

    private DialogsList dialogsList;

    /**
     * Starts this activity from the given context with an explicit intent that carries no extras.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, CustomLayoutDialogsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById runs, otherwise the lookup cannot find the
        // list view.
        setContentView(R.layout.activity_custom_layout_dialogs);
        dialogsList = findViewById(R.id.dialogsList);

        initAdapter();
    }

    @Override
    public void onDialogClick(Dialog dialog) {
        // The tapped dialog is not used here, so every row opens the same messages screen.
        CustomLayoutMessagesActivity.open(this);
    }

    private void initAdapter() {
        //noinspection unchecked
        dialogsAdapter = new DialogsListAdapter<>(
                R.layout.item_custom_dialog, imageLoader);
        dialogsAdapter.setItems(DialogsFixtures.getDialogs());

        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);

        dialogsList.setAdapter(dialogsAdapter);
    }
}
