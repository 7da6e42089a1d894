/*
 * Lists the fixture dialogs with rows drawn by CustomDialogViewHolder and opens the custom-holder
 * messages screen when one is tapped. onCreate sets the layout and finds the list before
 * initAdapter runs, because initAdapter ends by attaching the adapter to that list.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.sample.common.data.fixtures.DialogsFixtures;
import com.stfalcon.chatkit.sample.common.data.model.Dialog;
import com.stfalcon.chatkit.sample.features.demo.DemoDialogsActivity;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.dialogs.CustomDialogViewHolder;

public class CustomHolderDialogsActivity extends DemoDialogsActivity {

    private DialogsList dialogsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_holder_dialogs);

        // Must run before initAdapter, which calls setAdapter on this field and would otherwise
        // hit null.
        dialogsList = (DialogsList) findViewById(R.id.dialogsList);
        initAdapter();
    }

    @Override
    public void onDialogClick(Dialog dialog) {
        // The tapped dialog is ignored, so every dialog opens the same messages screen.
        CustomHolderMessagesActivity.open(this);
    }

    private void initAdapter() {
        // dialogsAdapter and imageLoader come from DemoDialogsActivity; each row is inflated from
        // the given layout and bound by CustomDialogViewHolder.
        dialogsAdapter = new DialogsListAdapter<>(
                R.layout.item_custom_dialog_view_holder,
                CustomDialogViewHolder.class, imageLoader);
        dialogsAdapter.setItems(DialogsFixtures.getDialogs());

        // Passing this works because the activity, through DemoDialogsActivity, is the click and
        // long-click listener.
        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);

        dialogsList.setAdapter(dialogsAdapter);
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, CustomHolderDialogsActivity.class));
    }
}
