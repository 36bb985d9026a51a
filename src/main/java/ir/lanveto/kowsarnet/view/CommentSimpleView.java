/*
 * Shows one comment as a user name above HTML-formatted text, in which image tags become emoji
 * drawables from the app's resources. setComment fills the two views found by the two-argument
 * constructor, and imageGetter supplies each image while fromHtml builds the text.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.TextViewExEmoji;

public class CommentSimpleView extends LinearLayout {
	TextView userNameView;
	TextViewExEmoji commentTextView;

	public CommentSimpleView(Context context) {
		this(context, null);
	}

	/**
	 * Returns without touching the views when the comment, its owner or the owner's user name is
	 * null, so a reused view keeps the text it showed before.
	 */
	public void setComment(Comment comment) {
		if (comment == null || comment.getOwner() == null || comment.getOwner().getUserName() == null)
			return;
		userNameView.setText(comment.getOwner().getUserName());

		Spanned spanned = NavigationUtils.fromHtml(comment.getText(), imageGetter);
		commentTextView.setText(spanned, TextView.BufferType.SPANNABLE);

	}

	public CommentSimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.comment_simple_item, this);
		userNameView = (TextView) findViewById(R.id.comment_user_name);
		commentTextView = (TextViewExEmoji) findViewById(R.id.comment_text);
	}

	/**
	 * Maps an image source to a drawable name: the base name, without folder or extension, with
	 * hyphens turned into underscores and prefixed by emoji_, so icons/smile-big.png looks up
	 * emoji_smile_big. getIdentifier gives 0 when no such drawable exists, and then null is
	 * returned.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String code) {
			String name = org.apache.commons.io.FilenameUtils.getBaseName(code).replaceAll("-", "_");
			Resources res = getContext().getResources();
			int id = res.getIdentifier("emoji_" + name, "drawable", getContext().getPackageName());

			if (id > 0) {
				Drawable drawable = getResources().getDrawable(id);
				// The square side is the text line height minus the normal item padding, e.g. a 48
				// px line and 8 px padding give a 40 by 40 px image.
				int size = commentTextView.getLineHeight() - getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
				drawable.setBounds(0, 0, size, size);
				return drawable;
			}
			return null;
		}
	};
}
