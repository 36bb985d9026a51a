/*
 * Row layout that acts as Checkable by handing every check call to its child with id check_mark,
 * and shows its label in the child TextView with id text_view. Both children are looked up only in
 * onFinishInflate, so the row has to be inflated from XML that contains them.
 */
package ir.lanveto.kowsarnet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

    public class ChoiceView extends LinearLayout implements Checkable {

        private Checkable checkMark;
        private TextView textView;

        public ChoiceView(Context context) {
            this(context, null);
        }

        public String getText(){
            // textView is only set in onFinishInflate; before that, or with no text_view child,
            // getText and setText throw a NullPointerException.
            return textView.getText().toString();
        }

        public boolean isChecked() {
            // Without a check_mark child the row always reports unchecked, and setChecked and
            // toggle do nothing.
            return (checkMark == null) ? false : checkMark.isChecked();
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // The cast requires the check_mark child to implement Checkable, such as
            // CheckableImageView.
            checkMark = (Checkable) findViewById(R.id.check_mark);
            textView = (TextView) findViewById(R.id.text_view);
        }

        public void setChecked(boolean checked) {
            if(checkMark != null) checkMark.setChecked(checked);
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }

        public void toggle() {
            if(checkMark != null) checkMark.toggle();
        }

        public ChoiceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }
