/*
 * Tests QuestionsActivity for questions on a node and on the partner, against the stub app server.
 * open loads a free partner, turns n1 into a REQUEST node with question q-9 offering soft and
 * firm, and starts the activity with the node screen's extras. answerFirm taps firm. send taps the
 * send card, waits until the second card is hidden, then reads the partner's stored answers from
 * the server and returns n1's entry. The tests cover one answer, two on a multiselect question, an
 * offline send and the menu's profile questionnaire.
 */
package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import app.hotels.listeners.ItemInfo;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import com.cyrotia.mtg.model.hotel.HotelInfo;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.audioguide.data.AppData;
import org.json.JSONObject;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {
    /**
     * Unsent answers for n1 are kept under the server prefix plus the node id; the local prefix
     * holds the copy kept after sending.
     */
    private static final String PENDING = QuestionsHelper.PREFIX_SERVER_FOR_NODE + "n1";
    /** A hex object id, as partner ids are: it becomes part of the answered table's name. */
    private static final String HOTEL = "5f1e2d3c4b5a69788796a5b4";

    /** A REQUEST node's questionnaire, opened with the extras LinkNavigationActivity.startNodeActivity gives it, "firm" chosen. */
    private static QuestionsActivity answerFirm() {
        QuestionsActivity activity = open(false);
        // Answer views are tagged with their answer ids, so the tag firm finds the view of the
        // Firm answer.
        activity.findViewById(R.id.questions_list).findViewWithTag("firm").performClick();
        return activity;
    }

    /** A REQUEST node whose question offers "soft" and "firm", one of them or (multiselect) several, opened as startNodeActivity opens it. */
    private static QuestionsActivity open(boolean multiselect) {
        ReplacementServer.start();
        // Set before the activity opens: the token-7 login and the partner id HOTEL, under which
        // send later reads the answers back.
        HotelInfoPreferences.storeToken("token-7");
        PreferenceStore.instance.setHotelId(HOTEL);
        // payType 0 gives a free partner, and the returned live node is edited below before the
        // activity reads it.
        Node node = PaidPartner.load(0);
        node.setType("REQUEST");
        Question question = new Question();
        question.setId("q-9");
        question.setText("Pillow");
        question.setMultiselect(multiselect);
        question.setSelectedAnswerIds(new ArrayList<>());
        QuestionAnswer soft = new QuestionAnswer();
        soft.setId("soft");
        soft.setText("Soft");
        QuestionAnswer firm = new QuestionAnswer();
        firm.setId("firm");
        firm.setText("Firm");
        question.setAnswers(Arrays.asList(soft, firm));
        node.setUserProfile(Collections.singletonList(question));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionsActivity.class)
                .putExtra("nodeId", "n1").putExtra("nodeIdWithQuestions", "n1");
        return Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
    }

    /** Sends the answers and waits for the screen to offer only "close"; the node's answers as the server holds them. */
    private static JSONObject send(QuestionsActivity activity) throws Exception {
        activity.findViewById(R.id.questions_send_card).performClick();
        // The second card stays visible until sending is done. Each pass idles the main looper,
        // for at most 400 passes of 50 ms.
        for (int i = 0; i < 400 && activity.secondCard.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        JSONArray nodes = new JSONObject(new String(new URL("https://app-server.example/rest/user/nodeAnswers/" + HOTEL)
                .openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("nodeAnswers");
        JSONObject node = null;
        for (int i = 0; i < nodes.length(); i++) {
            // Keeps the last entry whose nodeId is n1, or null when none matches, so a missing
            // send fails at the caller's first JSON access.
            node = "n1".equals(nodes.getJSONObject(i).getString("nodeId")) ? nodes.getJSONObject(i) : node;
        }
        return node;
    }

    @Test
    public void aRequestNodeIsAnsweredAndSent() throws Exception {
        // Taken before answering, so the time in the answered record must be this value or later.
        long start = System.currentTimeMillis();
        QuestionsActivity activity = answerFirm();
        JSONObject node = send(activity);

        // the answer is kept locally, sent, and the screen offers only "close"
        assertTrue(QuestionsHelper.getQuestions(PENDING).isEmpty());
        assertEquals(Collections.singletonList("firm"),
                QuestionsHelper.getQuestions(QuestionsHelper.PREFIX_LOCAL_FOR_NODE + "n1").get("q-9").getSelectedAnswerIds());
        assertEquals(View.GONE, activity.secondCard.getVisibility());
        assertEquals(View.VISIBLE, activity.thirdCard.getVisibility());
        // the node counts as passed for the partner's conditions (the services screen reads this)
        String[] answered = QuestionsHelper.getAnswered().get("n1").split(":");
        // The answered value is a status and a time in milliseconds, joined by a colon.
        assertEquals("passed_with_ok", answered[0]);
        assertTrue(Long.parseLong(answered[1]) >= start);
        // the server holds the node's chosen answer
        assertEquals("[\"firm\"]", node.getJSONArray("nodeAnswers").getJSONObject(0).getJSONArray("selectedAnswerIds").toString());
    }

    @Test
    public void twoAnswersTappedOnAMultiselectQuestionAreSent() throws Exception {
        QuestionsActivity activity = open(true);
        // each answer's row (its inner card) takes the tap
        for (String answer : new String[] {"Soft", "Firm"}) {
            ArrayList<View> found = new ArrayList<>();
            // Each label's first match is used, and the order Soft then Firm is the order expected
            // in selectedAnswerIds.
            activity.findViewById(R.id.questions_list).findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent().getParent()).performClick();
        }
        // Both ids are sent, in the order they were tapped.
        assertEquals("[\"soft\",\"firm\"]", send(activity).getJSONArray("nodeAnswers").getJSONObject(0).getJSONArray("selectedAnswerIds").toString());
    }

    @Test
    public void offlineAnswersStayQueuedAndTheGuestIsTold() {
        QuestionsActivity activity = answerFirm();
        // Networks are cleared after firm was chosen, so the answer is already pending when the
        // send is tried.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        activity.findViewById(R.id.questions_send_card).performClick();

        // Checked straight after the click with no looper idling: the pending copy of q-9 still
        // holds firm.
        assertEquals(Collections.singletonList("firm"), QuestionsHelper.getQuestions(PENDING).get("q-9").getSelectedAnswerIds());
        // The toast shows a custom view, so its text is read from a child of that view found by
        // resource id, not from the toast's own text.
        assertEquals(activity.getString(R.string.no_network_toast),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(2131363734)).getText().toString());
        assertEquals(View.VISIBLE, activity.secondCard.getVisibility());
    }

    @Test
    public void thePartnersProfileQuestionnaireFromTheMenuIsAnsweredAndSent() throws Exception {
        ReplacementServer.start();
        HotelInfoPreferences.storeToken("token-7");
        PreferenceStore.instance.setHotelId("hotel-profile");
        // n1 becomes an INFO node here, and the partner's shareWithNodeId names it.
        PaidPartner.load(0).setType("INFO");
        HotelInfoDoc partner = AppData.getInstance().getContainer().hotelInfoDoc;
        partner.hotelInfo = new HotelInfo();
        partner.shareWithNodeId = "n1";
        Question question = new Question();
        question.setId("q-diet");
        question.setSelectedAnswerIds(new ArrayList<>());
        QuestionAnswer vegan = new QuestionAnswer();
        vegan.setId("vegan");
        question.setAnswers(Collections.singletonList(vegan));
        // The question sits on the partner's hotelInfo profile rather than on a node, with the
        // single answer vegan.
        partner.hotelInfo.setUserProfile(Collections.singletonList(question));
        // The finally block clears AppData's container even when an assertion fails, so the edited
        // partner does not reach later tests.
        try {
            // the partner's menu offers its profile questions, which open the questionnaire without a node
            AGActionBarActivity home = Robolectric.buildActivity(HotelInfoHotelAndCityEnterActivity.class).setup().get();
            home.findViewById(R.id.toolbar_menu_icon).performClick();
            // Walks the menu items until one has rating 25. The loop has no bound, so if no item
            // matches, the index runs past the list's end and the get call throws.
            int item = 0;
            while (((ItemInfo) home.menuPopup.items.get(item)).rating != 25) {
                item++;
            }
            home.menuPopup.gridView.performItemClick(null, item, item);
            // Built from the intent the menu click started, so the questionnaire gets exactly the
            // extras the menu gives it.
            QuestionsActivity activity = Robolectric.buildActivity(QuestionsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            activity.findViewById(R.id.questions_list).findViewWithTag("vegan").performClick();
            activity.findViewById(R.id.questions_send_card).performClick();
            for (int i = 0; i < 400 && activity.secondCard.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // the server keeps the answers as the partner's profile
            HttpURLConnection c = (HttpURLConnection) new URL("https://app-server.example/rest/user/nodeAnswers/hotel-profile").openConnection();
            // Reads the first stored entry, which must be the profile under node id partnerProfile
            // rather than n1.
            JSONObject profile = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nodeAnswers").getJSONObject(0);
            assertEquals("partnerProfile", profile.getString("nodeId"));
            assertEquals("vegan", profile.getJSONArray("nodeAnswers").getJSONObject(0).getJSONArray("selectedAnswerIds").getString(0));
            assertEquals(View.VISIBLE, activity.thirdCard.getVisibility());
        } finally {
            AppData.getInstance().setContainer(null);
        }
    }
}
