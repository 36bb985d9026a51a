/*
 * Shows the first poll of a PollPost as single-choice or multi-choice rows and, on the positive
 * button, submits the checked choices with UpdateItemsTask. On success it dismisses and records
 * the vote locally through vote.vote. Rows match the poll's choices list by index, which
 * getSelectedChoices depends on. Use the two-argument constructor, which adds the buttons and
 * finds questionView and votesLayout, then bindVote.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.UpdateItemsTask;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.PollType;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import com.koushikdutta.async.future.FutureCallback;

public class PostVoteDialog extends ButtonAlertDialog {

    private PollPost vote;


    private PollType choiceType;
    private List<ChoiceView> choiceViews = new ArrayList<>();
    private TextView questionView;

    private LinearLayout votesLayout;


    /**
     * Maps checked rows back to choices by position. For example, rows 0 and 2 checked give
     * choices 0 and 2 of the first poll. It returns an empty list when there are no polls.
     */
    private List<Poll.PollChoice> getSelectedChoices() {
        List<Poll.PollChoice> result = new ArrayList<>();

        List<Poll> polls = vote.getPolls();
        if (polls == null || polls.isEmpty()) {
            return result;
        }
        Poll poll = polls.get(0);

        int i = 0;
        for (ChoiceView choiceView : choiceViews) {
            if (choiceView.isChecked()) {
                result.add(poll.getChoices().get(i));
            }
            i++;
        }

        return result;
    }


    /**
     * Single-choice mode unchecks every row before checking the clicked one. Multi-choice mode
     * flips only the clicked row.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v instanceof ChoiceView) {
                int id = (int) v.getTag();

                if (choiceType == PollType.SingleChoice) {
                    for (ChoiceView choiceView : choiceViews) {
                        choiceView.setChecked(false);
                    }
                    ((ChoiceView) v).setChecked(true);
                } else {
                    ((ChoiceView) v).toggle();

                }
            }
        }
    };

    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked


                    new UpdateItemsTask(vote, getSelectedChoices()).runWithResourceAndCallback(getContext(), R.string.sending, new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception ex, Boolean newData) {
                            // Failure or a non-TRUE result keeps the dialog open and leaves the
                            // local vote unchanged.
                            if (ex == null && Boolean.TRUE.equals(newData)) {
                                dialog.dismiss();
                                vote.vote(getSelectedChoices());
                            }
                        }
                    });


                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    public PostVoteDialog(Context context) {
        super(context);
        setContentView(R.layout.post_vote);
    }


    public PostVoteDialog bindVote(PollPost vote) {
        this.vote = vote;
        List<Poll> polls = vote.getPolls();

        if (polls != null && polls.size() > 0) {
            Poll poll = polls.get(0);

            // The poll type picks both the row layout and the click behaviour.
            choiceType = poll.getPollType();
            questionView.setText(poll.getQuestion());

            for (Poll.PollChoice pollChoice : poll.getChoices()) {


                ChoiceView choiceView = (ChoiceView) LayoutInflater.from(getContext()).inflate(choiceType == PollType.SingleChoice ? R.layout.single_choice_view : R.layout.multi_choice_view, votesLayout, false);
                votesLayout.addView(choiceView);
                choiceView.setText(pollChoice.getText());
                // The tag equals the row's index, since the size is read before the row is added.
                choiceView.setTag(choiceViews.size());

                choiceView.setOnClickListener(choiceClickListener);
                choiceViews.add(choiceView);
            }
            // select first item for single mode
            if (choiceType == PollType.SingleChoice) {
                try {
                    choiceViews.get(0).setChecked(true);
                } catch (Exception exc) {
                    exc.printStackTrace();

                }
            }
        }
        return this;
    }

    public PostVoteDialog(Context context,
                          int theme) {
        super(context, theme);

        setContentView(R.layout.post_vote);
        setTypeface2(AppUtils.getDefaultTypeface());

        setButton(-1, context.getString(R.string.send), buttonListener,
                getContext().getResources().getColor(R.color.alert_dialog_btn_color)); //BUTTON_POSITIVE == -1

        setButton(-2, context.getString(R.string.cancel), buttonListener,
                getContext().getResources().getColor(R.color.alert_dialog_btn_color)); //BUTTON_NEGATIVE == -2

        // bindVote writes into questionView and votesLayout, so this constructor must run before
        // it.
        questionView = findViewById(R.id.question);

        votesLayout = findViewById(R.id.votes_layout);

    }


}
