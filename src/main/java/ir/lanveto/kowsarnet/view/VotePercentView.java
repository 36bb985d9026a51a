/*
 * Shows one poll choice as a line of text, a percent label and a progress bar out of 100.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Poll;

public class VotePercentView extends LinearLayout {

    private TextView answerText, percentText;
    private ProgressBar progressBar;

    public VotePercentView(Context context) {
        this(context, null);
    }

    public void bindOption(int i, Poll poll, Poll.PollChoice choice) {
        // The answer_vote format receives the choice number i, the choice text and its vote count,
        // in that order.
        String text = String.format(getContext().getString(R.string.answer_vote), i, choice.getText(), choice.getVoteCount());
        answerText.setText(text);
        // The label and the bar both use the value from poll.getVotePercent. With the max fixed at
        // 100, a value of 40 shows "40%" and fills the bar to 40 percent.
        percentText.setText(String.valueOf(poll.getVotePercent(choice)) + "%");
        progressBar.setMax(100);
        progressBar.setProgress(poll.getVotePercent(choice));
    }

    public VotePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.vote_percent, this);
        answerText = (TextView) findViewById(R.id.answer);
        percentText = (TextView) findViewById(R.id.percent);
        progressBar = (ProgressBar) findViewById(R.id.percent_progress);
    }

}
