/*
 * Keeps a hotel's questionnaire answers, skip marks and prize marks in a local SQLite database and
 * syncs them with a REST server. Most writes go to two tables in the same database file. A
 * local-prefixed table records the user's state, and a server-prefixed table holds what still has
 * to be uploaded. The send methods post those server tables on a one-shot HandlerThread and clear
 * them once the upload succeeds. loadQuestionnaireFromServer works in the reverse direction: it
 * parses the server's node answers, fills only local tables that have no data yet, and grades each
 * restored node with checkAnswerForCorrectness. Table names are a prefix plus a hotel or node id,
 * and the hotel id is read from PreferenceStore.
 */
package com.cyrotia.audioguide.data.questions;

import app.prefs.PreferenceStore;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crashlog.FileLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QuestionsHelper {

    /**
     * Whole-profile question tables. The server table is what sendQuestionsToServer uploads and
     * then clears.
     */
    public static final String SERVER_QUESTIONS_INFO_TABLE_NAME = "serverQuestionsInfo";
    public static final String LOCAL_QUESTIONS_INFO_TABLE_NAME = "localQuestionsInfo";

    /**
     * Followed by the id passed to addQuestionForNode. loadQuestionnaireFromServer and
     * sendNodeQuestionsToServer use a node id here, so there is one table pair per node.
     */
    public static final String PREFIX_SERVER_FOR_NODE = "serverQuestionsInfoForNode_";
    public static final String PREFIX_LOCAL_FOR_NODE = "localQuestionsInfoForNode_";

    /**
     * Followed by the current hotel id. Each row maps a node id to a reason string such as
     * passed:<millis> or canceled:<millis>.
     */
    public static final String SERVER_SKIPPED_INFO_TABLE_NAME = "serverSkippedInfo_";
    public static final String LOCAL_SKIPPED_INFO_TABLE_NAME = "localSkippedInfo_";

    /**
     * Followed by a node id, which is the part after the last '-' in both
     * loadQuestionnaireFromServer and sendPrizedReceivedToServer. Whether the table exists is
     * itself the prize flag.
     */
    public static final String SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME = "serverPrizeInfoForNode_";
    public static final String LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME = "localPrizeInfoForNode_";

    /**
     * Followed by the current hotel id. Each row maps a node id to a status such as
     * passed_with_ok:<millis> or not_passed:<millis>.
     */
    public static final String LOCAL_ANSWERED_INFO_TABLE_NAME = "localAnsweredInfo_";

    /**
     * Saves the question under its id in both the local table and the server upload table. The
     * upload table is what sendQuestionsToServer later posts.
     */
    public static void addQuestion(Question question) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_QUESTIONS_INFO_TABLE_NAME;
        Object object = question;
        String id = question.getId();
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
        dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        tableName = SERVER_QUESTIONS_INFO_TABLE_NAME;
        object = question;
        id = question.getId();
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
    }

    /**
     * Synchronized on the class, as the upload callback in sendNodeQuestionsToServer is while it
     * clears and rebuilds the server table. An answer saved during an upload therefore lands
     * either before that rebuild reads the table or after it.
     */
    public static synchronized void addQuestionForNode(Question question, String hotelId) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = PREFIX_LOCAL_FOR_NODE + hotelId;
        Object object = question;
        String id = question.getId();
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
        dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        tableName = PREFIX_SERVER_FOR_NODE + hotelId;
        object = question;
        id = question.getId();
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
    }

    /**
     * Local table only. Answers restored from the server are not queued for upload again.
     */
    private static void addQuestionForNodeLocally(Question question, String hotelId) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = PREFIX_LOCAL_FOR_NODE + hotelId;
        Object object = question;
        String id = question.getId();
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
    }

    /**
     * Unlike addQuestion, this does not queue the question for upload.
     */
    public static void addQuestionToLocalDb(Question question) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_QUESTIONS_INFO_TABLE_NAME;
        Object object = question;
        String id = question.getId();
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
    }

    /**
     * The table is chosen by the hotel id current at call time, not by the node.
     */
    public static void addToAnsweredTable(String node, String answeredStatus) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_ANSWERED_INFO_TABLE_NAME + PreferenceStore.instance.getHotelId();
        String object = answeredStatus;
        String id = node;
        SQLiteHelper.saveItemToAnswerTable(dbFile, tableName, object, id);
    }

    /**
     * node names the table and also keys the row; nodeId is the stored value. The server copy is
     * what sendPrizedReceivedToServer later checks for and clears.
     */
    public static void addToPrizeReceivedTable(String node, String nodeId) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + node;
        Object object = nodeId;
        String id = node;
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);

        dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        tableName = SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + node;
        object = nodeId;
        id = node;
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
    }

    /**
     * Stores "1" as the value and skips the server table, so a prize learned from the server is
     * not sent back.
     */
    private static void addToPrizeReceivedTableLocally(String node) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + node;
        Object object = "1";
        String id = node;
        SQLiteHelper.saveItemToTable(dbFile, tableName, object, id);
    }

    /**
     * The same reason is written to both the local and the server skip tables of the current
     * hotel.
     */
    public static void addToSkippedTable(String node, String reason) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_SKIPPED_INFO_TABLE_NAME + PreferenceStore.instance.getHotelId();
        String object = reason;
        String id = node;
        SQLiteHelper.saveItemToSkipTable(dbFile, tableName, object, id);
        dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        tableName = SERVER_SKIPPED_INFO_TABLE_NAME + PreferenceStore.instance.getHotelId();
        object = reason;
        id = node;
        SQLiteHelper.saveItemToSkipTable(dbFile, tableName, object, id);
    }

    private static void addToSkippedTableLocally(String node, String reason) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_SKIPPED_INFO_TABLE_NAME + PreferenceStore.instance.getHotelId();
        String object = reason;
        String id = node;
        SQLiteHelper.saveItemToSkipTable(dbFile, tableName, object, id);
    }

    /**
     * Grades a node's profile after overlaying the answers saved in the node's local table. A
     * failure status is recorded only when at least one question with a valid option was answered
     * wrongly. A fully correct result writes nothing here.
     */
    private static void checkAnswerForCorrectness(final Node n) {
        if (n == null) {
            return;
        }

        List<Question> profile = n.getUserProfile();
        if(profile == null) {
            return;
        }

        // status per question: 0 - no valid answer, 1 - answered correctly, 2 - answered incorrectly
        HashMap<String, Integer> questionIds = new HashMap<>();
        QuestionsActivity.applySavedAnswers(profile, getQuestions(QuestionsHelper.PREFIX_LOCAL_FOR_NODE + n.getId()));

        boolean nothingSelected = true;
        for (Question question : profile) {

            // Questions that share an id share one status entry.
            if (questionIds.get(question.getId()) == null) {
                questionIds.put(question.getId(), 0);
            }

            // Example: options A(valid), B(valid), C(invalid) with A and C selected give 1 after
            // A, 2 after B (not selected), and 2 after C (selected). With A and B selected, the
            // result stays 1.
            if (question.isMultiselect()) {
                // check all answers
                // that are marked valid are the one to be selected
                boolean validBoxExists = false;
                for (QuestionAnswer questionAnswer : question.getAnswers()) {
                    // The selected ids are expected to be non-null here. The option id is turned
                    // into a string so it can match them.
                    boolean boxSelected = question.getSelectedAnswerIds().contains(questionAnswer.getId() + "");
                    // Read fresh for each option, so once a question is set to 2 it cannot go back
                    // to 1 in this loop.
                    Integer status = questionIds.get(question.getId());
                    if (questionAnswer.isValid()) {
                        validBoxExists = true;
                        // This flag turns false as soon as any question has a valid option,
                        // whether or not anything is selected.
                        nothingSelected = false;

                        if (status == null || status == 0) {
                            questionIds.put(question.getId(), 1);
                        }

                        if (!boxSelected) {
                            questionIds.put(question.getId(), 2);
                        }
                    } else {
                        if (boxSelected) {
                            questionIds.put(question.getId(), 2);
                        }
                    }
                }

                // A question with no valid option ends at 0, even if an invalid option was
                // selected, so it can never cause a failure.
                if (!validBoxExists) {
                    questionIds.put(question.getId(), 0);
                }

            } else {
                // check the single answer
                // that answer must be marked valid and box selected
                boolean validBoxExists = false;
                for (QuestionAnswer questionAnswer : question.getAnswers()) {
                    Integer status = questionIds.get(question.getId());
                    boolean boxSelected = false;
                    // Only the first selected id counts. Null or empty selections leave
                    // boxSelected false, so a valid option then gives status 2.
                    if(question.getSelectedAnswerIds() != null && !question.getSelectedAnswerIds().isEmpty() && questionAnswer.getId().equals(question.getSelectedAnswerIds().get(0))) {
                        boxSelected = true;
                    }
                    if (questionAnswer.isValid()) {
                        validBoxExists = true;
                        nothingSelected = false;

                        if (status == null || status == 0) {
                            questionIds.put(question.getId(), 1);
                        }
                        if (!boxSelected) {
                            questionIds.put(question.getId(), 2);
                        }
                    } else {
                        if (boxSelected) {
                            questionIds.put(question.getId(), 2);
                        }
                    }
                }

                if (!validBoxExists) {
                    questionIds.put(question.getId(), 0);
                }
            }
        }

        // a node that was skipped before is marked as canceled
        if (getSkipped().get(n.getId()) != null) {
            // This runs before the nothingSelected check, so a node already in the current hotel's
            // skip table gets a canceled:<millis> entry in both skip tables even when nothing is
            // graded.
            addToSkippedTable(n.getId(), "canceled:" + System.currentTimeMillis());
        }

        if (nothingSelected){
            // no question has a valid answer
            return;
        }

        boolean anyNotCorrect = false;
        Collection<Integer> answersCorrectness = questionIds.values();
        for (Integer correct : answersCorrectness) {
            // One wrongly answered question is enough to fail the node.
            if (correct == 2) {
                anyNotCorrect = true;
                break;
            }
        }

        // at least one question is answered incorrectly
        if (anyNotCorrect) {
            // A pressed answer of -1 gives passed_with_fail. Zero or a positive value gives
            // not_passed. Values below -1 record nothing.
            if(n.getPressedAnswer() == -1) {
                addToAnsweredTable(n.getId(), "passed_with_fail:" + System.currentTimeMillis());
            }
            else if(n.getPressedAnswer() == 0){
                addToAnsweredTable(n.getId(),"not_passed:" + System.currentTimeMillis());
            }
            else if (n.getPressedAnswer() > 0){
                addToAnsweredTable(n.getId(),"not_passed:" + System.currentTimeMillis());
            }
        }
    }



    /**
     * Node id to status string for the hotel that is current at call time.
     */
    public static Map<String, String> getAnswered() {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_ANSWERED_INFO_TABLE_NAME + PreferenceStore.instance.getHotelId();
        return SQLiteHelper.getAllItemsFromAnswerTable(dbFile, tableName);
    }

    /**
     * The argument is used as the full table name, such as PREFIX_LOCAL_FOR_NODE plus a node id in
     * checkAnswerForCorrectness.
     */
    public static Map<String, Question> getQuestions(String hotelId) {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = hotelId;
        return SQLiteHelper.getAllItemsFromTable(dbFile, tableName, Question.class);
    }

    /**
     * Node id to skip reason for the hotel that is current at call time.
     */
    public static Map<String, String> getSkipped() {
        String dbFile = ResourceProvider.getLocalQuestionsInfoDBPath();
        String tableName = LOCAL_SKIPPED_INFO_TABLE_NAME + PreferenceStore.instance.getHotelId();
        return SQLiteHelper.getAllItemsFromSkipTable(dbFile, tableName);
    }

    /**
     * Restores answers from the server into the local tables. Every failure, including an
     * unexpected JSON shape that breaks a cast, is logged and swallowed, and processing stops at
     * that point. Existing local data is never overwritten: a node already present in the relevant
     * local table is left alone.
     */
    public static void loadQuestionnaireFromServer() {
        try {
            String hotelId = PreferenceStore.instance.getHotelId();

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

            ResponseData resp = HttpRequestHelper.sendGetRequestInOwnThread("https://app-server.example/rest/user/nodeAnswers/" + hotelId);
            // Only an HTTP 200 response with a nodeAnswers entry is processed; anything else does
            // nothing.
            if (resp != null && resp.getCode() == 200) {
                Map<String, Object> userNodeInfo = resp.getBody();
                if (userNodeInfo != null && userNodeInfo.get("nodeAnswers") != null) {

                    HashMap<String, HashMap<String, List<String>>> nodesInfo = new HashMap<String, HashMap<String, List<String>>>();

                    // Expected body shape: nodeAnswers is a list of maps, each with nodeId and a
                    // nested nodeAnswers list of maps that each hold id and selectedAnswerIds.
                    ArrayList<Map> nodesInfo_dupl = (ArrayList<Map>) userNodeInfo
                            .get("nodeAnswers");
                    for (Map nodeInfo : nodesInfo_dupl) {
                        String node_id = null;
                        HashMap<String, List<String>> answersForNode = null;

                        Iterator it = nodeInfo.keySet().iterator();
                        while (it.hasNext()) {

                            String keyInfo = (String) it.next();
                            if (keyInfo.equals("nodeId")) {
                                // toString() lets non-string ids from the parsed body be used as
                                // map keys.
                                node_id = nodeInfo.get(keyInfo).toString();

                            } else if (keyInfo.equals("nodeAnswers")) {
                                answersForNode = new HashMap<String, List<String>>();

                                ArrayList<Map> answers_dupl = (ArrayList<Map>) nodeInfo
                                        .get(keyInfo);
                                for (Map answer : answers_dupl) {

                                    String questId_v = null;
                                    ArrayList<String> answId_v = null;

                                    Iterator subIt = answer.keySet().iterator();
                                    while (subIt.hasNext()) {
                                        String sub_keyInfo = (String) subIt.next();
                                        if (sub_keyInfo.equals("id")) {
                                            questId_v = answer.get(sub_keyInfo).toString();
                                        } else if (sub_keyInfo.equals("selectedAnswerIds")) {
                                            answId_v = (ArrayList<String>) answer.get(sub_keyInfo);
                                        }
                                    }

                                    // An answer that lacks either the question id or the selection
                                    // list is dropped.
                                    if (questId_v != null && answId_v != null) {
                                        answersForNode.put(questId_v, answId_v);
                                    }
                                }
                            }
                        }

                        // A node that lacks either its id or its answer list is dropped.
                        if (node_id != null && answersForNode != null) {
                            nodesInfo.put(node_id, answersForNode);
                        }
                    }

                    if (!nodesInfo.isEmpty()) {
                        for (Map.Entry<String, HashMap<String, List<String>>> node :
                                nodesInfo.entrySet()) {

                            String nodeId = node.getKey();
                            HashMap<String, List<String>> questAndAnswers = node.getValue();

                            boolean skip = false;
                            boolean prize = false;
                            Iterator it = questAndAnswers.keySet().iterator();
                            while (it.hasNext()) {
                                String questionId = (String) it.next();

                                List<String> checkedAnswers = questAndAnswers.get(questionId);
                                for (String checkedAnswer : checkedAnswers) {
                                    // A "-1" selection anywhere marks the whole node as skipped.
                                    // Question "1" with selection "1" is the prize marker that
                                    // sendPrizedReceivedToServer sends.
                                    if ("-1".equals(checkedAnswer)) {
                                        skip = true;
                                    } else if ("1".equals(checkedAnswer)
                                            && "1".equals(questionId)) {
                                        prize = true;
                                    }
                                }
                            }

                            // Skip is checked before prize, so a node that carries both is only
                            // recorded as skipped.
                            if (skip) {
                                // The local skip row is written only if the current hotel's table
                                // has no row for this node, so an earlier local reason is kept.
                                if (!SQLiteHelper.isNodeInSkipTableExist(ResourceProvider.getLocalQuestionsInfoDBPath(), QuestionsHelper.LOCAL_SKIPPED_INFO_TABLE_NAME + hotelId, nodeId)) {
                                    addToSkippedTableLocally(nodeId, "passed:" + System.currentTimeMillis());
                                }
                                continue;
                            }

                            if (prize) {
                                // Example: "12-34-56" becomes "56". Because start must be greater
                                // than 0, an id such as "-5" stays unchanged.
                                int start = nodeId.lastIndexOf("-");
                                if (start > 0) {
                                    nodeId = nodeId.substring(start + 1);
                                }

                                List<String> listOfTableNames = SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
                                boolean nodeInfoAlreadyExists = false;
                                // An existing local prize table means the prize is already
                                // recorded.
                                for (String tableName : listOfTableNames) {
                                    if (tableName != null && tableName.equals(QuestionsHelper.LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId)) {
                                        nodeInfoAlreadyExists = true;
                                        break;
                                    }
                                }
                                if (nodeInfoAlreadyExists) {
                                    continue;
                                }

                                addToPrizeReceivedTableLocally(nodeId);
                                continue;
                            }

                            List<String> listOfTableNames = SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
                            boolean nodeInfoAlreadyExists = false;
                            for (String tableName : listOfTableNames) {
                                // An existing per-node local table means the user already has
                                // local answers for this node. The server's copy is skipped so
                                // those answers are kept.
                                if (tableName != null && tableName.equals(QuestionsHelper.PREFIX_LOCAL_FOR_NODE + nodeId)) {
                                    nodeInfoAlreadyExists = true;
                                    break;
                                }
                            }

                            if (nodeInfoAlreadyExists) {
                                continue;
                            }

                            // Nodes not loaded in memory are looked up in the search databases. A
                            // node found in neither place is skipped without any record.
                            Node curNode = AppData.getInstance().getNodeById(nodeId);
                            if (curNode == null) {
                                List<String> ids = Collections.singletonList(nodeId);
                                ArrayList nodes = GlobalSearchHelper.getFromDbsByIds(ids);
                                if (!nodes.isEmpty()) {
                                    curNode = (Node) nodes.get(0);
                                }
                            }

                            if (curNode != null) {
                                List<Question> userProfile = curNode.getUserProfile();
                                if (userProfile != null) {
                                    for (Question question : userProfile) {
                                        if (questAndAnswers.containsKey(question.getId())) {
                                            // A fresh Question copies the profile definition but
                                            // takes its selection from the server, and it is saved
                                            // only to the local table. Profile questions the
                                            // server did not answer are not stored.
                                            Question curQuest = new Question();
                                            curQuest.setId(question.getId());
                                            curQuest.setText(question.getText());
                                            curQuest.setMultiselect(question.isMultiselect());
                                            curQuest.setTexts(question.getTexts());
                                            curQuest.setAnswers(question.getAnswers());
                                            curQuest.setSelectedAnswerIds(questAndAnswers.get(question.getId()));
                                            addQuestionForNodeLocally(curQuest, nodeId);
                                        }
                                    }
                                }

                                // passed_with_ok is written first. The check then reads the
                                // questions just saved and may record a failure status for the
                                // same node afterwards.
                                addToAnsweredTable(nodeId, "passed_with_ok:" + System.currentTimeMillis());
                                checkAnswerForCorrectness(curNode);
                            }
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            FileLogger.logErrorWithThrowable("QuestionsHelper", "Exception!!!", ex);
        }
    }

    /**
     * Uploads the node's pending answers and, on success, hides the save and skip cards and shows
     * the close card. The snapshot is read on the calling thread. An empty upload table returns at
     * once with no request and no toast.
     */
    public static void sendNodeQuestionsToServer(final String nodeId, final CardView save_CV, final CardView skip_CV, final CardView close_CV, Activity activity) {

        final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        final String tablePath = PREFIX_SERVER_FOR_NODE + nodeId;
        final Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, tablePath, Question.class);

        if (questions.isEmpty()) {
            return;
        }

        // A dedicated HandlerThread runs this single task and is quit in the finally block, so
        // each call uses its own short-lived thread.
        final HandlerThread sendQuestionTread = new HandlerThread("sendNodeQuestionsInfoTread");
        sendQuestionTread.start();
        Handler handler = new Handler(sendQuestionTread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder result = HttpRequestHelper.sendHttpRequest("https://app-server.example/rest/user/nodeAnswers/" + PreferenceStore.instance.getHotelId() + "/" + nodeId, questions.values(), ResponseData[].class);
                    // Success here means a non-null holder whose getResponseCode() is null. Any
                    // other outcome shows the error toast and leaves the upload table as it was,
                    // so the same questions go out again on the next call.
                    if (result != null && result.getResponseCode() == null) {

                        // Takes the same lock as addQuestionForNode, then rebuilds the table so it
                        // keeps only answers that changed after the snapshot was taken. Example:
                        // the snapshot holds q1=[a] and q2=[b], and meanwhile q1 becomes [c].
                        // After the rebuild only q1=[c] remains queued.
                        synchronized (QuestionsHelper.class) {
                            final Map<String, Question> current = SQLiteHelper.getAllItemsFromTable(dbPath, tablePath, Question.class);
                            SQLiteHelper.clearTable(dbPath, tablePath);
                            for (Map.Entry<String, Question> entry : current.entrySet()) {
                                Question sent = questions.get(entry.getKey());
                                if (sent == null || !Objects.equals(sent.getSelectedAnswerIds(), entry.getValue().getSelectedAnswerIds())) {
                                    SQLiteHelper.saveItemToTable(dbPath, tablePath, entry.getValue(), entry.getKey());
                                }
                            }
                        }
                        AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.nodes_questions_save_ok));

                        if (activity != null) {
                            // View changes must run on the UI thread, so they are posted there;
                            // any null card is skipped.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (save_CV != null) {
                                        save_CV.setVisibility(View.GONE);
                                    }
                                    if (skip_CV != null) {
                                        skip_CV.setVisibility(View.GONE);
                                    }
                                    if (close_CV != null) {
                                        close_CV.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    } else {
                        AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.inet_unknownApplicationException));
                    }
                } catch (final Exception ex) {
                    FileLogger.logErrorWithThrowable("QuestionsHelper", "Exception!!!", ex);
                } finally {
                    sendQuestionTread.quit();
                }
            }
        });
    }

    /**
     * Sends the prize marker for a node if one is queued. The queue is looked up by the short id
     * after the last '-', while the full id goes into the request path.
     */
    public static void sendPrizedReceivedToServer(final String nodeId) {
        int start = nodeId.lastIndexOf("-");
        String shortNodeId = nodeId;
        if (start > 0) {
            shortNodeId = nodeId.substring(start + 1);
        }

        String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();

        List<String> listOfTableNames = SQLiteHelper.listOfTableNames(dbPath);
        boolean nodeInfoExists = false;
        for (String tableName : listOfTableNames) {
            if (tableName != null && tableName.equals(QuestionsHelper.SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + shortNodeId)) {
                nodeInfoExists = true;
                break;
            }
        }

        // No server prize table means nothing is queued, so no thread is started.
        if (!nodeInfoExists) {
            return;
        }

        final HandlerThread sendQuestionTread = new HandlerThread("sendPrizedReceivedInfoTread");
        sendQuestionTread.start();
        final Handler handler = new Handler(sendQuestionTread.getLooper());

        final String finalNodeId = nodeId;
        final String finalShortNodeId = shortNodeId;
        final String finalDbPath = dbPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The prize is sent as question "1" with selected answer "1", the same pair
                    // loadQuestionnaireFromServer treats as a prize.
                    final Question question = new Question();
                    question.setId("1");
                    List<String> questIds = new ArrayList<>();
                    questIds.add("1");
                    question.setSelectedAnswerIds(questIds);

                    final HashMap<String, Question> questions = new HashMap<>();
                    questions.put("1", question);

                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder result = HttpRequestHelper.sendHttpRequest("https://app-server.example/rest/user/nodeAnswers/" + PreferenceStore.instance.getHotelId() + "/" + finalNodeId, questions.values(), ResponseData[].class);
                    // Only a successful upload clears the queued prize. On failure, the table is
                    // left as it was.
                    if (result != null && result.getResponseCode() == null) {

                        SQLiteHelper.clearTable(finalDbPath, QuestionsHelper.SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + finalShortNodeId);
                    }
                } catch (final Exception ex) {
                    FileLogger.logErrorWithThrowable("QuestionsHelper", "Exception!!!", ex);
                } finally {
                    sendQuestionTread.quit();
                }
            }
        });
    }

    /**
     * Uploads the whole-profile answers to the partner profile endpoint of the current hotel and,
     * on success, switches the cards as in sendNodeQuestionsToServer.
     */
    public static void sendQuestionsToServer(final CardView save_CV, final CardView skip_CV, final CardView close_CV, Activity activity) {

        final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        final String tablePath = SERVER_QUESTIONS_INFO_TABLE_NAME;
        final Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, tablePath, Question.class);

        // The read on the calling thread only decides whether to start the thread; the worker
        // reads the table again.
        if (questions.isEmpty()) {
            return;
        }

        final HandlerThread sendQuestionTread = new HandlerThread("sendQuestionsInfoTread");
        sendQuestionTread.start();
        Handler handler = new Handler(sendQuestionTread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read again at send time, so questions saved after the first read are
                    // included in the upload.
                    final Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, tablePath, Question.class);
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder result = HttpRequestHelper.sendHttpRequest("https://app-server.example/rest/user/partnerProfile/" + PreferenceStore.instance.getHotelId(), questions.values(), ResponseData[].class);
                    if (result != null && result.getResponseCode() == null) {

                        // After a successful upload the whole table is emptied. Unlike the
                        // per-node upload, nothing is kept back.
                        SQLiteHelper.clearTable(dbPath, tablePath);
                        AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.nodes_questions_save_ok));

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (save_CV != null) {
                                        save_CV.setVisibility(View.GONE);
                                    }
                                    if (skip_CV != null) {
                                        skip_CV.setVisibility(View.GONE);
                                    }
                                    if (close_CV != null) {
                                        close_CV.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    } else {
                        AGActionBarActivity.showToast(AGApplication.instance.getResources().getString(R.string.inet_unknownApplicationException));
                    }
                } finally {
                    // The thread is quit on every path, so it ends after this one task.
                    sendQuestionTread.quit();
                }
            }
        });
    }
}
