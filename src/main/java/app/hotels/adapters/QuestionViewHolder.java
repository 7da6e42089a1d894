/*
 * Holds one questionnaire row: its title row, question text and answers container. If the layout
 * contains an arrow image, the arrow is hidden. The adapter assigns question when it binds the
 * row. Answer listeners read question and the adapter's colors through this holder, and a click
 * passes the question id to the context's TagClickListener.
 */
package app.hotels.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.hotels.TagClickListener;
import com.cyrotia.mtg.model.hotel.Question;

public final class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final LinearLayout answers;
    public final RelativeLayout row;
    public final TextView text;
    public final QuestionsAdapter adapter;
    /**
     * Must be set before any click, because onClick and the answer listeners all read it.
     */
    public Question question;

    /**
     * Instantiates a new QuestionViewHolder.
     *
     * @param view The view in which to display the data.
     */
    public QuestionViewHolder(final QuestionsAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        this.row = (RelativeLayout) view.findViewById(R.id.hotel_questionnaire_choose_list_item_title);
        this.text = (TextView) view.findViewById(R.id.hotel_info_questionnaire_questions_list_item_text_view);
        this.answers = (LinearLayout) view.findViewById(R.id.hotel_info_questionnaire_questions_layout);
        ImageView imageView = (ImageView)view.findViewById(R.id.arrow);
        // The arrow is optional in the layout; when it is present it is always hidden.
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(final View view) {
        final TagClickListener clickHandler = (TagClickListener) view.getContext();
        clickHandler.onTagClick(view, this.question.getId());
    }
}
