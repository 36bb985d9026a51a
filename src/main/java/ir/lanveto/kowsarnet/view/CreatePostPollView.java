/*
 * Builds and reads a poll form with a question field, a vertical list of answer rows and a
 * single/multi choice toggle. The constructor inflates the layout, wires the buttons, selects
 * single choice and adds one empty answer row. Rows are added or removed through the two click
 * listeners. After every change refreshIndexes renumbers all rows, so each row's index matches its
 * position in answerLayout. Callers run isValid before reading getQuestion, getChocies and
 * getPollType, while setPoll fills the form from an existing poll, locks the question and hides
 * the choice type controls.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

public class CreatePostPollView extends LinearLayout {

    /**
     * Reads the clicked delete view's tag as the row position and removes that child. Renumbering
     * right after keeps the remaining rows' indexes equal to their new positions, so the next
     * delete hits the right row. Example: deleting row 1 of rows 0, 1 and 2 leaves two rows
     * renumbered 0 and 1.
     */
    private View.OnClickListener removeChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answerLayout.removeViewAt((Integer) v.getTag());
            refreshIndexes();
        }
    };
    /**
     * The two choice views act as a radio pair: each click checks the clicked one and unchecks the
     * other. Exactly one stays checked after any click, and getPollType relies on that.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_new_answer:
                    addChoiceView();
                    break;
                case R.id.single_choice:
                    singleChoiceView.setChecked(true);
                    multiChoiceView.setChecked(false);
                    break;
                case R.id.multi_choice:
                    singleChoiceView.setChecked(false);
                    multiChoiceView.setChecked(true);
                    break;
            }
        }
    };
    EditText questionField;
    LinearLayout answerLayout;
    LinearLayout choiceTypeLayout;
    private TextViewEx choiceTypeTitle;
    ChoiceView singleChoiceView;
    ChoiceView multiChoiceView;

    public CreatePostPollView(Context context) {
        this(context, null);
    }

    public CreatePostPollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.create_post_poll, this);
        questionField = (EditText) findViewById(R.id.question);
        answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        choiceTypeLayout = (LinearLayout) findViewById(R.id.ln_poll_choice_type);
        choiceTypeTitle = (TextViewEx) findViewById(R.id.txt_title_poll_choice_type);

        findViewById(R.id.add_new_answer).setOnClickListener(actionClickListener);
        singleChoiceView = (ChoiceView) findViewById(R.id.single_choice);
        singleChoiceView.setText(getContext().getString(R.string.single_choice));
        multiChoiceView = (ChoiceView) findViewById(R.id.multi_choice);
        multiChoiceView.setText(getContext().getString(R.string.multi_choice));
        singleChoiceView.setOnClickListener(actionClickListener);
        multiChoiceView.setOnClickListener(actionClickListener);
        // Single choice is the default, and one empty answer row is added so a fresh form starts
        // with a row to type into.
        singleChoiceView.setChecked(true);
        addChoiceView();
    }

    /**
     * New rows go at the end, get the shared delete listener and fill the width. refreshIndexes
     * then gives the new row its index.
     */
    private void addChoiceView() {
        EditablePollAnswerView view = new EditablePollAnswerView(getContext());
        view.setOnDeleteClickListener(removeChoiceListener);
        answerLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshIndexes();
    }

    private void refreshIndexes() {
        for (int i = 0; i < answerLayout.getChildCount(); i++) {
            EditablePollAnswerView v = (EditablePollAnswerView) answerLayout.getChildAt(i);
            v.setIndex(i);
        }
    }

    /**
     * Shows an existing poll. The question text is set and disabled, all current rows are replaced
     * by one row per choice in list order, and the choice type controls are hidden. These rows get
     * no delete listener, and an empty choice list leaves answerLayout with no rows.
     */
    public void setPoll(Poll poll){
        questionField.setText(poll.getQuestion());
        questionField.setEnabled(false);
        questionField.setTextColor(getResources().getColor(R.color.primary_text_color_light));
        answerLayout.removeAllViews();
        choiceTypeLayout.setVisibility(View.GONE);
        choiceTypeTitle.setVisibility(View.GONE);
        List<Poll.PollChoice> pollChoices = poll.getChoices();
        if (pollChoices.size() > 0){
            for (int i = 0; i < pollChoices.size(); i++) {
                EditablePollAnswerView view = new EditablePollAnswerView(getContext());
                view.setForEdit(pollChoices.get(i).getText());
                answerLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                refreshIndexes();
            }
        }
    }

    /**
     * Returns to one empty row. The single/multi choice selection is left as it was.
     */
    public void clearForm() {
        questionField.setText("");
        answerLayout.removeAllViews();
        addChoiceView();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its toast and moves
     * focus: empty question, then the first empty answer row, then fewer than two rows. Example: a
     * question with one empty row fails on the empty row, not on the count, while a question with
     * one filled row fails on the count.
     */
    public boolean isValid() {
        if (org.apache.commons.lang3.StringUtils.isEmpty(getQuestion())) {
            AppUtils.showShortToastRes(getContext(), R.string.message_complete_question).show();
            questionField.requestFocus();
            return false;
        }
        List<String> choices = new ArrayList<String>(answerLayout.getChildCount());
        for (int i = 0; i < answerLayout.getChildCount(); i++) {
            EditablePollAnswerView view = (EditablePollAnswerView) answerLayout.getChildAt(i);
            if (org.apache.commons.lang3.StringUtils.isEmpty(view.getText())) {
                AppUtils.showShortToastRes(getContext(), R.string.message_complete_choice).show();
                view.requestFocus();
                return false;
            }
        }
        if (answerLayout.getChildCount() < 2) {
            AppUtils.showShortToastRes(getContext(), R.string.message_complete_choices).show();
            findViewById(R.id.add_new_answer).requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns the row texts in on-screen order, empty ones included. Call isValid first when empty
     * answers must be rejected.
     */
    public List<String> getChocies() {
        List<String> choices = new ArrayList<String>(answerLayout.getChildCount());
        for (int i = 0; i < answerLayout.getChildCount(); i++) {
            EditablePollAnswerView view = (EditablePollAnswerView) answerLayout.getChildAt(i);
            choices.add(view.getText());
        }

        return choices;
    }

    /**
     * The poll is multi choice only when that view is checked; any other state reads as single
     * choice.
     */
    public PollType getPollType() {
        return multiChoiceView.isChecked() ? PollType.MultiChoice : PollType.SingleChoice;
    }

    public String getQuestion() {
        return questionField.getText().toString();
    }
}
