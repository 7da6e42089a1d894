package com.cyrotia.audioguide.ui.activities;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.ui.activities.billing.BillingLocks;
import com.cyrotia.audioguide.ui.activities.billing.BuyNode2Activity;
import com.cyrotia.audioguide.ui.activities.billing.SubsPayWall2Activity;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomData;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.customtab.BottomBarManager;
import com.cyrotia.audioguide.ui.activities.customtab.WebviewActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;

import crashlog.FileLogger;
import app.monitor.AppState;
import notifications.NotificationLauncher;
import app.prefs.PreferenceStore;
import subscriptions.SubscriptionThread;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.Assert;

// Activity for displaying HTML inside WebView
public class WebActivityForHtmlCustomNode extends AGActionBarActivity {

	public WebView webView;
	public AppDataContainer container;
	public TextView titleView2;
	public ImageView imageView;
	public RelativeLayout containerLayout;
	public FrameLayout webContainer;
	
	public BroadcastReceiver appDataReceiver;
	public boolean receiverRegistered = false;
	
	public TextView noticeView;
	
	public boolean visitStarted;
	public long visitStartTime = 0;

	// Error message for this content object (null if none)
	public String errorMessage = null;
	
	public TextView errorText;
	
	public ChatDB chatDb;
	public HashSet<String> roomIdSet;
	
	// Keys for encryption
	public String nodeKey=null;
	
	// Hides the notice for content that needs purchase
	public boolean needsPurchase=false;
	
	// For displaying
	public Node partnerNode;
	
	// Last unread count shown per room id list
	public final HashMap<String,Integer> roomBadgeCounts = new HashMap<>();
	
	// This is a check against "forgotten" web updates are still running after the activity is stopped
	public volatile boolean stopped;
	
	// The token related to loading - checked in web sync tasks
	public static String sessionToken;

	// Creates the user's own room (type 6) from a template room and opens it
	public static void openRoomFromTemplate(WebActivityForHtmlCustomNode activity, ChatRoomData template, ChatDB db) {
		ChatRoomData room = null;
		try {
			long now = System.currentTimeMillis();
			String roomId = UUID.randomUUID().toString();
			ChatUser currentUser = db.getChatUserById(null);
			room = new ChatRoomData();
			// ChatRoomData's fields are the chatroom columns (ChatDB.roomValues): roomId id, sessionId
			// name, imageUrl public_key, timestamp datecreated, ownerId owner_id, title hotel_id,
			// likeCount type, subtitle template_chat_room_id. The table keeps no private or muted flag.
			room.roomId = roomId;
			room.sessionId = template.sessionId;
			room.imageUrl = template.imageUrl;
			room.timestamp = now;
			room.ownerId = currentUser.id;
			room.title = template.title;
			room.description = template.description;
			room.likeCount = 6;
			room.subtitle = template.roomId;
			if (db.insertTypeSixChatRoom(room) == 0) {
				AGActionBarActivity.showToast(activity.getResources().getString(R.string.unexpected_exception));
				db.deleteRoom(room.roomId);
			} else {
				String welcomeMessage = db.getWelcomeMessageByRoomId(template.roomId);
				if ((welcomeMessage != null) && (!welcomeMessage.isEmpty()) && (!welcomeMessage.contains("null"))) {
					try {
						if (db.getChatEntryById("welcomeMessage_" + roomId) == null)
							insertWelcomeMessage(room, db, welcomeMessage);
					} catch (Exception e) {
						FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
					}
				}
				Intent intent = new Intent(activity, CustomHolderMessagesActivity.class);
				intent.putExtra("roomId", roomId);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			AGActionBarActivity.showToast(activity.getResources().getString(R.string.unexpected_exception));
			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
			if (room != null)
				db.deleteRoom(room.roomId);
		}
	}

	// Records that an external link of the node was opened
	public static void logExternalLink(WebActivityForHtmlCustomNode activity, String url, Node node) {
		if ((PreferenceStore.instance.getHotelId() != null) && (node != null)) {
			try {
				PushHistoryDB.getInstance().insertExternalLinkCase(node.getId(), url);
			} catch (Exception e) {
				FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
			}
		}
	}

	// Opens the url in a custom tab when possible, otherwise in the browser
	public static void openExternalUrl(WebActivityForHtmlCustomNode activity, String url) {
		CustomTabsSession session = activity.getCustomTabsSession();
		boolean openInBrowser = true;
		if ((session != null) && (activity.customTabsConnection != null)) {
			if (!url.startsWith("http"))
				url = "https://".concat(url);
			if ((activity.customTabsClient != null) ? session.mayLaunchUrl(Uri.parse(url), null, null) : false) {
				try {
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
					int toolbarColor = activity.getResources().getColor(R.color.custom_tab_toolbar, activity.getTheme()) | 0xff000000;
					int secondaryColor = activity.getResources().getColor(R.color.custom_tab_toolbar, activity.getTheme());
					builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
					        .setToolbarColor(toolbarColor).setSecondaryToolbarColor(secondaryColor).build());
					builder.setShowTitle(true);
					builder.setUrlBarHidingEnabled(true);
					builder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
					Intent homeIntent = new Intent(activity, HotelInfoHotelAndCityEnterActivity.class);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					builder.setActionButton(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_custom_tab_home), "Home",
							PendingIntent.getActivity(activity, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE));
					builder.setSecondaryToolbarViews(BottomBarManager.createRemoteViews(activity, activity.getBottomPanelsState()), BottomBarManager.getClickableViewIds(), BottomBarManager.createClickPendingIntent(activity));
					builder.setStartAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
					builder.setExitAnimations(AGApplication.instance, android.R.anim.fade_in, android.R.anim.fade_out);
					CustomTabsIntent customTabsIntent = builder.build();
					Uri uri = Uri.parse(url);
					String packageName = CustomTabsClient.getPackageName(activity, null);
					if (packageName == null) {
						Intent webIntent = new Intent(activity, WebviewActivity.class);
						webIntent.putExtra("extra.url", uri.toString());
						activity.startActivity(webIntent);
					} else {
						customTabsIntent.intent.setPackage(packageName);
						customTabsIntent.launchUrl(activity, uri);
					}
					openInBrowser = false;
				} catch (Exception e) {
					FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
				}
			}
		}
		if (openInBrowser)
			activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}

	// Adds the room's welcome message, placed before the room's first message
	public static void insertWelcomeMessage(ChatRoomData room, ChatDB db, String text) {
		try {
			if (db.getChatUserById("room_welcomeMessage") == null) {
				ChatUser welcomeUser = new ChatUser();
				welcomeUser.id = "room_welcomeMessage";
				db.insertChatUserIfNotExistOrChangeName(welcomeUser);
			}
			ChatEntry entry = new ChatEntry();
			// ChatEntry's fields are the message columns (ChatDB.entryValues); a system text is stored
			// as already decrypted.
			entry.id = "welcomeMessage_" + room.roomId;
			entry.type = "TEXT";
			entry.content = text;
			entry.sent = "yes";
			entry.hotelId = room.title;
			entry.roomId = room.roomId;
			entry.senderId = "room_welcomeMessage";
			entry.decrypted = "true";
			entry.removed = "false";
			Long date = System.currentTimeMillis();
			long minDate = db.getMinDateInMessagesByRoomId(room.roomId);
			if (minDate > 0)
				date = minDate - 300000L;
			entry.dateCreated = date;
			entry.dateReceived = date;
			entry.dateReceivedLocal = date;
			db.insertMessage(entry, false);
		} catch (Exception e) {
			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HotelInfoDocWrapper doc = AppData.getInstance().getHotelDAO();
		container = AppData.getInstance().getContainer();
		
		if ((doc==null) || (container==null)) {
			finish();
			return;
		}
		
		// We should have partner id in params
		String n_id = null;
		Bundle extras = getIntent().getExtras();
		if (extras!=null)
			n_id=extras.getString("nodeId", null);
		if (n_id==null) {
			finish();
			return;
		}
		
		partnerNode=AppData.getInstance().getPartnerNodeById(n_id);
		if (partnerNode==null) {
			finish();
			return;
		}

		// Let's see if we got paywall
		int payType=0;
		boolean discrepancy = false;
		boolean purchaseLock = false;
		if (doc.isPay()) {
			List<String> nodesIds=doc.getNodeProductIds();
			payType=doc.getPayType();
			boolean nodeRestricted = (nodesIds!=null) && (nodesIds.contains(n_id));
			boolean hasProduct = (partnerNode.getProductId()!=null) && (!partnerNode.getProductId().isEmpty());
			if ((nodeRestricted && !hasProduct) || ((!nodeRestricted) && hasProduct))
				discrepancy = true;
			else
				purchaseLock = nodeRestricted;
		}
		if (discrepancy)
			errorMessage = "Discrepancy found in partner settings";
		if (purchaseLock && (errorMessage==null) && (payType!=1) && (payType!=2)) {
			errorMessage = "Sorry, you have to pay for the content, but payment type was not defined";
		}
		if (purchaseLock && (errorMessage==null) && (!AGApplication.billingAvailable)) {
			errorMessage = "Sorry, you have to pay for the content, but Google billing library not found";
		}
		
		if ((errorMessage==null) && (payType==2) && purchaseLock) {
			// Per-object payment
			HashMap<String,String>boughtMap=null;
			synchronized (BillingLocks.lock) {
				boughtMap = PreferenceStore.instance.getStringMap("boughtNodesMap");
			}
			String stored = boughtMap.get(n_id);
			if (stored==null) {
				Intent intent = new Intent(this, BuyNode2Activity.class);
				Bundle bb=new Bundle();
				bb.putString("nodeId", n_id);
				intent.putExtras(bb);
				startActivity(intent);
				finish();
				return;
			} else if (stored.equals("2"))
				errorMessage = this.getString(R.string.billCheckFromFuture);
			else if (stored.startsWith("1") && (!stored.contains("sentToMgcServer")) && (!stored.contains("refund"))) {
				String subs[] = stored.split("@@@");
				if (subs.length!=3)
					errorMessage=this.getResources().getString(R.string.unexpected_exception);
				else {
					errorMessage = this.getString(R.string.mgc_content_purchase_text2);
					if (AppState.isNetworkAvailable()) {
						errorMessage += ". "+this.getString(R.string.mgc_content_purchase_text3);
						(new ClickListener(n_id,stored,subs)).start();
					} else {
						errorMessage += ". "+this.getString(R.string.mgc_content_no_internet);
						showToast(this.getResources().getString(R.string.codes_upload_no_internet));
					}
				}
			} else if (stored.endsWith("refund"))
				errorMessage = "Sorry, content cannot be displayed due to refund. Please check your internet connection and restart application.";
			else {
				// Check for availability key
				HashMap<String, String> keysMap = PreferenceStore.instance.getStringMap("nodesKeys");
				String key = keysMap.get(n_id);
				if (key==null) {
					errorMessage = this.getString(R.string.mgc_content_purchase_text2);
					if (AppState.isNetworkAvailable()) {
						errorMessage += ". "+this.getString(R.string.mgc_content_purchase_text3);
						(new SiteLogRequestThread(n_id, 1)).start();
					} else {
						errorMessage += ". "+this.getString(R.string.mgc_content_no_internet);
						showToast(this.getResources().getString(R.string.codes_upload_no_internet));
					}
				} else
					this.nodeKey=key;
			}
		}
		
		if ((errorMessage==null) && (payType==1) && purchaseLock) {
			// Subscription
			HashMap<String, String> subsKeys = null; 
			synchronized(BillingLocks.lock) {
				subsKeys = PreferenceStore.instance.getStringMap("boughtSubscriptionsMap");
			}
			if (subsKeys.isEmpty()) {
				Intent intent = new Intent(this, SubsPayWall2Activity.class);
				startActivity(intent);
				finish();
				return;
			} else {
				String key = subsKeys.values().iterator().next();
				if (key.contains("revokeSubscription")) {
					errorMessage = this.getString(R.string.subscribeRevoked);
					if (AppState.isNetworkAvailable()) {
						errorMessage += " "+this.getString(R.string.mgc_content_purchase_text3);
						(new NotificationLauncher(subsKeys, 2)).start();
					}
					else {
						errorMessage += " "+this.getString(R.string.mgc_content_no_internet);
						this.showToast(this.getResources().getString(R.string.codes_upload_no_internet));						
					}
				} else if (key.equals("2"))
					errorMessage = this.getString(R.string.billCheckFromFuture);
				else if (key.startsWith("1") && (!key.contains("sentToMgcServer"))) {
					errorMessage = this.getString(R.string.mgc_content_purchase_text2);
					if (AppState.isNetworkAvailable()) {
						errorMessage += ". "+this.getString(R.string.mgc_content_purchase_text3);
						(new SubscriptionThread(3)).start();
					} else {
						errorMessage += ". "+this.getString(R.string.mgc_content_no_internet);
						showToast(this.getResources().getString(R.string.codes_upload_no_internet));
					}
				} else {
					// Otherwise use the stored subscription key
					String oneKey = PreferenceStore.instance.getString2("subscriptionKeys");
					if (oneKey==null) {
						errorMessage = this.getString(R.string.mgc_content_purchase_text2);
						if (AppState.isNetworkAvailable()) {
							errorMessage += ". "+this.getString(R.string.mgc_content_purchase_text3);
							(new SubscriptionThread(4)).start();
						} else  {
							errorMessage += ". "+this.getString(R.string.mgc_content_no_internet);
							showToast(this.getResources().getString(R.string.codes_upload_no_internet));
						}
					} else
						this.nodeKey=oneKey;
				}
			}
		}
		
		if ((errorMessage==null) && purchaseLock && (nodeKey==null)) {
			errorMessage = this.getString(R.string.mgc_content_purchase_text1);
			needsPurchase = true;
		}

		setContentView(R.layout.acivity_html_node_from_custom);
		
		showFooterPanel = true;
		webContainer=findViewById(R.id.webContainer);
		titleView2 = findViewById(R.id.title_view2);
		imageView = findViewById(R.id.borderImage2);
		errorText = findViewById(R.id.errorText);
		noticeView = findViewById(R.id.noticeView);
		containerLayout = findViewById(R.id.container_layout2);
		
		roomIdSet = new HashSet<String>();
		
		// Display error message if any
		if (errorMessage!=null) {
			findViewById(R.id.error_panel).setVisibility(View.VISIBLE);
		}
		
		servicesEnabled = false;
		if (errorMessage==null) {
			bindCustomTabs();
			firstRun = true;
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (partnerNode!=null)
			PreferenceStore.instance.setLastPageId("node:"+partnerNode.getId());
		unbindCustomTabs();
	}
	
	@Override
    public final void onStart() {
        super.onStart();
        
        containerLayout.setVisibility(View.GONE);
        containerLayout.invalidate();
        
        stopped = false;
        
        container = AppData.getInstance().getContainer();
        partnerNode = AppData.getInstance().getPartnerNodeById(partnerNode.getId());
        
        if (errorMessage!=null) {
        	// Display node's image and error label
        	String title = partnerNode.getName();
			updateToolbarTitle(title);
			titleView2.setText(title);
			errorText.setText(errorMessage);
			if (needsPurchase)
	        	noticeView.setVisibility(View.GONE);
        	
        	if ((container!=null) && ((AppData.getInstance().checkNodeImage(partnerNode)) ||(AppData.getInstance().checkNodeMainImage(partnerNode)))) {
	        	// Display node's image
	        	try {
	        		String url = null;
	        		String fileName=null;
	        		if (partnerNode.getMainImages()!=null) {
	        			fileName=partnerNode.getMainImages()[2];
	        		} else {
	        			fileName = partnerNode.getImages().get(0)[2];
	        		}
	        		if ((container.hotelMediaUrls!=null) && (container.hotelMediaUrls.containsKey(fileName)))
	        			url = container.hotelMediaUrls.get(fileName)+fileName;
	            	if (url!=null) {
	            		// Use the downloaded image once the hotel is fully loaded
	                	String hotId = PreferenceStore.instance.getHotelId();
	                	HashMap<String,String> loadState=null;
	                	if (hotId!=null)
	                		loadState = PreferenceStore.instance.getStringMap("hotelsLoad");
	                	if ((hotId!=null) && (loadState.get(hotId)!=null) && loadState.get(hotId).equals("100")) {
	                		Drawable placeHolder = getResources().getDrawable(R.drawable.internet_problem2, null);
	                		Drawable drawable = AppData.getInstance().getImageByName(url, imageView, this, placeHolder, false);
		            		if (drawable!=null) {
		            			imageView.setImageDrawable(drawable);
		            		}
	            		} else if (AppState.isNetworkAvailable()) {
	            			Glide.with(this)
	            					.load("https://content-server.example/pub".concat(url)).centerCrop().placeholder(R.drawable.custom_node_image_placeholder).into(imageView);
	            		}
	            	}
	        	} catch (Exception ee) {
	    			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", ee);
	    		} 
        	}
        } else {
        	loadContent();
        	
        	try {
	        	// Listen for container updates; the root page uses its own receiver type
				if ((partnerNode!=null) && (PreferenceStore.instance.getHotelId()!=null) && (PreferenceStore.instance.hasHotelId()) && (AppData.getInstance().getHotelDAO()!=null) && (container!=null) && (AppData.getInstance().getWasContainerUpdated())) {
					String rootId = AppData.getInstance().getHotelDAO().getRootPageCustomNodeId();
					if ((rootId==null) || (!rootId.equals(partnerNode.getId()))) {
						if (appDataReceiver==null)
        					appDataReceiver = new NodeRefreshReceiver(this, 1);
					} else {
						if (appDataReceiver==null)
        					appDataReceiver = new NodeRefreshReceiver(this, 0);
					}
            		LocalBroadcastManager.getInstance(AGApplication.instance).registerReceiver(appDataReceiver, new IntentFilter("APP_DATA_CONTAINER"));
            		receiverRegistered=true;
	            }
	        } catch (Exception ee) {
	        	FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", ee);
	        	appDataReceiver=null;
	        	receiverRegistered=false;
	        } 
        }
	}
	
	@Override
    public final void onStop() {
	    super.onStop();

	    stopped = true;
	    if ((receiverRegistered) && (appDataReceiver!=null)) {
    		LocalBroadcastManager.getInstance(AGApplication.instance).unregisterReceiver(appDataReceiver);
    		receiverRegistered=false;
        }
	    
        if ((PreferenceStore.instance.getHotelId()!=null) && (visitStartTime>0) && visitStarted) {
        	long visitDuration = System.currentTimeMillis() - visitStartTime;
        	if (visitDuration < 1000) visitDuration = 1000;
        	PushHistoryDB.getInstance().insertSingleCaseOfVisit(partnerNode.getId(), partnerNode.getType(), (int)(visitDuration / 1000l));
        	visitStarted = false;
        	visitStartTime = 0;
        }
    }
	
	// Builds the WebView and loads the node's HTML
    public final synchronized void loadContent() {
    	try {
    		// Enter as visiting current node
        	if ((PreferenceStore.instance.getHotelId()!=null) && (!visitStarted) && (visitStartTime==0)) {
        		visitStarted = true;
        		visitStartTime = System.currentTimeMillis();
        	}
        	
        	updateToolbarTitle(partnerNode.getName());

        	// Base path of downloaded files
			String dataFilePath = "file:///data/data/" + AGApplication.instance.getPackageName() + File.separator + "files/";
			String description =(partnerNode.getDescription()==null)?"":partnerNode.getDescription();
			if (nodeKey!=null) {
				try {
					String parts[] = nodeKey.split("@@@");
					byte publicKey[] = Base64.decode(parts[0], Base64.NO_WRAP);
					byte privateKey[] = Base64.decode(parts[1], Base64.NO_WRAP);
					byte cipher[] = Base64.decode(description, Base64.NO_WRAP);
					// A sealed box adds 48 bytes to the message
					byte decrypted[] = new byte[cipher.length - 48];
					Assert.assertTrue(AGApplication.lazySodium.cryptoBoxSealOpen(decrypted, cipher, cipher.length, publicKey, privateKey));
					description=new String(decrypted,StandardCharsets.UTF_8);
				} catch (Exception eee) {
					FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", eee);
				}
			}
            String content = description;
            content = AGActionBarActivity.fixFontUrls(content);
            roomBadgeCounts.clear();
			// Offline: point hotel resources to the downloaded files
            if (!AppState.isNetworkAvailable()) {
				try {
					File folder = new File(AppState.getStoragePath());
					if (folder.exists()) {
						File[] storageContents = folder.listFiles();
						for (File storageFile : Objects.requireNonNull(storageContents)) {
							if ((storageFile.toString().contains("hotel_")) && (storageFile.isDirectory()) && (storageFile.toString().contains(PreferenceStore.instance.getHotelId()))) {
								content = rewriteHotelMediaUrls(content, dataFilePath);
								content = rewriteHotelTemplateResources(content, dataFilePath);
								break;
							}
						}
					}
				} catch(Exception e) {
					FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
				}
			}
			
			// Create WebView as new
			webView = new WebView(this);
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Setup WebView
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
			
			if (!AppState.isNetworkAvailable())
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // Offline: prefer cached resources

			webView.setWebViewClient(new WebActivityHost(this));
			webView.setWebChromeClient(new WebChromeClient());
			
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
			
			webView.addJavascriptInterface(new WebSpinnerInterface(this,this), "JSInterface");
			
			// Pinch zoom without on-screen controls
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setBuiltInZoomControls(true);
	        webView.getSettings().setSupportZoom(true);
	        
	        webContainer.removeAllViews();
	        webContainer.addView(this.webView);
	        
        	// Now use WebView
        	String updatedContent = null;
        	
        	if (partnerNode.isHasChatRooms()) {
        		updatedContent=updateRoomBadges(content);
        		if (updatedContent==null)
        			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				else
					webView.loadDataWithBaseURL(null, updatedContent, "text/html", "utf-8", null);
        	} else {
        		String contentFiltered = applyProfileVisibility(content);
        		webView.loadDataWithBaseURL(null, contentFiltered, "text/html", "utf-8", null);
        	}

        	// Reset session token
			sessionToken = AppData.getInstance().getRandomString();
			// Refresh unread counters after 10 seconds
        	if ((partnerNode.isHasChatRooms()) && (updatedContent!=null)) {
        		String updated = sessionToken;
        		Handler h = new Handler(Looper.getMainLooper());
    			h.postDelayed(new WebLoadTask(this,updatedContent, updated, 0),10000);
        	}
        } catch (Exception ee2) {
			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", ee2);
		} 
    }
    
    // Updates unread badges in the loaded page and reschedules itself every 10 seconds while the token is current
    public final synchronized void updateRoomNotifications(String htmlContent, String updatedToken) {
        if (stopped)
        	return;
		if (!updatedToken.equals(sessionToken))
			return;
        
		try {
			Document doc = Jsoup.parse(htmlContent);
			if (chatDb==null)
				chatDb = ChatDB.getInstance();
			// These should be numbers and the list of room ids
			Elements elements = doc.select("div.room_notify");
			for (Element el : elements) {
				// All attributes should be set
				if ((el.attribute("data-room-ids")==null))
					continue;
				String data = el.attribute("data-room-ids").getValue().trim();
				if (data.isEmpty())
					continue;
				String[] roomIds = data.split(",");
				int totalMessages = 0;
				for (String roomId : roomIds) {
					ChatRoomData iRoom =chatDb.getChatRoomById(roomId);
					if (iRoom != null) {
						try {
							if (iRoom.likeCount==5) {
								// Template room: count the room created from it
								ChatRoomData templateRoom = chatDb.getChatRoomByTemplate(roomId);
								if (templateRoom!=null)
									totalMessages+=chatDb.getUnreadMessagesInRoom(templateRoom.roomId);
							} else
								totalMessages+=chatDb.getUnreadMessagesInRoom(roomId);
						} catch (Exception eeee) {
	        				FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", eeee);
	        			}
					}
				}
				if (totalMessages>0) {
					Integer existing = roomBadgeCounts.get(data);
					if ((existing!=null) && (totalMessages<=existing))
						continue;
					webView.evaluateJavascript("javascript:document.getElementById('"+data+"').innerHTML='"+totalMessages+"';", null);
					webView.evaluateJavascript("javascript:document.getElementById('"+data+"').classList.remove('hidden');", null);
					roomBadgeCounts.put(data, totalMessages);
				}
			}

			Handler h = new Handler(Looper.getMainLooper());
			h.postDelayed(new WebLoadTask(this, htmlContent, updatedToken, 1),10000);
		} catch (Exception eee) {
			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", eee);
		}
	}
    
    // Shows or hides user-profile-based blocks by the user's selected answers
    public static String applyProfileVisibility(String htmlContent) {
    	String result = htmlContent;
    	try {
			// Get all user answer ids
			List<String> userProfile=new ArrayList<>();
			List<Question> profileQuestions=AppData.getInstance().getHotelDAO().getUserProfileQuestions();
			if (profileQuestions!=null) {
				for (Question profileQuestion : profileQuestions) {
					Question original = QuestionsHelper.getQuestions("localQuestionsInfo").get(profileQuestion.getId());
					if ((original!=null) && (original.getSelectedAnswerIds()!=null) && (!original.getSelectedAnswerIds().isEmpty())) {
						userProfile.addAll(original.getSelectedAnswerIds());
					}
				}
			}
			boolean modified = false;
			// Apply to Html using JSoup
			Document doc = Jsoup.parse(htmlContent);
			Elements elements = doc.select("div.user-profile-based");
			for (Element el: elements) {
				// Find elements with classes and ensure all attributes are present
				if ((el.attribute("data-answer-ids")==null) || (el.attribute("data-answer-required")==null))
					continue;
				String answerIds = el.attribute("data-answer-ids").getValue().trim();
				String required = el.attribute("data-answer-required").getValue().trim();
				if (userProfile.isEmpty()) {
					if (required.equals("false")) {
						el.removeClass("hidden");
					} else {
						el.addClass("hidden");
					}
					modified = true;
				} else {
					// Compare lists and change classes for the node
					if (answerIds.isEmpty()) {
						el.addClass("hidden");
					} else {
						String[] ids = answerIds.split(",");
						boolean found = false;
						for (String oneId : ids) {
							if (userProfile.contains(oneId)) {
								found = true;
								break;
							}
						}
						if (found)
							el.removeClass("hidden");
						else
							el.addClass("hidden");
					}
					modified = true;
				}
			}
			if (modified) {
				result=doc.outerHtml();
			}
		} catch (Exception eee) {
			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", eee);
		}
    	return(result);
	}
	
	// ROOM ID FOR UNREAD MESSAGES MARKUP: <div class='room_notify hidden' data-room-ids='$ROOM_ID'></div>
    public final String updateRoomBadges(String htmlContent) {
		String result = null;
		try {
			Document doc = Jsoup.parse(htmlContent);
			if (chatDb==null)
				chatDb = ChatDB.getInstance();
			// These should be numbers and the list of room ids
			Elements elements = doc.select("div.room_notify");
			for (Element el : elements) {
				// All attributes should be set
				if ((el.attribute("data-room-ids")==null))
					continue;
				String data = el.attribute("data-room-ids").getValue().trim();
				if (data.isEmpty())
					continue;
				el.id(data);
				String[] roomIds = data.split(",");
				int totalMessages = 0;
				for (String roomId : roomIds) {
					ChatRoomData iRoom =chatDb.getChatRoomById(roomId);
					if (iRoom != null) {
						try {
							if (iRoom.likeCount==5) {
								// Template room: count the room created from it
								ChatRoomData templateRoom = chatDb.getChatRoomByTemplate(roomId);
								if (templateRoom!=null)
									totalMessages+=chatDb.getUnreadMessagesInRoom(templateRoom.roomId);
							} else
								totalMessages+=chatDb.getUnreadMessagesInRoom(roomId);
						} catch (Exception eeee) {
	        				FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", eeee);
	        			}
					}
				}
				if (totalMessages>0) {
					el.html(totalMessages+"");
					el.removeClass("hidden");
					roomBadgeCounts.put(data,totalMessages);
				}
			}
			result = doc.outerHtml();
		} catch (Exception e1) {
			FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e1);
		} 
		return(result);
	}
    
    // Rewrite URLs for hotel loaded images
	public final String rewriteHotelMediaUrls(String response, String dataFilePath) {
		String result = response;
		if (container == null)
			return (response);
		
		String prefix = "https://content-server.example/pub/node/1/";
		Pattern p1 = Pattern.compile("(?=(" + prefix + "))");
		Matcher matcher = p1.matcher(response);
		ArrayList<Integer> urlPositions = new ArrayList<>();
		while (matcher.find()) {
			urlPositions.add(matcher.start());
		}
		int lastPos = -1;
		for (Integer urlStartPos : urlPositions) {
			lastPos += 1;

			try {
				int posName = -1;
				String extension = null;
				if (lastPos < urlPositions.size() - 1) {
					// Images
					posName = response.indexOf(".jpg", urlStartPos);
					if (posName < urlPositions.get(lastPos+1)) {
						extension = ".jpg";
					} else {
						posName = response.indexOf(".png", urlStartPos);
						if (posName < urlPositions.get(lastPos+1)) {
							extension = ".png";
						} else {
							posName = response.indexOf(".mp4", urlStartPos);
							if (posName < urlPositions.get(lastPos+1)) {
								extension = ".mp4";
							}
						}
					}
				} else {
					// Images
					posName = response.indexOf(".jpg", urlStartPos);
					if (posName > -1) {
						extension = ".jpg";
					} else {
						posName = response.indexOf(".png", urlStartPos);
						if (posName > -1) {
							extension = ".png";
						} else {
							posName = response.indexOf(".mp4", urlStartPos);
							if (posName > -1) {
								extension = ".mp4";
							}
						}
					}
				}
				if ((extension == null) || (posName <= -1)) {
					continue;
				}

				String newUrl = response.substring(urlStartPos, posName + 4);

				String fName = newUrl.substring(newUrl.lastIndexOf("/") + 1);
				String url = null;
				if ((container.hotelMediaUrls != null) && (container.hotelMediaUrls.containsKey(fName)))
					url = "hotel_" + PreferenceStore.instance.getHotelId();
				else if ((container.hotelLangMediaUrls != null) && (container.hotelLangMediaUrls.containsKey(fName)))
					url = "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getHotelLanguage();
				if (url != null) {
					String newUrlWithPath = newUrl.replace(newUrl, dataFilePath+url+"/" + fName);
					result = result.replace(newUrl, newUrlWithPath);
				}
			} catch (Exception exx) {
				// Skip URLs that cannot be parsed
			}
		}

		return result;
	}
    
    // Rewrite URLs for hotel loaded style resources
 	public final String rewriteHotelTemplateResources(String response, String dataFilePath) {
 		String result = response;
 		if (container == null)
 			return (response);
 		
 		String prefix = "https://content-server.example/pub/custom/templates/res/";
 		Pattern p1 = Pattern.compile("(?=(" + prefix + "))");
 		Matcher matcher = p1.matcher(response);
 		ArrayList<Integer> urlPositions = new ArrayList<>();
 		while (matcher.find()) {
 			urlPositions.add(matcher.start());
 		}
 		int lastPos = -1;
 		for (Integer urlStartPos : urlPositions) {
 			lastPos += 1;

 			try {
 				int posName = -1;
 				String extension = null;
 				if (lastPos < urlPositions.size() - 1) {
 					// JS
 					posName = response.indexOf(".js", urlStartPos);
 					if (posName < urlPositions.get(lastPos+1)) {
 						extension = ".js";
 					} else {
 						posName = response.indexOf(".css", urlStartPos);
 						if (posName < urlPositions.get(lastPos+1)) {
 							extension = ".css";
 						}
 					}
 				} else {
 					// JS
 					posName = response.indexOf(".js", urlStartPos);
 					if (posName > -1) {
 						extension = ".js";
 					} else {
 						posName = response.indexOf(".css", urlStartPos);
 						if (posName > -1) {
 							extension = ".css";
 						}
 					}
 				}
 				if ((extension == null) || (posName <= -1)) {
 					continue;
 				}

 				String newUrl = response.substring(urlStartPos, posName + 4);
 				// ".js" is one character shorter
 				if (extension.equals(".js")) {
 					newUrl = response.substring(urlStartPos, posName+3);
 				}

 				String fName = newUrl.substring(newUrl.lastIndexOf("/") + 1);
 				String url = null;
 				if ((container.hotelMediaUrls != null) && (container.hotelMediaUrls.containsKey(fName)))
 					url = "hotel_" + PreferenceStore.instance.getHotelId();
 				else if ((container.hotelLangMediaUrls != null) && (container.hotelLangMediaUrls.containsKey(fName)))
 					url = "hotel_" + PreferenceStore.instance.getHotelId() + "_" + PreferenceStore.instance.getHotelLanguage();
 				if (url != null) {
 					String newUrlWithPath = newUrl.replace(newUrl, dataFilePath+url+"/" + fName);
 					result = result.replace(newUrl, newUrlWithPath);
 				}
 			} catch (Exception exx) {
 				// Skip URLs that cannot be parsed
 			}
 		}

 		return result;
 	}

}
