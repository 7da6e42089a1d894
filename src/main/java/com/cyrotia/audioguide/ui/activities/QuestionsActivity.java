/*
 * Shows a list of profile questions, either the general set or the set attached to a node named by
 * the "nodeIdWithQuestions" extra, and restores previously stored answers into them. The screen
 * takes its colors from the hotel document's "communicationtool" parameters. On answer it stores
 * the answers locally and then sends them to the server when a network is available. The node
 * field is shared state: it chooses which questions load, which storage key and helper calls are
 * used, and what the toolbar title says. The same list object given to QuestionsAdapter is the one
 * that saveAnswers later writes. onCreate also adds or reattaches the side services fragment
 * tagged "777".
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hotels.adapters.QuestionsAdapter;
import app.monitor.AppState;
import util.StringUtils;
import crashlog.FileLogger;

import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.json.HotelInfoDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QuestionsActivity extends AGActionBarActivity implements IconProvider {
    /**
     * Default background color. onCreate replaces it when the hotel document supplies one, and it
     * is reused as the card text color and passed to the adapter.
     */
    public String backgroundColor = "#304438";
    public CardView firstCard;
    /**
     * Default card background color; onCreate replaces it from the hotel document's iconColor.
     */
    public String iconColor = "#BB9749";
    /**
     * Set to this in onCreate and passed to the QuestionsHelper send calls together with the three
     * cards.
     */
    public QuestionsActivity currentActivity;
    public CardView secondCard;
    public List questions = new ArrayList();
    /**
     * Null means the general profile questions. When set, answers are stored and sent per node id,
     * and the node is marked as answered.
     */
    public Node node = null;
    public CardView thirdCard = null;

    /**
     * Matches each question to its saved copy by id and copies the selection only when the saved
     * copy has a non-empty selection. An empty saved selection therefore leaves the current one
     * alone. For example, a saved copy of "q1" with [a, b] is applied, while one with [] is
     * ignored. A null list does nothing. The map is read once per question, so it must be present
     * whenever the list has entries.
     */
    public static void applySavedAnswers(List list, Map map) {
        if (list != null) {
            for (Question question : (List<Question>) list) {
                Question question2 = (Question) map.get(question.getId());
                if (question2 != null && question2.getSelectedAnswerIds() != null && !question2.getSelectedAnswerIds().isEmpty()) {
                    question.setSelectedAnswerIds(question2.getSelectedAnswerIds());
                }
            }
        }
    }

    /**
     * Without a node, each question goes through addQuestion. With a node, each one is stored with
     * the node id and the node is then marked with "passed_with_ok:" plus the current epoch
     * milliseconds. An empty list with a node still writes that marker, while a null list writes
     * nothing.
     */
    public final void saveAnswers(List list) {
        if (list != null) {
            int i = 0;
            if (this.node == null) {
                while (i < list.size()) {
                    QuestionsHelper.addQuestion((Question) list.get(i));
                    i++;
                }
                return;
            }
            while (i < list.size()) {
                QuestionsHelper.addQuestionForNode((Question) list.get(i), this.node.getId());
                i++;
            }
            QuestionsHelper.addToAnsweredTable(this.node.getId(), "passed_with_ok:" + System.currentTimeMillis());
        }
    }

    /**
     * Answers are saved locally before the network check, so they survive when sending is
     * impossible. Without a network only the toast is shown. The node decides whether the general
     * or the per-node send call is used.
     */
    public void answer(View view) {
        if (this.node == null) {
            saveAnswers(this.questions);
            if (AppState.isNetworkAvailable()) {
                QuestionsHelper.sendQuestionsToServer(this.firstCard, this.secondCard, this.thirdCard, this.currentActivity);
                return;
            }
            AGActionBarActivity.showToast(getResources().getString(R.string.no_network_toast));
        } else {
            saveAnswers(this.questions);
            if (AppState.isNetworkAvailable()) {
                QuestionsHelper.sendNodeQuestionsToServer(this.node.getId(), this.firstCard, this.secondCard, this.thirdCard, this.currentActivity);
                return;
            }
            AGActionBarActivity.showToast(getResources().getString(R.string.no_network_toast));
        }
    }

    /**
     * Supplies no icon for IconProvider.
     */
    @Override
    public final Drawable getIcon() {
        return null;
    }

    /**
     * Goes through the back dispatcher, so the callback registered at the end of onCreate handles
     * it. skip does the same.
     */
    public void close(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        wasLoaded = false;
        setContentView(R.layout.activity_questions);
        // Stored in a static field of AGActionBarActivity, so the value is shared with other
        // screens.
        AGActionBarActivity.displayMetrics = getResources().getDisplayMetrics();
        this.currentActivity = this;
        this.firstCard = findViewById(R.id.questions_send_card);
        TextView textView = (TextView) findViewById(R.id.questions_send_text);
        this.secondCard = findViewById(R.id.questions_skip_card);
        TextView textView2 = (TextView) findViewById(R.id.questions_skip_text);
        this.thirdCard = findViewById(R.id.questions_close_card);
        TextView textView3 = (TextView) findViewById(R.id.questions_close_text);
        // Send and skip cards start visible, and the close card starts hidden. Each card is
        // null-checked because the layout may lack it.
        CardView cardView = this.firstCard;
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        }
        CardView cardView2 = this.secondCard;
        if (cardView2 != null) {
            cardView2.setVisibility(View.VISIBLE);
        }
        CardView cardView3 = this.thirdCard;
        if (cardView3 != null) {
            cardView3.setVisibility(View.GONE);
        }
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.questions_root);
        // The default is applied first, so the screen has a background even when the hotel
        // document is missing or parsing below throws.
        relativeLayout.setBackgroundColor(Color.parseColor(this.backgroundColor));
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            HotelInfoDoc hotelInfoDoc = container.hotelInfoDoc;
            // The parameter is expected as a Gson LinkedTreeMap. A failed cast or an invalid color
            // string makes Color.parseColor or the cast throw. The catch logs it and keeps
            // whatever was already applied, so the background may change while the cards keep
            // layout colors.
            if (hotelInfoDoc != null && hotelInfoDoc.params != null && hotelInfoDoc.params.get("communicationtool") != null) {
                try {
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) container.hotelInfoDoc.params.get("communicationtool");
                    if (linkedTreeMap != null) {
                        if (linkedTreeMap.get("backgroundColor") != null) {
                            String backgroundColor = (String) linkedTreeMap.get("backgroundColor");
                            if (backgroundColor != null) {
                                relativeLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                                // Kept in the field so the scroll view, the card text and the
                                // adapter all use the same override.
                                this.backgroundColor = backgroundColor;
                            }
                        }
                        if (linkedTreeMap.get("iconColor") != null) {
                            String iconColor = (String) linkedTreeMap.get("iconColor");
                            if (iconColor != null) {
                                this.iconColor = iconColor;
                            }
                        }
                        // Cards are drawn in inverted colors: icon color as the card background
                        // and background color as the text color.
                        if (this.firstCard != null && textView != null) {
                            this.firstCard.setCardBackgroundColor(Color.parseColor(this.iconColor));
                            textView.setTextColor(Color.parseColor(this.backgroundColor));
                        }
                        if (this.secondCard != null && textView2 != null) {
                            this.secondCard.setCardBackgroundColor(Color.parseColor(this.iconColor));
                            textView2.setTextColor(Color.parseColor(this.backgroundColor));
                        }
                        if (this.thirdCard != null && textView3 != null) {
                            this.thirdCard.setCardBackgroundColor(Color.parseColor(this.iconColor));
                            textView3.setTextColor(Color.parseColor(this.backgroundColor));
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("QuestionsActivity", "Exception!!!", e);
                }
            }
        }
        ((NestedScrollView) findViewById(R.id.questions_scroll)).setBackgroundColor(Color.parseColor(this.backgroundColor));
        Bundle extras = getIntent().getExtras();
        String nodeId = extras != null ? extras.getString("nodeIdWithQuestions", null) : null;
        if (nodeId == null) {
            this.questions = AppData.getInstance().getHotelDAO().getUserProfileQuestions();
            // General mode reads saved answers stored under the fixed key "localQuestionsInfo".
            applySavedAnswers(this.questions, QuestionsHelper.getQuestions("localQuestionsInfo"));
        } else {
            // Looks the node up in AppData first, then falls back to the first match from the
            // database search.
            Node nodeById = AppData.getInstance().getNodeById(nodeId);
            this.node = nodeById;
            if (nodeById == null) {
                ArrayList fromDbsByIds = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(nodeId));
                if (!fromDbsByIds.isEmpty()) {
                    this.node = (Node) fromDbsByIds.get(0);
                }
            }
            Node node = this.node;
            if (node != null) {
                this.questions = node.getUserProfile();
                // Per-node answers use a key built from the node id, for example node "42" reads
                // "localQuestionsInfoForNode_42".
                applySavedAnswers(this.questions, QuestionsHelper.getQuestions("localQuestionsInfoForNode_" + this.node.getId()));
            } else {
                // An unknown node leaves node null, so answer later takes the general path with
                // this empty list.
                this.questions = new ArrayList();
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.questions_list);
        // One column. Nested scrolling is disabled so the surrounding NestedScrollView does the
        // scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new QuestionsAdapter(this, this.questions, this.backgroundColor));
        String title = getResources().getString(R.string.questions_title);
        Node node2 = this.node;
        if (node2 != null) {
            // A node replaces the resource title with its own name. A null name ends up as "" when
            // the title is set below.
            title = node2.getName();
        }
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, so it is found by tag "777" and relinked to this activity.
        if (bundle == null) {
            File file = new File(StringUtils.concat(new StringBuilder().append(AppState.getStoragePath()), File.separator, "servicesCache.json"));
            // The services list is shown when a non-empty servicesCache.json exists in storage or
            // a network is available. Otherwise the services are marked disabled.
            if ((file.exists() && file.length() != 0) || AppState.isNetworkAvailable()) {
                CommonServicesListFragment commonServicesListFragment = new CommonServicesListFragment();
                this.sideFragment = commonServicesListFragment;
                commonServicesListFragment.parentActivity = this;
                commonServicesListFragment.cacheFile = file;
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.add(R.id.start_page_side_container, this.sideFragment, "777");
                transaction.commit();
            } else {
                this.servicesEnabled = false;
            }
        } else {
            try {
                CommonServicesListFragment commonServicesListFragment2 = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                this.sideFragment = commonServicesListFragment2;
                // When no fragment has that tag, this throws and the empty catch swallows it,
                // leaving sideFragment null.
                Objects.requireNonNull(commonServicesListFragment2);
                commonServicesListFragment2.parentActivity = this;
            } catch (Exception unused) {
            }
        }
        updateToolbarTitle(title != null ? title : "");
        // Registered with this activity as lifecycle owner, so the callback is dropped when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new androidx.fragment.app.FinishOnBackCallback(this, 4));
    }

    public void showOnMap(View view) {
    }

    public void skip(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
