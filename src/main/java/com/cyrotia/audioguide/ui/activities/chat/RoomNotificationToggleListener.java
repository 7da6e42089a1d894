/*
 * Saves the push and email notification choices for the activity's current room when a dialog
 * button is clicked. Each channel keeps a comma-separated list of room ids, captured when the
 * listener was built. A checked box adds roomId if it is absent, and an unchecked box removes it.
 * Changed lists are written to chatDb for the current user, the user's push flag is turned on when
 * push is checked, and onNotificationSettingsChanged runs once if either list changed.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;
import android.widget.CheckBox;

import android.app.Dialog;

public final class RoomNotificationToggleListener implements View.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final CheckBox pushCheckBox;
    /**
     * Snapshot of the push list taken at construction; onClick edits and writes this value rather
     * than reading chatDb again.
     */
    public final String pushRoomIds;
    public final CheckBox emailCheckBox;
    public final String emailRoomIds;
    public final Dialog dialog;

    public RoomNotificationToggleListener(CustomHolderMessagesActivity activity, CheckBox pushCheckBox, String pushRoomIds, CheckBox emailCheckBox, String emailRoomIds, Dialog dialog) {
        this.activity = activity;
        this.pushCheckBox = pushCheckBox;
        this.pushRoomIds = pushRoomIds;
        this.emailCheckBox = emailCheckBox;
        this.emailRoomIds = emailRoomIds;
        this.dialog = dialog;
    }

    // Room ids are kept as comma-separated lists; the current room is added or removed
    @Override
    public final void onClick(View it) {
        // True only when the push list written to chatDb changed; e.g. room "b" already in "a,b"
        // leaves it false.
        boolean isPushUpdated;
        if (this.pushCheckBox.isChecked()) {
            isPushUpdated = true;
            if (this.pushRoomIds != null && !this.pushRoomIds.isEmpty()) {
                for (String roomId : this.pushRoomIds.split(",")) {
                    if (roomId.equals(this.activity.roomId)) {
                        isPushUpdated = false;
                        break;
                    }
                }
                if (isPushUpdated) {
                    String roomIds = this.pushRoomIds + "," + this.activity.roomId;
                    this.activity.chatDb.setPushEnabledRoomIds(this.activity.currentUser.id, roomIds);
                }
            } else {
                // A null or empty list becomes just the current room id.
                this.activity.chatDb.setPushEnabledRoomIds(this.activity.currentUser.id, this.activity.roomId);
            }

            // Runs whenever push is checked, even if the list was unchanged; this write alone does
            // not set isPushUpdated.
            if (!"true".equals(this.activity.currentUser.pushEnabled)) {
                this.activity.chatDb.setPushEnabled(this.activity.currentUser.id, "true", "false");
            }
        } else if (this.pushRoomIds != null && !this.pushRoomIds.isEmpty()) {
            // The text checks match whole ids only, since each one needs a comma or the list
            // boundary around roomId. With "a,b,c", room "b" hits the middle case and gives "a,c",
            // "a" hits the start case and gives "b,c", "c" the end case gives "a,b", and "x"
            // matches none.
            if (this.pushRoomIds.equals(this.activity.roomId)) {
                this.activity.chatDb.setPushEnabledRoomIds(this.activity.currentUser.id, "");
                isPushUpdated = true;
            } else if (this.pushRoomIds.endsWith("," + this.activity.roomId)
                    || this.pushRoomIds.contains("," + this.activity.roomId + ",")) {
                String roomIds = removeRoomId(this.pushRoomIds, this.activity.roomId);
                this.activity.chatDb.setPushEnabledRoomIds(this.activity.currentUser.id, roomIds);
                isPushUpdated = true;
            } else if (this.pushRoomIds.startsWith(this.activity.roomId + ",")) {
                String roomIds = removeRoomId(this.pushRoomIds, this.activity.roomId);
                this.activity.chatDb.setPushEnabledRoomIds(this.activity.currentUser.id, roomIds);
                isPushUpdated = true;
            } else {
                isPushUpdated = false;
            }
        } else {
            isPushUpdated = false;
        }

        // Starts false, so an unchecked box whose list lacks roomId falls through unchanged.
        boolean isEmailUpdated = false;
        if (this.emailCheckBox.isChecked()) {
            isEmailUpdated = true;
            if (this.emailRoomIds != null && !this.emailRoomIds.isEmpty()) {
                for (String roomId : this.emailRoomIds.split(",")) {
                    if (roomId.equals(this.activity.roomId)) {
                        isEmailUpdated = false;
                        break;
                    }
                }
                if (isEmailUpdated) {
                    String roomIds = this.emailRoomIds + "," + this.activity.roomId;
                    this.activity.chatDb.setEmailEnabledRoomIds(this.activity.currentUser.id, roomIds);
                }
            } else {
                this.activity.chatDb.setEmailEnabledRoomIds(this.activity.currentUser.id, this.activity.roomId);
            }
        } else if (this.emailRoomIds != null && !this.emailRoomIds.isEmpty()) {
            if (this.emailRoomIds.equals(this.activity.roomId)) {
                this.activity.chatDb.setEmailEnabledRoomIds(this.activity.currentUser.id, "");
                isEmailUpdated = true;
            } else if (this.emailRoomIds.endsWith("," + this.activity.roomId)
                    || this.emailRoomIds.contains("," + this.activity.roomId + ",")) {
                String roomIds = removeRoomId(this.emailRoomIds, this.activity.roomId);
                this.activity.chatDb.setEmailEnabledRoomIds(this.activity.currentUser.id, roomIds);
                isEmailUpdated = true;
            } else if (this.emailRoomIds.startsWith(this.activity.roomId + ",")) {
                String roomIds = removeRoomId(this.emailRoomIds, this.activity.roomId);
                this.activity.chatDb.setEmailEnabledRoomIds(this.activity.currentUser.id, roomIds);
                isEmailUpdated = true;
            }
        }

        // Only one callback runs, even when both lists changed.
        if (isEmailUpdated || isPushUpdated) {
            this.activity.onNotificationSettingsChanged(null);
        }

        // The dialog is dismissed on every path.
        this.dialog.dismiss();
    }

    /**
     * Splits with limit -1 so trailing empty entries are kept, drops every entry equal to roomId
     * and rejoins the rest with commas; "b,a,b" without "b" gives "a".
     */
    private static String removeRoomId(String roomIds, String roomId) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String id : roomIds.split(",", -1)) {
            if (id.equals(roomId)) {
                continue;
            }
            if (!first) {
                sb.append(",");
            }
            sb.append(id);
            first = false;
        }
        return sb.toString();
    }
}
