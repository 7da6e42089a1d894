/*
 * Runs one dialog-button action, chosen by kind, and casts stash to the object that action needs.
 * The actions include ending video playback after an error, rolling back a beacon switch or chat
 * checkbox, and recording a refused version code. Others redraw the map, drop a favourite route,
 * open location settings or the TTS store page, or finish hotel screens and save a rating. Kind 13
 * creates a chat room with a fresh key pair, and any unlisted kind deletes the user comment shown
 * in a slideshow. Each kind must be paired with the right stash type, or the cast throws
 * ClassCastException.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.rating.RatingHelper;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.LinkNavigationActivity;
import com.cyrotia.audioguide.ui.activities.RouteToolbarClickListener;
import com.cyrotia.audioguide.ui.activities.RouteListActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomsListActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.FastMapClickListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIHtmlOfflineActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoQRScanActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.activities.PoiActionClickListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessagesActivity;
import com.cyrotia.audioguide.ui.components.BeaconSwitchView;
import com.cyrotia.audioguide.ui.components.RateView;

import app.prefs.PreferenceStore;
import util.StringUtils;
import app.beacon.BeaconRegistry;
import app.haptics.MultiTypeListener;
import app.hotels.listeners.ListItem;
import crashlog.FileLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Each case casts stash to a specific type, so the creator must match them, for example kind
     * 14 with a CheckBox and kind 0 with a CheckedChangeListener.
     */
    public final int kind;
    public final Object stash;

    public DialogClickListener(Object stash, int kind) {
        this.kind = kind;
        this.stash = stash;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
        case 1: {
            // stash is the VideoErrorListener that built the error dialog. The view's completion
            // listener is called with the view's player, so the host reacts as if playback had
            // ended.
            VideoSurfaceView target = ((VideoErrorListener)stash).view;
            if (target.onCompletionListener != null) {
                target.onCompletionListener.onCompletion(target.mediaPlayer);
            }
            break;
        }
        case 14: {
            ((CheckBox)stash).setChecked(false);
            break;
        }
        case 0: {
            CheckedChangeListener target = (CheckedChangeListener)stash;
            ((BeaconSwitchView)target.view).toggle.setChecked(BeaconRegistry.isEnabled());
            break;
        }
        case 3: {
            // All refused codes share one preference string. A missing value on the first refusal
            // is treated as empty.
            String old = PreferenceStore.instance.getString("newVersionCodesRefused");
            if (old == null)
                old = "";
            // The code is appended followed by "@@"; refusing "42" adds "42@@" to the end of the
            // stored string.
            old = StringUtils.withSeparator(old, "@@").append((String) stash).append("@@").toString();
            PreferenceStore.instance.putString("newVersionCodesRefused", old);
            break;
        }
        case 4: {
        	// The distance POI is cleared first, then overlays are emptied and markers rebuilt.
        	// The route is redrawn only if a route overlay exists.
        	AppData.getInstance().setDistancePoi(null);
        	
        	FastMapActivity target = ((PoiActionClickListener)stash).activity;
            target.overlays.clear();
            target.refreshMarkers();
            target.refreshView();
            if (target.routeOverlay != null) {
                target.drawRoute(target.currentRoute);
            }
            break;
        }
        case 9: {
        	// Kinds 9 and 10 do the same thing: remove the route being edited from favourites,
        	// dismiss the dialog and refresh the route list. Kinds 5 and 6 do the same but refresh
        	// the fast map list.
        	FavoritesHelper.removeFavoriteRoute(
        			AppData.getInstance().getEditedUserRoute());
        	dialog.dismiss();
        	((RouteToolbarClickListener)stash).activity.routeListAdapter.notifyChanged();
        	break;
        }
        case 10: {
        	FavoritesHelper.removeFavoriteRoute(
        			AppData.getInstance().getEditedUserRoute());
        	dialog.dismiss();
        	((RouteToolbarClickListener)stash).activity.routeListAdapter.notifyChanged();
        	break;
        }
        case 5: {
        	FavoritesHelper.removeFavoriteRoute(
        			AppData.getInstance().getEditedUserRoute());
        	dialog.dismiss();
        	((FastMapClickListener)stash).activity.fastMapAdapter.notifyChanged();
        	break;
        }
        case 6: {
        	FavoritesHelper.removeFavoriteRoute(
        			AppData.getInstance().getEditedUserRoute());
        	dialog.dismiss();
        	((FastMapClickListener)stash).activity.fastMapAdapter.notifyChanged();
        	break;
        }
        case 2: {
            // The settings screen opens through the activity's result launcher, so the activity
            // gets a callback when the user comes back.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            AGActionBarActivity target = (AGActionBarActivity)stash;
            target.locationLauncher.launch(intent);
            break;
        }
        case 7: {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ((FastMapActivity)stash).locationSettingsLauncher.launch(intent);
            break;
        }
        case 8: {
			try {
				Intent installTTSIntent = new Intent();
				// Opens the Play Store page of Google TTS with request code 103. A device with no
				// handler throws ActivityNotFoundException, which is logged instead of crashing.
				installTTSIntent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.tts"));
				LinkNavigationActivity target = (LinkNavigationActivity)stash;
				target.startActivityForResult(installTTSIntent, 103);
			} catch (ActivityNotFoundException e) {
				FileLogger.logErrorWithThrowable("RemoteStartActionBarActivity", "Failed ti install Google TTS from Google Play", e);
			}
			break;
		}
        case 11: {
			try {
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.tts"));
				RouteListActivity target = (RouteListActivity)stash;
				target.startActivityForResult(installTTSIntent, 103);
			} catch (ActivityNotFoundException e) {
				FileLogger.logErrorWithThrowable("RouteListActivity", "Failed to install Google TTS from Google Play", e);
			}
			break;
		}
    	case 16: {
    		// The hotel kinds dismiss the dialog and then finish the hosting activity. Kind 16
    		// reaches that activity through the MultiTypeListener's target.
    		dialog.dismiss();
    		((HotelInfoParentForLoadPartnerActivity)((MultiTypeListener)stash).target).finish();
    		break;
    	}
    	case 17: {
    		dialog.dismiss();
    		((HotelInfoPartnersHistoryActivity)stash).finish();
    		break;
    	}
    	case 18: {
    		dialog.dismiss();
    		((HotelInfoQRScanActivity)stash).finish();
    		break;
    	}
    	case 19: {
    		dialog.dismiss();
    		((HotelInfoStartPageLoadPartnerActivity)stash).finish();
    		break;
    	}
    	case 15: {
    		HotelInfoPOIHtmlOfflineActivity target = (HotelInfoPOIHtmlOfflineActivity)stash;
    		// The rating is saved only when a rate view exists. The icon then shows the value read
    		// back from RatingHelper.
    		RateView rateView = target.rateView;
    		if (rateView != null) {
    			RatingHelper.setRating(target.poiId, rateView.getRating());
    			target.ratingIconView.setRating(RatingHelper.getRating(target.poiId));
    		}
    		break;
    	}
		case 13: {

			// Maps chat room ids to cipher keys and is saved again under "cipherKeys" only after
			// the room was inserted.
			HashMap chatRoomIdsWithCipherKeys =
					PreferenceStore.instance.getStringMap("cipherKeys");
			int POS_KEY = 0;
			int POS_URL = 1;
			ChatRoomData room = null;

			try {
				// Exactly two entries are expected. Index 0 goes into room.imageUrl, and index 1
				// goes to the database and the cipher key map. Any other result shows
				// chat_toast_error.
				String[] jsonKeys = ChatMessagesActivity.generateKeyPairBase64();

				if (jsonKeys != null && jsonKeys.length == 2) {

					long timestamp = System.currentTimeMillis();
					String roomId = UUID.randomUUID().toString();

					HashSet<String> localUsers = new HashSet<>();
					localUsers.add(ChatStartActivity.currentUser.id);

					// The room is owned by the current user, and its local user set holds only
					// that user.
					room = new ChatRoomData();
					room.roomId = roomId;
					room.sessionId = ((ChatStartActivity) stash).getResources().getString(R.string.chat_sessionId);
					room.ownerId = ChatStartActivity.currentUser.id;
					room.likeCount = 2;
					room.timestamp = timestamp;
					room.url = ChatStartActivity.currentUser.id;
					room.title = ((ChatStartActivity)stash).pendingInvitationRoomId;
					room.description = "false";
					room.viewCount = 0;
					room.imageUrl = jsonKeys[POS_KEY];

					long insertedId = ((ChatStartActivity)stash).chatDb.insertChatRoomByMyOwn(room, localUsers, jsonKeys[POS_URL]);

					//Local room missed in accident
					if (insertedId == 0) {
						// An inserted id of 0 counts as a failure: a toast is shown and any row
						// stored under the room id is deleted.
						AGActionBarActivity.showToast(((ChatStartActivity)stash).getResources().getString(R.string.chat_error_default));
						((ChatStartActivity)stash).chatDb.deleteRoom(room.roomId);
					} else {
						chatRoomIdsWithCipherKeys.put(roomId, jsonKeys[POS_URL]);
						PreferenceStore.instance.putJsonMap(chatRoomIdsWithCipherKeys, "cipherKeys");
						// Opens the new room by passing its id as the "roomId" extra.
						Intent intent = new Intent(((ChatStartActivity)stash).selfActivity, CustomHolderMessagesActivity.class);
						intent.putExtra("roomId", roomId);
						((ChatStartActivity)stash).startActivity(intent);
					}
				} else {
					AGActionBarActivity.showToast(((ChatStartActivity)stash).getString(R.string.chat_toast_error));
				}
			} catch (Exception exc) {
				// On any exception the error is shown and logged. If the room object was already
				// built, its row is deleted so no half-created room is left.
				AGActionBarActivity.showToast(((ChatStartActivity)stash).getResources().getString(R.string.chat_error_default));
				FileLogger.logErrorWithThrowable("ChatStartActivity", "Exception!!!", exc);
				if (room != null) {
					((ChatStartActivity)stash).chatDb.deleteRoom(room.roomId);
				}
			}
			break;
		}
			case 12: {
				((ChatRoomsListActivity)stash).finish();
			break;
		}
        default: {
            // Becomes true when another media comment from the same device remains, which keeps
            // that day's documents.
            boolean openedFromAlbum = false;

            SlideShowCommentActivity target = (SlideShowCommentActivity)stash;

            // Comments opened from the map use the preference destination id and return to
            // FastMapActivity. The other path uses the activity's destinationId, marks the comment
            // key as temporarily removed and returns to HotelInfoPOIGridActivity.
            if (target.openedFromMap2) {
                // The comment id is taken from the current pager page and parsed as a long; a
                // non-numeric id throws NumberFormatException.
                String commentId = (String) target.commentIds
                        .get(target.viewPager.getCurrentItem());
                String deleteDocumentKeys[] = UserDb.getInstance(null).setCommentAsUserDeleted (Long.parseLong(commentId), PreferenceStore.instance.getDestinationIdOrEmpty());
                // A result counts only with exactly three entries and a non-empty first one. Entry
                // 0 is parsed as the day value d, and entry 2 is the device id compared below.
                // Anything else shows toast_no_content.
                if (deleteDocumentKeys != null && deleteDocumentKeys.length == 3 && deleteDocumentKeys[0] !=null &&!deleteDocumentKeys[0].isEmpty()) {
                    long d = Long.parseLong(deleteDocumentKeys[0]);
                    if (AppData.getInstance().getMapFilter() != null) {
                        // The map filter changes only when the comment's day equals today in UTC.
                        long today = UserDb.getDateInUTC(new Date().getTime());
                        if(today == d) {
                            ListItem deletedItem = new ListItem(0);
                            deletedItem.commentKey = "userThisDayComments";
                            // If no comment ids remain for the day, the "userThisDayComments" item
                            // is removed. Otherwise only this id is removed from the filter's
                            // first entry, written as "" + Long.parseLong, so "007" becomes "7".
                            if (AppData.getInstance().getMapFilter().contains(deletedItem)) {
                                if (UserDb.getInstance(null).getCommentIdsByDate(d).isEmpty()) {
                                    AppData.getInstance().getMapFilter().remove(deletedItem);
                                } else {
                                    ((ListItem) AppData.getInstance().getMapFilter().get(0)).items.remove("" + Long.parseLong(commentId));
                                }
                            }
                        }
                    }
                    if (deleteDocumentKeys[2] != null) {
                        // Comments are looked up under the header destination id + "_" + day.
                        String commentHeader = PreferenceStore.instance.getDestinationIdOrEmpty() + "_" + d;
                        Iterator<Comment> it = CommentDB.getInstance().getAllCommentsForHeader(commentHeader).iterator();
                        // The loop stops at the first comment from the same device that is not
                        // user-deleted and has a MIME type.
                        while (it.hasNext()) {
                            Comment comment = it.next();
                            if (comment.getDeviceId().equals(deleteDocumentKeys[2])
                                    && !comment.isDeletedByUser()
                                    && comment.getMimeType() != null) {
                                openedFromAlbum = true;
                                break;
                            }
                        }
                        // the day documents are only removed when no other media comment of this device remains
                        if (!openedFromAlbum) {
                            UserDb.getInstance(null).deleteDayDocuments(d, deleteDocumentKeys[2], PreferenceStore.instance.getDestinationIdOrEmpty());
                        }
                    }
                    AGActionBarActivity.showToast(target.getResources().getString(R.string.toast_delete_content_disclaimer));
                    // CLEAR_TOP returns to an existing FastMapActivity, and the slideshow then
                    // finishes.
                    Intent intent = new Intent(target, FastMapActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle b = new Bundle();
                    intent.putExtras(b);
                    target.startActivity(intent);
                    target.finish();
                } else {
                    AGActionBarActivity.showToast(target.getString(R.string.toast_no_content));
                }
            } else {
                String commentId = (String) target.commentIds
                        .get(target.viewPager.getCurrentItem());
                String deleteDocumentKeys[] = UserDb.getInstance(AGApplication.instance).setCommentAsUserDeleted(Long.parseLong(commentId), target.destinationId);
                if (deleteDocumentKeys != null && deleteDocumentKeys.length == 3 && deleteDocumentKeys[0] !=null &&!deleteDocumentKeys[0].isEmpty()) {
                    String commentKey = StringUtils.buildKey(Long.parseLong(commentId), "");
                    // The key is added only if absent, so repeated deletes leave no duplicates.
                    if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(commentKey)) {
                        AppData.getInstance().getUserPOIsMinusTemporal().add(commentKey);
                    }
                    long d = Long.parseLong(deleteDocumentKeys[0]);
                    if (AppData.getInstance().getMapFilter() != null) {
                        long today = UserDb.getDateInUTC(new Date().getTime());
                        if(today == d) {
                            ListItem deletedItem = new ListItem(0);
                            deletedItem.commentKey = "userThisDayComments";
                            if (AppData.getInstance().getMapFilter().contains(deletedItem)) {
                                if (UserDb.getInstance(null).getCommentIdsByDate(d).isEmpty()) {
                                    AppData.getInstance().getMapFilter().remove(deletedItem);
                                } else {
                                    ((ListItem) AppData.getInstance().getMapFilter().get(0)).items.remove(commentKey);
                                }
                            }
                        }
                    }
                    if (deleteDocumentKeys[2] != null) {
                        String commentHeader = target.destinationId + "_" + d;
                        Iterator<Comment> it = CommentDB.getInstance().getAllCommentsForHeader(commentHeader).iterator();
                        while (it.hasNext()) {
                            Comment comment = it.next();
                            if (comment.getDeviceId().equals(deleteDocumentKeys[2])
                                    && !comment.isDeletedByUser()
                                    && comment.getMimeType() != null) {
                                openedFromAlbum = true;
                                break;
                            }
                        }
                        // the day documents are only removed when no other media comment of this device remains
                        if (!openedFromAlbum) {
                            UserDb.getInstance(null).deleteDayDocuments(d, deleteDocumentKeys[2], target.destinationId);
                        }
                    }
                    AGActionBarActivity.showToast(target.getResources().getString(R.string.toast_delete_content_disclaimer));
                    // The capture flag is reset before returning to the grid.
                    AGActionBarActivity.mediaCaptureInProgress = false;
                    Intent intent = new Intent(target, HotelInfoPOIGridActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle b = new Bundle();
                    // The position sent is the page plus one, so deleting on page 0 sends 1.
                    b.putInt("deleteCommentPosition",target.viewPager.getCurrentItem() + 1);
                    b.putLong("userPoiDate", d);
                    b.putString("jurnal_year", target.year);
                    b.putString("journal_month", target.month);
                    b.putString("destinationId", target.destinationId);
                    b.putString("d1", target.deviceId);
                    b.putString("t1", target.activityTitle);
                    intent.putExtras(b);
                    target.startActivity(intent);
                    target.finish();
                } else {
                    AGActionBarActivity.showToast(target.getResources().getString(R.string.toast_no_content));
                }
            }
            break;
        }
        }
    }
}
