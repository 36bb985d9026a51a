/*
 * Shows the first poll of a poll post: its question, the vote count, one VotePercentView per
 * choice, and a vote button that opens PostVoteDialog. setData keeps the post for the click
 * listener, which casts it to PollPost. That cast holds because setData throws for any other type.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.PostVoteDialog;
import ir.lanveto.kowsarnet.service.domain.Poll;
import ir.lanveto.kowsarnet.service.domain.PollPost;
import ir.lanveto.kowsarnet.service.domain.Post;

import java.util.List;

public class PollPostView extends FrameLayout {

    private TextView questionView;
    private TextView voteCountView;
    private LinearLayout votesLayout;
    private View voteButton;

    private Post post;

    public PollPostView(Context context) {
        this(context, null);
    }

    public PollPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.post_poll_view, this);

        questionView = findViewById(R.id.question);
        voteCountView = findViewById(R.id.vote_count);
        votesLayout = findViewById(R.id.votes_layout);
        voteButton = findViewById(R.id.vote);

        voteButton.setOnClickListener(clickListener);
    }

    public void setData(Post item) {
        if (!(item instanceof PollPost)) throw new IllegalArgumentException("this post is not poll post");

        post = item;

        List<Poll> polls = ((PollPost) item).getPolls();
        // A null or empty list returns after storing the post but before any view is updated; only
        // polls.get(0) is ever shown.
        if (polls == null || polls.size() <= 0) return;

        Poll poll = polls.get(0);

        // The button is shown only when the poll is active and the user can vote; otherwise it is
        // GONE and takes no space.
        voteButton.setVisibility(poll.isActive() && poll.isUserCanVote() ? VISIBLE : GONE);
        questionView.setText(poll.getQuestion());
        // vote_count is a format string, filled here with the poll's vote total.
        String countText = String.format(getContext().getResources().getString(R.string.vote_count), poll.getVotesCount());
        voteCountView.setText(countText);

        // Options are numbered from 1 in getChoices order. Old option views are removed first, so
        // rebinding does not duplicate them.
        int optionNumber = 1;
        votesLayout.removeAllViews();
        for (Poll.PollChoice c : poll.getChoices()) {
            VotePercentView optionView = new VotePercentView(getContext());
            votesLayout.addView(optionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            optionView.bindOption(optionNumber++, poll, c);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vote) {
                // The dialog receives the poll post stored by the latest setData.
                PostVoteDialog dialog = new PostVoteDialog(getContext(), R.style.Theme_Kowsarnet_Dialog_Alert);
                dialog.bindVote((PollPost) post);
                dialog.show();
            }
        }
    };
}
