/*
 * A card that wraps a single content view: create inflates the card layout, adds the content at
 * full width and wrapped height, and keeps a typed reference for getContentView. The background
 * color switches between the selected and normal card colors as the pressed state changes.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.lanveto.kowsarnet.R;

public class CardViewEx<V extends View> extends androidx.cardview.widget.CardView {

    private V contentView;

    public CardViewEx(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * root only supplies layout parameters, because inflate runs with attachToRoot false, so the
     * caller must add the returned card. The cast holds only if the card layout's root element is
     * this class.
     */
    public static <V extends View> CardViewEx<V> create(Context context, ViewGroup root, V contentView) {
        if (root == null) {
            throw new IllegalArgumentException("root view must not be null!");
        }

        CardViewEx<V> cardEx = (CardViewEx<V>) LayoutInflater.from(context).inflate(R.layout.card, root, false);
        cardEx.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardEx.contentView = contentView;

        return cardEx;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            this.setCardBackgroundColor(getContext().getResources().getColor(R.color.card_selected_light));
        } else {
            this.setCardBackgroundColor(getContext().getResources().getColor(R.color.card_background_light));
        }
    }

    public V getContentView() {
        return contentView;
    }
}
