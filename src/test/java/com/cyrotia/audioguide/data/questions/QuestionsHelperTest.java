/*
 * Stores a question with two selected answers for a node and sends the node's questions to the
 * replacement server. It polls until the send queue, kept under PREFIX_SERVER_FOR_NODE plus the
 * node id, is empty, then checks that the local copy under PREFIX_LOCAL_FOR_NODE still holds both
 * answers. A token and a hotel id are stored first for the request.
 */
package com.cyrotia.audioguide.data.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.mtg.model.hotel.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.prefs.PreferenceStore;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionsHelperTest {
    // node ids are hex object ids: they become part of table names
    private static final String NODE = "6013cb190c0ab3a3829adf01";

    @Test
    public void nodeAnswersAreStoredAndSent() throws Exception {
        ReplacementServer.start();
        HotelInfoPreferences.storeToken("token-7");
        PreferenceStore.instance.setHotelId("hotel-q");
        Question question = new Question();
        question.setId("q-1");
        question.setSelectedAnswerIds(Arrays.asList("a-2", "a-3"));
        // Adding puts the question both in the queue to send and in the local copy, as the two
        // reads below show.
        QuestionsHelper.addQuestionForNode(question, NODE);

        // The other four arguments are null; the test learns the result only by polling the queue.
        QuestionsHelper.sendNodeQuestionsToServer(NODE, null, null, null, null);
        // the queue of answers to send is emptied once the server took them
        for (int i = 0; i < 400 && !QuestionsHelper.getQuestions(QuestionsHelper.PREFIX_SERVER_FOR_NODE + NODE).isEmpty(); i++) {
            // Up to 400 polls of 50 ms each, with the main looper idled so that work posted there
            // runs.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(QuestionsHelper.getQuestions(QuestionsHelper.PREFIX_SERVER_FOR_NODE + NODE).isEmpty());

        // the user's own copy stays
        Question kept = QuestionsHelper.getQuestions(QuestionsHelper.PREFIX_LOCAL_FOR_NODE + NODE).get("q-1");
        // The list compares equal only in the order a-2, a-3, so the order of the answers is kept.
        assertEquals(Arrays.asList("a-2", "a-3"), kept.getSelectedAnswerIds());
    }
}
