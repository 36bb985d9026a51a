/*
 * Stand-in for hani.momanii.supernova_emoji_library.Actions.EmojIconActions (a fork of
 * SuperNova-Emoji, which no registry here serves; the fork takes its colours as ints). It shows an
 * emoji panel at the bottom of the root view (a popup as tall as the soft keyboard was, or 250 dp)
 * with the app's emoji set; a tap writes the emoji's text shortcut (":)" and so on, as the vendored
 * EmojiAdapterOld gives them) into the edit text at the cursor, and the backspace key of the panel
 * deletes like the keyboard's. It watches the root view's visible height to tell the keyboard
 * listener when the soft keyboard opens and closes.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;

import hani.momanii.supernova_emoji_library.Helper.EmojiconGridView;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;
import hani.momanii.supernova_emoji_library.emoji.Emojicon;

public class EmojIconActions {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    /** The panel's emoji, and the text each one writes. */
    private static final List<Emojicon> EMOJI = Arrays.asList(
            Emojicon.fromCodePoint(0x1F62C), Emojicon.fromCodePoint(0x1F62F), Emojicon.fromCodePoint(0x1F609),
            Emojicon.fromCodePoint(0x1F610), Emojicon.fromCodePoint(0x1F62D), Emojicon.fromCodePoint(0x1F602),
            Emojicon.fromCodePoint(0x1F622), Emojicon.fromCodePoint(0x1F624), Emojicon.fromCodePoint(0x1F627),
            Emojicon.fromCodePoint(0x1F642), Emojicon.fromCodePoint(0x1F914), Emojicon.fromCodePoint(0x1F620),
            Emojicon.fromCodePoint(0x1F611), Emojicon.fromChar('\u263a'));
    private static final String[] SHORTCUTS = {
            " :D ", " :-O ", " ;) ",
            " :| ", " :(( ", " :)) ",
            " :( ", " X( ", " :-S ",
            " :) ", " :-? ", " :-w ",
            " [-( ", " :\"|| "};

    private final Context context;
    private final View rootView;
    private final EditText editText;
    private final int iconPressedColor;
    private final int tabsColor;
    private final int backgroundColor;

    private boolean useSystemEmoji;
    private KeyboardListener keyboardListener;
    private PopupWindow popup;
    private boolean keyboardOpen;
    private int keyboardHeight;

    private final EmojiconGridView.OnEmojiconClickedListener clickedListener = new EmojiconGridView.OnEmojiconClickedListener() {
        @Override
        public void onEmojiconClicked(Emojicon emojicon, String shortcut) {
            String value = shortcut != null ? shortcut : emojicon.getEmoji();
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), value, 0, value.length());
        }
    };

    /**
     * emojiButton is accepted and never used: no click listener or icon change is set on it,
     * unlike SuperNova-Emoji, whose button toggles the panel and switches its icon.
     */
    public EmojIconActions(Context context, View rootView, EditText emojiconEditText, ImageView emojiButton,
                           int iconPressedColor, int tabsColor, int backgroundColor) {
        this.context = context;
        this.rootView = rootView;
        this.editText = emojiconEditText;
        this.iconPressedColor = iconPressedColor;
        this.tabsColor = tabsColor;
        this.backgroundColor = backgroundColor;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    public void setUseSystemEmoji(boolean useSystemEmoji) {
        this.useSystemEmoji = useSystemEmoji;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /** Opens the panel (its emoji are drawn as setUseSystemEmoji said then), or closes it. */
    public void ShowEmojIcon() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
        if (popup == null) {
            popup = new PopupWindow(createPanel(), ViewGroup.LayoutParams.MATCH_PARENT, 0, false);
        }
        popup.setHeight(keyboardHeight > 0 ? keyboardHeight : dp(250));
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void closeEmojIcon() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void checkKeyboard() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int hidden = screenHeight - visible.bottom;
        boolean open = hidden > screenHeight * 0.15;
        if (open) {
            keyboardHeight = hidden;
        }
        if (open != keyboardOpen) {
            keyboardOpen = open;
            if (keyboardListener != null) {
                if (open) {
                    keyboardListener.onKeyboardOpen();
                } else {
                    keyboardListener.onKeyboardClose();
                }
            }
        }
    }

    private View createPanel() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(backgroundColor);

        LinearLayout strip = new LinearLayout(context);
        strip.setGravity(Gravity.END);
        strip.setBackgroundColor(tabsColor);
        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setBackground(pressedBackground());
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        });
        strip.addView(backspace, new LinearLayout.LayoutParams(dp(48), dp(40)));
        panel.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(48));
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<Emojicon>(context, 0, EMOJI) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EmojiconTextView cell = (EmojiconTextView) convertView;
                if (cell == null) {
                    cell = new EmojiconTextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    cell.setPadding(0, dp(6), 0, dp(6));
                    cell.setBackground(pressedBackground());
                    cell.setUseSystemDefault(useSystemEmoji);
                }
                cell.setText(getItem(position).getEmoji());
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedListener.onEmojiconClicked(EMOJI.get(position), SHORTCUTS[position]);
            }
        });
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return panel;
    }

    private StateListDrawable pressedBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(iconPressedColor));
        return background;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
