/*
 * Builds one poll-answer row: a horizontal text field with a delete icon. setIndex numbers the
 * hint from one and tags the delete icon with the zero-based index, so a listener shared across
 * rows can tell which row was tapped. setForEdit fills and locks the field and hides the icon.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;

/**
 * An editable row for a single poll answer with a delete button.
 */
public class EditablePollAnswerView extends LinearLayout {

    private EditText answerEdit;
    private ImageView deleteButton;

    public EditablePollAnswerView(Context context) {
        this(context, null);
    }

    public EditablePollAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        LinearLayout.inflate(context, R.layout.editable_poll_answer, this);

        deleteButton = (ImageView) findViewById(R.id.delete);
        answerEdit = (EditText) findViewById(R.id.answer);
    }

    public String getText() {
        return answerEdit.getText().toString();
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so a locked row keeps the same width
     * split as editable ones.
     */
    public void setForEdit(String text) {
        answerEdit.setText(text);
        answerEdit.setTextColor(getResources().getColor(R.color.primary_text_color_light));
        answerEdit.setEnabled(false);
        deleteButton.setVisibility(INVISIBLE);
    }

    /**
     * Index 0 gives a hint of the choice string followed by " 1" and a delete tag of 0.
     */
    public void setIndex(int index) {
        answerEdit.setHint(getContext().getString(R.string.choice) + " " + (index + 1));
        deleteButton.setTag(index);
    }

    public void setOnDeleteClickListener(View.OnClickListener clickListener) {
        deleteButton.setOnClickListener(clickListener);
    }

}
