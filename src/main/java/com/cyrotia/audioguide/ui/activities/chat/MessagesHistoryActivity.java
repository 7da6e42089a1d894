/*
 * Shows the message history with one chat partner, whose id arrives as an intent extra, in pages
 * of up to 100 messages. loadMessages builds each page from ChatDB, adds "prev"/"next" marker
 * messages and rebuilds the adapter. It tracks the page edges in oldestDate and newestDate and the
 * paging depth in the static loadCounter. Audio messages play through a single MediaPlayer;
 * playbackState, playingButton and playingSenderId track which media and button are active, so
 * starting a new clip restores the previous button. Videos open in SlideShowChatActivity.
 * Downloads each run on their own HandlerThread. A full-screen image is kept across recreation
 * through saved state, and the back button closes that image before it closes the screen.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.sample.common.data.model.User;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;


public class MessagesHistoryActivity extends ChatCommonParentActivity {

	private static final String LOG_TAG = "MessagesHistoryActivity";
	public static final String KEY_USER_ID = "userId";
	static final String KEY_SHOWN_IMAGE_URL = "shownImageUrl";

	/**
	 * Net count of newer pages loaded since the last initial load; it decides whether an
	 * older-page load still shows a prev marker.
	 */
	public static final AtomicInteger loadCounter = new AtomicInteger(0);

	/**
	 * Set while the full-screen image is shown; it is saved across recreation only while that view
	 * is visible.
	 */
	public String shownImageUrl;

	//Global references
	public RecyclerView messagesList;
	public MessagesHistoryActivity selfActivity;

	/**
	 * When a media view is clicked, the corresponding play/stop {@link ImageView}
	 * will be initialized to said view. It is passed to the {@link MediaPlayer} OnCompletionListener
	 * so that the button can be restored to its original image.
	 */
	public ImageView playButton;

	/**
	 * The play/stop button and sender id of the media that is currently playing.
	 */
	private ImageView playingButton;
	/**
	 * Paired with playingButton so that a new playback can restore the previous button with the
	 * right colour.
	 */
	private String playingSenderId;

	/**
	 * URL of the media that is being played, or null if nothing is playing.
	 * A click on the media that is currently playing stops it; a click on any other media starts playing it.
	 */
	public final AtomicReference<PlayingUrlHolder> playbackState = new AtomicReference<>();

	public String userId;

	public ChatUser currentUser;

	/**
	 * oldestDate and newestDate hold the creation times of the first and last real messages on the
	 * current page; they stay 0 until a page loads, and 0 blocks paging in that direction.
	 */
	public volatile long oldestDate;
	public volatile long newestDate;
	/**
	 * Upper bound passed to every page query; it is read once in onCreate.
	 */
	public long latestDate;

	/**
	 * Static so that the static onMediaClick can use it.
	 */
	public static ChatDB chatDb;

	public MessagesAdapter adapter;

	//Media playback parameters
	public MediaPlayer mediaPlayer;

	public TouchImageView fullImageView;

	/**
	 * When a message was last tapped; MessageViewHolder ignores taps that follow too closely.
	 */
	public long lastMessageClickTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_messages_history);

		// Gives the base activity the application's sodium instance if it has none yet.
		if (AGActionBarActivity.sodium == null) AGActionBarActivity.sodium = AGApplication.lazySodium;

		chatDb = ChatDB.getInstance();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			//The value could be null!
			userId = extras.getString(KEY_USER_ID, null);
		}

		//Get profile ID and set context title
		if (userId == null) {
			finish();
			return;
		} else {
			ChatUser cu = chatDb.getChatUserById(userId);
			if (cu == null) {
				finish();
				return;
			}

			// The record returned for a null id is treated as the local user; if it is the partner
			// itself, the screen closes.
			currentUser = chatDb.getChatUserById(null);
			if ((currentUser != null) && ((currentUser.id.equals(userId)))) {
				finish(); //Prevent chatting with ourselves
				return;
			}

			selfActivity = this;
			servicesEnabled = false;
			started = false;

			latestDate = chatDb.getLatestDateInMessagesBySenderId(userId);

			messagesList = findViewById(R.id.messagesList);

			fullImageView = findViewById(R.id.full_image);

			playbackState.set(new PlayingUrlHolder(null));
			mediaPlayer = new MediaPlayer();


			// The name comes from the custom nickname, else the first name, else company and
			// nickname joined, else the nickname, else the company. For example, with no custom
			// name or first name, company X and nickname Y give "X, Y".
			String username = cu.customNickname;
			String fn = cu.firstName;
			String nickname = cu.nickname;
			String city = cu.company;

			//Prefer existing name
			if ((username == null) || (username.trim().isEmpty())) {
				if ((fn != null) && (!fn.isEmpty())) {
					username = fn;
				} else if ((nickname != null) && (!nickname.isEmpty()) && (city != null) && (!city.isEmpty())) {
					username = city + ", " + nickname;
				} else if ((nickname != null) && (!nickname.isEmpty())) {
					username = nickname;
				} else if ((city != null) && (!city.isEmpty())) {
					username = city;
				}
			}

			// A blank or missing name falls back to the generic "someone" string.
			String nameelems = getString(R.string.mh_talkingto, ((username == null) || (username.trim().isEmpty())) ? getString(R.string.mh_to_someone) : username);

			updateToolbarTitle(nameelems);
		}

		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back first closes a visible full-screen image and forgets its URL; only a second
				// back finishes the activity.
				if (fullImageView.getVisibility() == View.VISIBLE) {
					fullImageView.setVisibility(View.GONE);
					shownImageUrl = null;
				} else {
					finish();
				}
			}
		};

		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Searches the given view tree for the play button and stores the first one found.
	 *
	 * @param v
	 */
	public void findPlayButton(ViewGroup v) {
		if (v != null) {
			// Searches depth-first for an ImageView whose toString contains a_play_button; the
			// early return only leaves the current recursion level.
			for (int loop = 0; loop < v.getChildCount(); ++loop) {
				View current = v.getChildAt(loop);

				if ((current instanceof ImageView) && (current.toString().contains("a_play_button"))) {
					playButton = (ImageView) current;
					return;
				} else if (current instanceof ViewGroup) {
					findPlayButton((ViewGroup) current);
				}
			}
		}
	}

	/**
	 * type 0 loads the first page, 1 the page before oldestDate, and 2 the page after newestDate.
	 * Each query asks for 100 rows, and a 101st row signals that more exist.
	 */
	public void loadMessages(int type) {
		ArrayList<ChatMessage> msgs = null;

		boolean prev = false;
		boolean next = false;

		if (type == 0) {
			loadCounter.set(0);

			msgs = chatDb.getMessagesBySenderId(userId, 100, 0, 0, latestDate);

			// For example, 101 rows back means more exist: the extra row is dropped and a next
			// marker is added, leaving 100 messages plus the marker.
			if (msgs.size() == (100 + 1)) {
				next = true;
				msgs.remove(msgs.size() - 1);
			}
		} else if ((type == 1) && (oldestDate > 0)) {
			// For example, after two newer-page loads the counter is 2. Going back once leaves 1,
			// so a prev marker still shows; at 0 it does not.
			int check = loadCounter.decrementAndGet();
			if (check > 0) {
				prev = true;
			}

			msgs = chatDb.getMessagesBySenderId(userId, 100, oldestDate, 0, latestDate);
			// Reversed so that index 0 is the oldest message, as the bookkeeping below expects;
			// after going back, a next marker is always offered.
			Collections.reverse(msgs);
			next = true;
		} else if ((type == 2) && (newestDate > 0)) {
			loadCounter.incrementAndGet();

			prev = true;

			msgs = chatDb.getMessagesBySenderId(userId, 100, 0, newestDate, latestDate);

			if (msgs.size() == (100 + 1)) {
				next = true;
				msgs.remove(msgs.size() - 1);
			}
		}

		// A null or empty result leaves the current page, the dates and the adapter untouched.
		if ((msgs != null) && (!msgs.isEmpty())) {
			ChatMessage newest = msgs.get(msgs.size() - 1);
			newestDate = newest.getCreatedAt().getTime();

			ChatMessage oldest = msgs.get(0);
			oldestDate = oldest.getCreatedAt().getTime();

			// The markers are messages named prev and next with blank users, placed first and
			// last; they are added after the dates are read so they do not shift the page edges.
			if (prev) {
				User u = new User("", "", "", true);
				ChatMessage cm = new ChatMessage("prev", u, null);
				msgs.add(0, cm);
			}

			if (next) {
				User u = new User("", "", "", true);
				ChatMessage cm = new ChatMessage("next", u, null);
				msgs.add(cm);
			}

			// The old adapter's list is cleared before a new adapter replaces it.
			if (adapter != null) {
				if (adapter.messages != null) {
					adapter.messages.clear();
				}
			}

			adapter = new MessagesAdapter(this, this, msgs, AGActionBarActivity.layoutSizeMode);

			GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
			layoutManager.setSmoothScrollbarEnabled(false);
			messagesList.setNestedScrollingEnabled(false);

			messagesList.setLayoutManager(layoutManager);
			messagesList.setAdapter(adapter);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String currentImageUrl = savedInstanceState.getString(KEY_SHOWN_IMAGE_URL);

		// Reloads the saved image with Glide so the full-screen view survives recreation; on
		// failure the view is hidden and the URL forgotten.
		if (currentImageUrl != null) {
			try {
				com.bumptech.glide.Glide.with(this).load(currentImageUrl).into(fullImageView);

				fullImageView.setVisibility(View.VISIBLE);

				shownImageUrl = currentImageUrl;
			} catch (Exception e) {
				AGActionBarActivity.showToast(getResources().getString(R.string.ag_err_media_failed));
				FileLogger.error(LOG_TAG, "Exception!!!", e);

				fullImageView.setVisibility(View.GONE);
				shownImageUrl = null;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState) {
		super.onSaveInstanceState(instanceState);

		// Saved only while the image is actually visible, so a hidden image is not restored.
		if ((shownImageUrl != null) && (fullImageView.getVisibility() == View.VISIBLE)) {
			instanceState.putString(KEY_SHOWN_IMAGE_URL, shownImageUrl);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each start reloads the first page and resets the paging counter.
		loadMessages(0);
	}

	/**
	 * Hides the progress bar, then opens videos in a new activity with the URL as the videoUrl
	 * extra, or toggles audio playback; other message types do nothing more.
	 */
	public static void onMediaClick(final MessagesHistoryActivity messagesHistoryActivity,
									ProgressBar progressBar, String messageType, MessagesHistoryActivity selfActivity,
									String currentMediaUrl, View v, String id) {

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (messageType.equals("VIDEO")) {
			Intent intent = new Intent(selfActivity, SlideShowChatActivity.class);
			intent.putExtra("videoUrl", currentMediaUrl);
			messagesHistoryActivity.startActivity(intent);
		}
		else if (messageType.equals("AUDIO")) {
			try {
				// Looks in the clicked view for its play button; if none is found, playButton
				// keeps its earlier value.
				messagesHistoryActivity.findPlayButton((ViewGroup) v);

				if (messagesHistoryActivity.playButton == null) {
					return;
				}

				String senderId = chatDb.getSenderIdByMessageId(id);

				//Stop the audio if the media that is already playing was clicked again
				if ((messagesHistoryActivity.playbackState.get().url != null) && (currentMediaUrl.equals(messagesHistoryActivity.playbackState.get().url))) {
					messagesHistoryActivity.updatePlayButton(messagesHistoryActivity.playButton, senderId);
					messagesHistoryActivity.mediaPlayer.stop();
				} else {

					messagesHistoryActivity.startPlayback(currentMediaUrl, messagesHistoryActivity.playButton, senderId);
				}
			} catch (Exception e) {
				FileLogger.error(LOG_TAG, "Exception!!!", e);
				AGActionBarActivity.showToast(messagesHistoryActivity.getString(R.string.ag_err_media_failed));
			}
		}
	}

	public static void downloadFile(MessagesHistoryActivity selfActivity, View view, String llbRemoteUrl, String filePath,
									String localPath, String name, String id, int type) {
		try {
			ProgressBar vProgress = view.findViewById(R.id.progressBar);
			if (vProgress != null) {
				vProgress.setVisibility(View.VISIBLE);
			}

			// Each download gets its own HandlerThread named with a random suffix, and that thread
			// is handed to MediaDownloadTask together with the views.
			String suffix = AppData.getInstance().getRandomString();
			HandlerThread ht = new HandlerThread(suffix + "_downloadFile");
			ht.start();
			Handler selfHandler = new Handler(ht.getLooper());
			ProgressBar progressBar = vProgress;

			MediaDownloadTask mediaDownloadTask = new MediaDownloadTask(selfActivity, llbRemoteUrl, filePath, type, localPath, name, selfActivity, progressBar, id, view, ht);
			selfHandler.post(mediaDownloadTask);
		} catch (Exception | java.lang.Error e) {
			FileLogger.error(LOG_TAG, "Exception!!!", e);
		}
	}

	/**
	 * Marks nothing as playing and restores the play icon: white for the local user's messages,
	 * black for others. Nothing happens if either argument is null.
	 */
	public void updatePlayButton(ImageView playButton, String senderId) {
		if (playButton != null) {
			if (senderId != null) {
				PlayingUrlHolder playingNothing = new PlayingUrlHolder(null);
				playbackState.set(playingNothing);

				String color;

				if (senderId.equals(currentUser.id)) color = "white";
				else color = "black";

				if (color.equals("white"))
					playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_play_white);
				else playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_play_black);
			}
		}
	}

	/**
	 * Starts playing the given audio URL and switches the play button to its stop image.
	 *
	 * @param currentMediaUrl
	 * @param playButton
	 */
	public void startPlayback(String currentMediaUrl, ImageView playButton, String senderId) {
		try {
			Uri uri = Uri.parse(currentMediaUrl);

			// Restore the button of the media that was playing before, if any.
			if (playbackState.get().url != null) updatePlayButton(playingButton, playingSenderId);

			// reset returns the shared player to idle, so a new data source can be set whatever
			// state it was in.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(selfActivity, uri);
			// prepare blocks until the source is ready, and runs on the caller's thread.
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The URL, button and sender are recorded only after start succeeds.
			playbackState.set(new PlayingUrlHolder(currentMediaUrl));
			playingButton = playButton;
			playingSenderId = senderId;

			String color;

			if (senderId.equals(currentUser.id)) color = "white";
			else color = "black";

			if (color.equals("white"))
				playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_white);
			else playButton.setImageResource(com.stfalcon.chatkit.R.drawable.chat_stop_black);

			// When playback ends on its own, the button returns to its play icon and playbackState
			// to nothing.
			mediaPlayer.setOnCompletionListener(mp -> updatePlayButton(playButton, senderId));
		} catch (Exception e) {
			// Failure path: report it, mark nothing as playing and stop the player.
			AGActionBarActivity.showToast(getResources().getString(R.string.ag_err_media_failed));
			FileLogger.error(LOG_TAG, "Exception!!!", e);

			//Disable anything which is currently playing
			updatePlayButton(playButton, senderId);
			mediaPlayer.stop();
		}
	}

}
