/*
 * Toggles one answer of a multi-choice question on click, using the icon's Integer tag as the
 * current state. When the tag holds the white check drawable, the answer id is dropped from the
 * question's selected ids and the card reverts to the adapter's block color. When it holds the
 * plain check drawable, the id is added and the card takes the icon color. The tag must hold one
 * of these two drawable ids before the first click; any other Integer leaves the click with no
 * effect.
 */
package app.hotels.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.R;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;

public final class AnswerSelectListener implements View.OnClickListener {

    public final QuestionViewHolder holder;
    public final ImageView icon;
    public final QuestionAnswer answer;
    public final CardView card;

    public AnswerSelectListener(QuestionViewHolder holder, ImageView icon, QuestionAnswer answer, CardView card) {
        this.holder = holder;
        this.answer = answer;
        this.icon = icon;
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        // The tag, not the drawable, is the state: each branch rewrites it, so consecutive clicks
        // alternate between selecting and deselecting.
        if (((Integer) this.icon.getTag()).intValue() == com.stfalcon.chatkit.R.drawable.check_trans_white) {

            this.holder.question.getSelectedAnswerIds().remove(this.answer.getId());
            this.icon.setBackgroundColor(Color.parseColor(this.holder.adapter.blockColor));
            this.card.setCardBackgroundColor(Color.parseColor(this.holder.adapter.blockColor));
            this.icon.setImageResource(R.drawable.check_trans);
            this.icon.setTag(R.drawable.check_trans);
        } else if (((Integer) this.icon.getTag()).intValue() == R.drawable.check_trans) {

            // The contains check keeps the id list free of duplicates if the same answer is
            // selected twice without a deselect in between.
            if (!this.holder.question.getSelectedAnswerIds().contains(this.answer.getId())) {
                this.holder.question.getSelectedAnswerIds().add(this.answer.getId());
            }
            this.card.setCardBackgroundColor(Color.parseColor(this.holder.adapter.iconColor));
            this.icon.setBackgroundColor(Color.parseColor(this.holder.adapter.iconColor));
            this.icon.setImageResource(com.stfalcon.chatkit.R.drawable.check_trans_white);
            // The white check is tinted with the block color so it stays visible against the card,
            // which now uses the icon color.
            this.icon.setColorFilter(Color.parseColor(this.holder.adapter.blockColor));
            this.icon.setTag(com.stfalcon.chatkit.R.drawable.check_trans_white);
        }
    }
}
