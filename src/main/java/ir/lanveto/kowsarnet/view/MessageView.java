/*
 * Shows a message count badge from a fixed layout. A non-empty count makes the badge parent
 * visible with that text, while null or empty text hides it. All three constructors inflate the
 * same layout and look up the two views.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

public class MessageView extends FrameLayout {

    private TextView messagesCount;
    private RelativeLayout messagesCountParent;

    public MessageView(Context context) {
        super(context);
        init(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.message_view, this, true);
        messagesCountParent = (RelativeLayout) findViewById(R.id.messages_count_parent);
        messagesCount = (TextView) findViewById(R.id.messages_count);
    }

    public void setMessagesCount(CharSequence messagesCount) {
        // Only non-empty text shows the badge. Hiding leaves the previous count text unchanged,
        // but it isn't visible while the parent is GONE.
        if (messagesCount != null && messagesCount.length() != 0) {
            messagesCountParent.setVisibility(VISIBLE);
            this.messagesCount.setText(messagesCount);
        } else
            messagesCountParent.setVisibility(GONE);
    }
}
