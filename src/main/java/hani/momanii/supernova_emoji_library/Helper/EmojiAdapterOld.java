/*
 * Supplies grid cells for a list of Emojicon items as an ArrayAdapter. getView recycles each
 * cell's text view through a ViewHolder stored in the view's tag and shows the item's emoji text.
 * It also attaches a click handler that looks up a text shortcut for the item and passes the item
 * and the shortcut to the listener field. The handler calls listener directly, so the listener
 * must be set before any cell is clicked.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import hani.momanii.supernova_emoji_library.R;
import hani.momanii.supernova_emoji_library.emoji.Emojicon;

class EmojiAdapterOld extends ArrayAdapter<Emojicon> {

   /**
    * Receives every cell click with the clicked item and its shortcut text. Nothing in this class
    * assigns it, so the owner sets it after construction.
    */
   EmojiconGridView.OnEmojiconClickedListener listener;

    /**
     * Passed to each text view only when that view is first inflated, so recycled views keep the
     * value they were created with.
     */
    private boolean useSystemDefault;

    protected EmojiAdapterOld(Context context, List<Emojicon> data){
        // getView inflates the same layout itself, so the layout id given to the superclass plays
        // no part in rendering here.
        super(context, R.layout.emojicon_item, data);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A null convertView means no recycled cell is available. A new cell is then inflated, and
        // its text view is found once and stored in the tag. Otherwise the stored holder is
        // reused, which avoids calling findViewById on every scroll.
        if(v == null){
            LayoutInflater inflaterEmoji = LayoutInflater.from(getContext());
            // Inflating with a null parent means the XML root's layout parameters are not resolved
            // against the grid.
            v = inflaterEmoji.inflate(R.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.textView = (EmojiconTextView) v.findViewById(R.id.emojicon_icon);
            holder.textView.setUseSystemDefault(useSystemDefault);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        Emojicon emoji = getItem(position);
        holder.textView.setText(emoji.getEmoji());

        // to view emoji shortcut for each emoji
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emojicon = null;
                // The match compares the item's toString result with fixed strings. An item that
                // matches none of the cases leaves emojicon null, and the listener is still
                // called, with null as the shortcut.
                switch (getItem(position).toString()){
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d85":
                         emojicon = " :( ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d6c":
                            emojicon = " ;) ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d65":
                          emojicon = " :)) ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0c96":
                          emojicon = " :-? ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d8a":
                          emojicon = " :-S ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d92":
                          emojicon = " :-O ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@263a":
                        emojicon = " :\"|| ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d83":
                        emojicon = " :-w ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d90":
                        emojicon = " :(( ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d8f":
                          emojicon = " :D ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d87":
                          emojicon = " X( ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0da5":
                          emojicon = " :) ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d74":
                          emojicon = " [-( ";
                        break;
                    case "hani.momanii.supernova_emoji_library.emoji.Emojicon@1b0d73":
                          emojicon = " :| ";
                        break;

                }
                listener.onEmojiconClicked(getItem(position),emojicon);
            }
        });
        return v;
    }

    class ViewHolder {
        EmojiconTextView textView;
    }
}
