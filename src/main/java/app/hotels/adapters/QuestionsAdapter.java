/*
 * Renders questions as RecyclerView rows and builds each row's answer controls in code on every
 * bind. The constructor settles colors and border sizes once, starting from fixed defaults and the
 * caller's background color and overriding them with the hotel info document's "communicationtool"
 * parameters. onBindViewHolder then takes one of two paths: multiselect questions get one bordered
 * card per answer with a square check mark, while single-choice questions get one card holding a
 * column of circle-and-label rows, with the first selected answer drawn filled. Taps go to
 * AnswerSelectListener or SelectionClickListener, each given the holder and the views it works on.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;
import com.cyrotia.mtg.model.json.HotelInfoDoc;

import crashlog.FileLogger;

import java.util.List;

/** Adapter for questions */
public final class QuestionsAdapter extends RecyclerView.Adapter {
    /**
     * Elements must be Question objects, as onBindViewHolder casts them.
     */
    public final List questions;
    /**
     * Serves as the Context for every view created during binding.
     */
    public final QuestionsActivity activity;
    public final DisplayMetrics displayMetrics;
    /**
     * These color strings reach Color.parseColor at bind time, so they must be in a form it
     * accepts.
     */
    public String iconColor = "#BB9749";
    public String textColor = "#BB9749";
    /**
     * Fill color for answer cards and the inner parts of selection marks. It starts as the
     * caller's color and may be replaced from the hotel parameters.
     */
    public String blockColor;
    /**
     * Always holds the caller's color; the row background is painted with this one rather than
     * blockColor.
     */
    public final String defaultBlockColor;
    /**
     * Border thickness in pixels, used as card content padding so that the colored card behind
     * shows as a frame. borderRadius is likewise a pixel value passed to setRadius.
     */
    public double borderSolid = 2.0;
    public double borderRadius = 10.0;

    public QuestionsAdapter(QuestionsActivity activity, List questions, String selectedButtonsBackground) {
        this.activity = activity;
        this.questions = questions;
        displayMetrics = activity.getResources().getDisplayMetrics();

        defaultBlockColor = selectedButtonsBackground;
        blockColor = selectedButtonsBackground;
        // Each lookup is guarded, so a missing container, document, params map or entry leaves all
        // defaults in place.
        AppDataContainer adc = AppData.getInstance().getContainer();
        if (adc != null) {
            HotelInfoDoc hid = adc.hotelInfoDoc;
            if (hid != null && hid.params != null && hid.params.get("communicationtool") != null) {

                try {
                    // Gson decodes JSON objects in untyped maps as LinkedTreeMap and JSON numbers
                    // as Double, as the casts below assume. A value of another type throws
                    // ClassCastException, which the catch below logs, and settings read before it
                    // keep their new values.
                    LinkedTreeMap qFrameColors = (LinkedTreeMap)adc.hotelInfoDoc.params.get("communicationtool");
                    if (qFrameColors != null) {
                        String c = null;
                        if (qFrameColors.get("iconColor") != null) {
                            c = (String) qFrameColors.get("iconColor");
                            if (c != null) iconColor = c;
                        }
                        if (qFrameColors.get("textColor") != null) {
                            c = (String) qFrameColors.get("textColor");
                            if (c != null) textColor = c;
                        }
                        if (qFrameColors.get("blockColor") != null) {
                            c = (String) qFrameColors.get("blockColor");
                            // Black or "none" are ignored for blockColor, which leaves the
                            // caller's color in place.
                            if (c != null)
                                if (!c.equals("#000000") && !c.equals("none")) blockColor = c;
                        }
                        if (qFrameColors.get("borderSolid") != null) {
                            Double bS = (Double) qFrameColors.get("borderSolid");
                            if (bS != null) borderSolid = bS;
                        }
                        if (qFrameColors.get("borderRadius") != null) {
                            Double bR = (Double) qFrameColors.get("borderRadius");
                            if (bR != null) borderRadius = bR;
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("QuestionsRecyclerAdapter", "Exception!!!", e);
                }
            }
        }
        if (blockColor != null && blockColor.equals("#CACACA"))
        {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.recyclerview.widget.ViewHelpers.inflate(parent, R.layout.question_view, parent, false);
        return new QuestionViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is reached through the holder, and the question is stored on the holder so
        // that any later code holding the holder can get to it.
        QuestionsAdapter adapter = ((QuestionViewHolder) holder).adapter;
        ((QuestionViewHolder)holder).question = (Question) adapter.questions.get(position);

        RelativeLayout rr = ((QuestionViewHolder) holder).row;
        ViewGroup.LayoutParams telChildParams = rr.getLayoutParams();
        // Holders are recycled, so the margin is set on every bind. Only the first row gets 30 dp
        // above it (90 px at density 3), and every other row is reset to 0 so a reused first-row
        // view loses its gap.
        if (telChildParams instanceof ViewGroup.MarginLayoutParams) {
            if (position == 0) ((ViewGroup.MarginLayoutParams) telChildParams).topMargin = (int) (30f * adapter.displayMetrics.density);
            else ((ViewGroup.MarginLayoutParams) telChildParams).topMargin = 0;
            rr.requestLayout();
        }

        // If Color.parseColor rejects the string, the error is logged and the row keeps its
        // previous background.
        try {
            ((QuestionViewHolder) holder).row.setBackgroundColor(Color.parseColor(adapter.defaultBlockColor));
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("QuestionsRecyclerAdapter", "Exception!!!", e);
        }

        // Skipped when the holder has no text view.
        if (((QuestionViewHolder)holder).text != null) {
            ((QuestionViewHolder) holder).text.setText(((QuestionViewHolder) holder).question.getText());
            ((QuestionViewHolder) holder).text.setTextColor(Color.parseColor(adapter.textColor));
        }

        // layoutSizeMode 2 enlarges everything. The spacing unit d_15 is 18 dp instead of 14 (54
        // px instead of 42 at density 3), radii grow by half and answer text uses 22 sp instead of
        // 16.
        float scale = AGActionBarActivity.layoutSizeMode == 2 ? 18.0f : 14.0f;
        float d_15 = scale * adapter.displayMetrics.density;
        float borderRadiusOwn = (float) adapter.borderRadius;
        if (AGActionBarActivity.layoutSizeMode == 2) borderRadiusOwn = borderRadiusOwn * 1.5f;
        int aSize = 16;
        if (AGActionBarActivity.layoutSizeMode == 2) aSize = 22;

        // Each bind clears the answer container and rebuilds all answer views, so nothing from a
        // recycled row survives.
        if (((QuestionViewHolder) holder).question.isMultiselect()) {
            ((QuestionViewHolder) holder).answers.removeAllViews();
            // Counts answers so that only the second and later cards get a top margin.
            int publicHackI = 0;
            // need to draw answers
            for (QuestionAnswer questionAnswer : ((QuestionViewHolder) holder).question.getAnswers()) {

                publicHackI++;

                // The outer card is filled with iconColor and padded by borderSolid, or 1.5 times
                // that in any mode other than 0 (2.0 becomes 3 px). This makes it a frame around
                // the inner card.
                CardView cardView = new CardView(this.activity, null);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardView.setLayoutParams(lParams);
                if (AGActionBarActivity.layoutSizeMode == 0) cardView.setContentPadding((int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid);
                else cardView.setContentPadding((int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5));
                cardView.setRadius(borderRadiusOwn);
                cardView.setElevation(0f);
                // The cast works because the params set above are LinearLayout params, which
                // extend MarginLayoutParams.
                ViewGroup.MarginLayoutParams telChildParams2 = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                if (publicHackI > 1) telChildParams2.topMargin = (int) d_15;

                CardView cardViewAnswerInner = new CardView(this.activity, null);
                LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cardViewAnswerInner.setLayoutParams(lParams1);
                cardViewAnswerInner.setCardBackgroundColor(Color.parseColor(adapter.blockColor));
                // The inner radius is 0.825 of the outer one, e.g. 10 px becomes 8.25 px.
                float own = (float) borderRadiusOwn;
                float gop = own * 0.825f;
                cardViewAnswerInner.setRadius(gop);
                cardViewAnswerInner.setElevation(0f);
                cardView.addView(cardViewAnswerInner);

                // Selection is read from the question's selected id list at bind time, and answers
                // not in it are drawn unselected.
                final boolean isAnsSelected = ((QuestionViewHolder) holder).question.getSelectedAnswerIds().contains(questionAnswer.getId());

                //create inner
                LinearLayout linearLayout = new LinearLayout(this.activity);
                // Horizontal row with the mark on the left and the title to its right, padded by
                // 1.2 times d_15 at the sides and by d_15 above and below.
                LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(lParams2);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                linearLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding((int) (d_15 * 1.2f), (int) (d_15), (int) (d_15 * 1.2f), (int) (d_15));

                cardViewAnswerInner.addView(linearLayout);

                // The mark nests three layers: innerSelC as an iconColor ring, innerInner inside
                // it whose fill shows the selection state, and circleButton holding the check
                // image.
                CardView innerSelC = new CardView(this.activity, null);
                LinearLayout.LayoutParams innerCircleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                innerSelC.setLayoutParams(innerCircleParams);
                if (AGActionBarActivity.layoutSizeMode == 0) innerSelC.setContentPadding((int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid);
                else innerSelC.setContentPadding((int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5));
                innerSelC.setRadius(gop);
                innerSelC.setElevation(0f);
                innerSelC.setCardBackgroundColor(Color.parseColor(adapter.iconColor));

                CardView innerInner = new CardView(this.activity, null);
                LinearLayout.LayoutParams innerInner2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                innerInner.setLayoutParams(innerInner2);
                if (AGActionBarActivity.layoutSizeMode == 0) innerInner.setContentPadding((int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid);
                else innerInner.setContentPadding((int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5));
                innerInner.setRadius(borderRadiusOwn * 0.7f);
                innerInner.setElevation(0f);
                innerInner.setCardBackgroundColor(Color.parseColor(adapter.blockColor));

                ImageView circleButton = new ImageView(this.activity);
                // The check image is a square two d_15 wide, e.g. 84 px at 14 dp and density 3,
                // with 0.4 d_15 of padding around the drawable.
                LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams((int) (d_15 * 2), (int) (d_15 * 2));
                circleButton.setLayoutParams(linkParams);
                circleButton.setPadding((int) (d_15 * 0.4f), (int) (d_15 * 0.4f), (int) (d_15 * 0.4f), (int) (d_15 * 0.4f));

                // The frame stays iconColor in both states, and only the mark changes.
                cardView.setCardBackgroundColor(Color.parseColor(adapter.iconColor));

                // A selected answer shows an iconColor fill with the check tinted blockColor. An
                // unselected one shows the black check on blockColor. The tag keeps the state as
                // the drawable id AnswerSelectListener reads back (check_trans when unselected).
                if (isAnsSelected) {

                    circleButton.setImageResource(com.stfalcon.chatkit.R.drawable.check_trans_white);
                    circleButton.setColorFilter(Color.parseColor(adapter.blockColor));

                    circleButton.setTag(Integer.valueOf(com.stfalcon.chatkit.R.drawable.check_trans_white));
                    circleButton.setBackgroundColor(Color.parseColor(adapter.iconColor));

                    innerInner.setCardBackgroundColor(Color.parseColor(adapter.iconColor));
                } else {
                    circleButton.setImageResource(R.drawable.check_trans_black);

                    circleButton.setTag(Integer.valueOf(R.drawable.check_trans));
                    circleButton.setBackgroundColor(Color.parseColor(adapter.blockColor));

                    innerInner.setCardBackgroundColor(Color.parseColor(adapter.blockColor));
                }

                ((QuestionViewHolder) holder).answers.addView(cardView);

                // The listener sits on the whole inner card, so a tap anywhere on it counts, not
                // only a tap on the mark.
                View.OnClickListener l = new AnswerSelectListener((QuestionViewHolder) holder,circleButton, questionAnswer, innerInner);
                cardViewAnswerInner.setOnClickListener(l);

                // The card is already in the answers list before these children are added. The
                // order of the addView calls builds the nesting: check image, then innerInner,
                // then innerSelC, then the row.
                innerInner.addView(circleButton);
                innerSelC.addView(innerInner);
                linearLayout.addView(innerSelC);

                // The title takes the rest of the row width and wraps to at most two lines.
                TextView answerTitle = new TextView(this.activity);
                LinearLayout.LayoutParams innerAnswerTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                answerTitle.setLayoutParams(innerAnswerTitle);
                answerTitle.setPadding((int) (d_15 * 1.2f), (int) 0, (int) 0, (int) 0);

                answerTitle.setTextColor(Color.parseColor(adapter.textColor));
                answerTitle.setTextSize(aSize);
                answerTitle.setMaxLines(2);
                answerTitle.setTypeface(null, Typeface.NORMAL);
                answerTitle.setText(questionAnswer.getText());
                linearLayout.addView(answerTitle);
            }
        } else {
            ((QuestionViewHolder) holder).answers.removeAllViews();
            // Single-choice questions share one bordered card for all answers, styled like a
            // multiselect card.
            CardView cardView = new CardView(this.activity, null);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardView.setLayoutParams(lParams);
            if (AGActionBarActivity.layoutSizeMode == 0) cardView.setContentPadding((int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid, (int) adapter.borderSolid);
            else cardView.setContentPadding((int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5), (int) (adapter.borderSolid * 1.5));
            cardView.setRadius(borderRadiusOwn);
            cardView.setElevation(0f);
            cardView.setCardBackgroundColor(Color.parseColor(adapter.iconColor));

            CardView cardViewAnswerInner = new CardView(this.activity, null);
            LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardViewAnswerInner.setLayoutParams(lParams1);
            cardViewAnswerInner.setCardBackgroundColor(Color.parseColor(adapter.blockColor));

            float own = (float) borderRadiusOwn;
            cardViewAnswerInner.setRadius(own * 0.825f);
            cardViewAnswerInner.setElevation(0f);
            cardView.addView(cardViewAnswerInner);

            ((QuestionViewHolder) holder).answers.addView(cardView);

            //create inner
            LinearLayout linearLayout = new LinearLayout(this.activity);
            LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lParams2);
            // Answers stack vertically inside that card.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding((int) (d_15 * 1.2f), (int) (d_15), (int) (d_15 * 1.2f), (int) (d_15));
            cardViewAnswerInner.addView(linearLayout);
            //create check
            RelativeLayout relativeLayout;
            ImageView check;
            TextView answerTitle;
            int publicHackI = 0;
            // cR is the vertical gap between answer rows, which uses the same d_15 spacing unit.
            int cR = (int) d_15;
            for (QuestionAnswer questionAnswer : ((QuestionViewHolder) holder).question.getAnswers()) {

                publicHackI++;

                relativeLayout = new RelativeLayout(this.activity);
                // The answer id tag lets the selection code after the loop find this row with
                // findViewWithTag.
                relativeLayout.setTag(questionAnswer.getId());
                // The listener receives the holder, the whole answer column and this row.
                relativeLayout.setOnClickListener(new SelectionClickListener((QuestionViewHolder) holder, linearLayout, relativeLayout));
                LinearLayout.LayoutParams tesPm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (publicHackI > 1) tesPm.setMargins(0, cR, 0, 0);
                relativeLayout.setLayoutParams(tesPm);

                RelativeLayout relativeBox = new RelativeLayout(this.activity);
                // Ids derive from the answer id's hash code: the box uses it as is, the inner
                // circle adds 1 and the check adds 2, so lookups within one row can reach each
                // part. The title is also placed to the right of the box by this id.
                relativeBox.setId(questionAnswer.getId().hashCode());
                RelativeLayout.LayoutParams todayDateLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeBox.setLayoutParams(todayDateLP);

                ImageView circle;

                // This first circle, tinted iconColor, forms the outer ring.
                circle = new ImageView(this.activity);
                RelativeLayout.LayoutParams linkParams1 = new RelativeLayout.LayoutParams((int) (d_15 * 2), (int) (d_15 * 2));
                circle.setLayoutParams(linkParams1);
                circle.setPadding(0, 0, 0, 0);
                circle.setImageResource(com.stfalcon.chatkit.R.drawable.bg_custom_layout_send);
                circle.setColorFilter(Color.parseColor(adapter.iconColor));
                relativeBox.addView(circle);


                // This second circle is the same size but inset by borderSolid times 1.45, or 1.7
                // when layoutSizeMode is above 0. With 2.0 that leaves a 2 or 3 px ring of the
                // first circle. Its blockColor fill becomes iconColor when the answer is selected.
                circle = new ImageView(this.activity);
                circle.setId(questionAnswer.getId().hashCode()+1);
                RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams((int) (d_15 * 2), (int) (d_15 * 2));
                circle.setLayoutParams(linkParams);
                circle.setPadding((int) (adapter.borderSolid *1.45), (int) (adapter.borderSolid *1.45), (int) (adapter.borderSolid *1.45), (int) (adapter.borderSolid *1.45));
                if (AGActionBarActivity.layoutSizeMode > 0) circle.setPadding((int) (adapter.borderSolid *1.7), (int) (adapter.borderSolid *1.7), (int) (adapter.borderSolid *1.7), (int) (adapter.borderSolid *1.7));
                circle.setImageResource(com.stfalcon.chatkit.R.drawable.bg_custom_layout_send);
                circle.setColorFilter(Color.parseColor(adapter.blockColor));
                relativeBox.addView(circle);

                // The check shares the inner circle's layout params and starts hidden, and only
                // the selected row shows it.
                check = new ImageView(this.activity);
                check.setId(questionAnswer.getId().hashCode()+2);
                check.setLayoutParams(linkParams);
                check.setPadding((int) (d_15 * 0.4f), (int) (d_15 * 0.4f), (int) (d_15 * 0.4f), (int) (d_15 * 0.4f));
                check.setImageResource(com.stfalcon.chatkit.R.drawable.check_trans_white);
                check.setColorFilter(Color.parseColor(adapter.blockColor));
                check.setVisibility(View.GONE);
                relativeBox.addView(check);

                relativeLayout.addView(relativeBox);

                answerTitle = new TextView(this.activity);
                RelativeLayout.LayoutParams todayTitleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // RIGHT_OF relies on the box id set above; without that rule the title would
                // overlap the circle.
                todayTitleLP.addRule(RelativeLayout.RIGHT_OF, relativeBox.getId());
                todayTitleLP.addRule(RelativeLayout.CENTER_VERTICAL);
                answerTitle.setLayoutParams(todayTitleLP);
                answerTitle.setPadding((int) (d_15 * 1.2f), (int) 0, (int) 0, (int) 0);

                answerTitle.setTextColor(Color.parseColor(adapter.textColor));
                answerTitle.setTextSize(aSize);
                answerTitle.setMaxLines(2);
                answerTitle.setTypeface(null, Typeface.NORMAL);
                answerTitle.setText(questionAnswer.getText());
                relativeLayout.addView(answerTitle);

                linearLayout.addView(relativeLayout);
            }

            // Only the first selected id is drawn as chosen, and later ids in the list are
            // ignored. A null or empty list leaves every answer unmarked.
            if (((QuestionViewHolder) holder).question.getSelectedAnswerIds() != null && !((QuestionViewHolder) holder).question.getSelectedAnswerIds().isEmpty()) {
                String answerId = (String) ((QuestionViewHolder) holder).question.getSelectedAnswerIds().get(0);
                // findViewWithTag compares tags with equals, so the String answer id matches the
                // tag set on its row. If no row carries it, nothing is marked.
                RelativeLayout row = linearLayout.findViewWithTag(answerId);
                if (row != null) {
                    ImageView bb;
                    // Searching inside the row keeps the hash-based ids from matching another
                    // row's views.
                    bb = row.findViewById(answerId.hashCode()+1);
                    if (bb != null) {
                        bb.setColorFilter(Color.parseColor(adapter.iconColor));
                    }
                    check = row.findViewById(answerId.hashCode()+2);
                    if (check != null) {
                        check.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
