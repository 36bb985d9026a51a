/*
 * Renders a document post inside an inflated layout. setData accepts only a Document and copies
 * its info into the title, type, year, abstract and systemic-hint views, hiding each optional part
 * whose value is null or empty. It then rebuilds the owner, other-owner, keyword and school chip
 * rows and the attachment list. Chip rows are changed only through runnables posted on each flow:
 * the clear is posted before the additions, so they run in that order and old chips go before new
 * ones appear. The stored document info and the expanded flag stay in fields for the click
 * listeners to read later.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.PeopleByTagsActivity;
import ir.lanveto.kowsarnet.service.domain.Document;
import ir.lanveto.kowsarnet.service.domain.FileAttachment;
import ir.lanveto.kowsarnet.service.domain.Image;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ExpandableTextViewWithChar;
import ir.lanveto.kowsarnet.widget.PropertyView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class DocumentPostView extends FrameLayout {

    private Context context;
    private TextViewEx titleView;
    private TextViewEx systemicHintView;
    private PropertyView documentTypeView;
    private PropertyView documentYearView;
    private LinearLayout attachmentsLayout;
    private LinearLayout ownersLayout;
    private LinearLayout otherOwnersLayout;
    private LinearLayout abstractLayout;
    private LinearLayout tagsLayout;
    private LinearLayout schoolsLayout;

    private ImageView systemicImage;
    private ImageView expandImage;
    private FlowLayout ownersFlow;
    private FlowLayout otherOwnersFlow;
    private FlowLayout tagsFlow;
    private FlowLayout schoolsFlow;
    private LinearLayout moreLayout;

    private ExpandableTextViewWithChar abstractText;
    /**
     * Set by each setData call and read later by the systemic-icon click to show the document's
     * tooltip.
     */
    private Document.DocumentInfo docInfo;
    /**
     * Starts false and is flipped only by toggleExpanded, which keeps the chevron icon and the
     * "more" section in step with it.
     */
    private boolean expanded;
    /**
     * These three lists hold copies of the latest school, keyword and other-owner arrays, replaced
     * whenever setData finds that array non-empty.
     */
    private List<String> schoolNames;
    private List<String> tagNames;
    private List<String> otherOwnerNames;

    public DocumentPostView(Context context) {
        this(context, null);
    }

    public DocumentPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this view must come before the lookups below, since every findViewById
        // searches the children this call adds.
        FrameLayout.inflate(context, R.layout.post_document_view, this);

        this.context = context;

        PropertyView titleProperty = (PropertyView) findViewById(R.id.document_title);
        titleView = (TextViewEx) findViewById(R.id.duc_title);
        documentTypeView = (PropertyView) findViewById(R.id.document_type);
        documentYearView = (PropertyView) findViewById(R.id.document_year);
        attachmentsLayout = (LinearLayout) findViewById(R.id.attachments);
        ownersLayout = (LinearLayout) findViewById(R.id.lnOwners);
        otherOwnersLayout = (LinearLayout) findViewById(R.id.lnOtherOwners);
        abstractLayout = (LinearLayout) findViewById(R.id.ln_document_abstract);
        tagsLayout = (LinearLayout) findViewById(R.id.ln_tags);
        schoolsLayout = (LinearLayout) findViewById(R.id.lnSchools);
        moreLayout = (LinearLayout) findViewById(R.id.ln_doc_more);
        abstractText = (ExpandableTextViewWithChar) findViewById(R.id.document_abstract);
        systemicHintView = (TextViewEx) findViewById(R.id.txt_systemic_hint);

        ownersFlow = (FlowLayout) findViewById(R.id.flow_layout_owners);
        otherOwnersFlow = (FlowLayout) findViewById(R.id.flow_layout_othere_owners);
        tagsFlow = (FlowLayout) findViewById(R.id.flow_layout_tags);
        schoolsFlow = (FlowLayout) findViewById(R.id.flow_layout_school);

        // The schools flow shares the listener that each school chip uses; a click on the flow
        // itself carries no tag and is ignored.
        schoolsFlow.setOnClickListener(tagClickListener);

        // The expand row and its chevron share one listener, so a tap on either toggles the same
        // state.
        findViewById(R.id.ln_expand).setOnClickListener(expandClickListener);

        expandImage = (ImageView) findViewById(R.id.img_expand);
        expandImage.setOnClickListener(expandClickListener);

        systemicImage = (ImageView) findViewById(R.id.is_systemic);
        // The systemic icon uses the same listener, which tells it apart from the expand controls
        // by view id.
        systemicImage.setOnClickListener(expandClickListener);
    }

    /**
     * Dispatches on the clicked view's id: the two expand controls toggle the "more" section, and
     * the systemic icon shows the stored document's systemic tooltip in a long toast.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ln_expand:
                case R.id.img_expand:
                    toggleExpanded();
                    break;
                case R.id.is_systemic:
                    AppUtils.showLongToast(context, docInfo.getSystemicTooltip()).show();
                    break;
            }
        }
    };

    /**
     * Builds a plain chip for a free-text owner name. It has wrap-content size (-2 in both
     * directions) and 4 px margins, and it has no tag or click listener, so it is display-only.
     * The addition is posted so it runs after the clear that setData posts earlier on the same
     * flow.
     */
    private void addOtherOwner(String s) {
        RecipientView otherOwnerView = new RecipientView(context);

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(-2, -2));
        lp.setMargins(4, 4, 4, 4);
        otherOwnerView.setLayoutParams(lp);
        otherOwnerView.setBackgroundResource(R.color.edit_group_item_back_color);
        otherOwnerView.setText(s);

        otherOwnersFlow.post(new Runnable() {
            @Override
            public void run() {
                otherOwnersFlow.addView(otherOwnerView);
            }
        });
    }

    /**
     * Adds an owner as a people item filled from the User, with the same wrap-content size and 4
     * px margins as the other chips, posted after the flow's clear.
     */
    private void addOwner(User item) {
        SimplePeopleItemView simplePeopleItemView = new SimplePeopleItemView(context);

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(-2, -2));
        lp.setMargins(4, 4, 4, 4);
        simplePeopleItemView.setLayoutParams(lp);
        simplePeopleItemView.setData(item);

        ownersFlow.post(new Runnable() {
            @Override
            public void run() {
                ownersFlow.addView(simplePeopleItemView);
            }
        });
    }

    /**
     * A school chip differs from the other chips in carrying its name as the view tag and sharing
     * tagClickListener. Tapping it therefore opens the people list filtered by that school.
     */
    private void addSchool(String school) {
        RecipientView schoolView = new RecipientView(context);

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(-2, -2));
        lp.setMargins(4, 4, 4, 4);
        schoolView.setLayoutParams(lp);
        schoolView.setBackgroundResource(R.color.edit_group_item_back_color);
        schoolView.setText(school);
        schoolView.setTag(school);
        schoolView.setOnClickListener(tagClickListener);

        schoolsFlow.post(new Runnable() {
            @Override
            public void run() {
                schoolsFlow.addView(schoolView);
            }
        });
    }

    /**
     * Keyword chips get neither a tag nor a click listener, so tapping one does nothing.
     */
    private void addTag(String s) {
        RecipientView tagView = new RecipientView(context);

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(-2, -2));
        lp.setMargins(4, 4, 4, 4);
        tagView.setLayoutParams(lp);
        tagView.setBackgroundResource(R.color.edit_group_item_back_color);
        tagView.setText(s);

        tagsFlow.post(new Runnable() {
            @Override
            public void run() {
                tagsFlow.addView(tagView);
            }
        });
    }

    /**
     * Flips the flag and then applies it. For example, from false the first tap sets true, shows
     * the up chevron and makes the "more" section visible; a second tap restores the down chevron
     * and hides the section as GONE.
     */
    private void toggleExpanded() {

        expanded = !expanded;

        expandImage.setImageResource(expanded ? R.drawable.ic_chevron_circle_up : R.drawable.ic_chevron_circle_down);
        moreLayout.setVisibility(expanded ? VISIBLE : GONE);
    }

    /**
     * Views without a tag, such as the schools flow itself, return early. For a tagged chip it
     * starts PeopleByTagsActivity with the tag name fixed to "school_title" and the tag's string
     * form passed as both the value and the label.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            Intent detailIntent = new Intent(getContext(), PeopleByTagsActivity.class);
            detailIntent.putExtra("peopleTagName", "school_title");
            detailIntent.putExtra("peopleTagValue", String.valueOf(v.getTag()));
            detailIntent.putExtra("peopleTagLable", String.valueOf(v.getTag()));
            getContext().startActivity(detailIntent);
        }
    };

    /**
     * Supplies drawables for img tags in the abstract HTML by mapping each image source to a
     * bundled emoji drawable.
     */
    private Html.ImageGetter emojiImageGetter = new Html.ImageGetter() {

        public Drawable getDrawable(String source) {
            // The source's path and extension are dropped and hyphens become underscores. For
            // example, "a/b/smile-face.png" gives "smile_face", which is looked up as
            // "emoji_smile_face".
            String catalog = org.apache.commons.io.FilenameUtils.getBaseName(source).replaceAll("-", "_");
            // resolve the bundled emoji drawable by its resource name
            int drawable = getContext().getResources().getIdentifier(
                    "emoji_"+ catalog, "drawable", getContext().getPackageName());

            // getIdentifier returns 0 when no drawable has that name, in which case this getter
            // returns null for the image.
            if (drawable > 0) {
                Drawable emoji = getResources().getDrawable(drawable);
                // The emoji is sized as a square whose side is the abstract's line height minus
                // the normal item padding, so it sits within one line of text.
                int px = abstractText.getLineHeight() - getResources().getDimensionPixelSize(R.dimen.item_padding_normal);
                emoji.setBounds(0, 0, px, px);

                return emoji;
            }
            return null;
        }
    };

    /**
     * Clearing is posted rather than done at once so it goes on the same queue as the posted chip
     * additions and runs ahead of those that setData posts after it.
     */
    private void clearFlow(final FlowLayout flow) {
        flow.post(new Runnable() {
            @Override
            public void run() {
                flow.removeAllViews();
            }
        });
    }

    private void showOwners(List<User> owners) {
        for (int i = 0; i < owners.size(); i++) {
            addOwner(owners.get(i));
        }
    }

    private void showOtherOwners(String[] otherOwners) {
        // The array is wrapped in a new mutable list that replaces the previous one. setData calls
        // this only after checking that the array is non-null and non-empty.
        otherOwnerNames = new ArrayList<>(Arrays.asList(otherOwners));
        if (otherOwnerNames != null && otherOwnerNames.size() > 0)
            for (int i = 0; i < otherOwnerNames.size(); i++) {
                addOtherOwner(otherOwnerNames.get(i));
            }
    }

    private void showTags(String[] keywords) {
        tagNames = new ArrayList<>(Arrays.asList(keywords));
        if (tagNames != null && tagNames.size() > 0)
            for (int i = 0; i < tagNames.size(); i++) {
                addTag(tagNames.get(i));
            }
    }

    private void showSchools(String[] keywords) {
        schoolNames = new ArrayList<>(Arrays.asList(keywords));
        if (schoolNames != null && schoolNames.size() > 0)
            for (int i = 0; i < schoolNames.size(); i++) {
                addSchool(schoolNames.get(i));
            }
    }

    /**
     * Fills every section from the post and throws IllegalArgumentException for anything but a
     * Document. Because it clears the chip rows and the attachment list first, calling it again
     * replaces the earlier content instead of adding to it.
     */
    public void setData(Post post) {
        if (!(post instanceof Document)) {
            throw new IllegalArgumentException("this post is not documentation post");
        }

        Document doc = (Document) post;
        docInfo = doc.getInfo();
        titleView.setText(docInfo.getTitle());
        documentTypeView.setValue(docInfo.getDocumentTypeTitle());
        // The abstract is parsed as HTML with the emoji getter only when it is non-null and not
        // exactly ""; whitespace-only text still shows the section.
        if ((docInfo.getAbstract() != null) && (!docInfo.getAbstract().equals(""))) {
            Spanned s = NavigationUtils.fromHtml(docInfo.getAbstract(), emojiImageGetter);
            abstractText.setText(s);
            abstractLayout.setVisibility(VISIBLE);
        } else{
            abstractLayout.setVisibility(GONE);
        }
        if ((docInfo.getSystemicHint() != null) && (!docInfo.getSystemicHint().equals(""))) {
            systemicHintView.setText(docInfo.getSystemicHint());
            systemicHintView.setVisibility(VISIBLE);
        }else{
            systemicHintView.setVisibility(GONE);
        }

        if ((docInfo.getYear() != null) && (!docInfo.getYear().equals(""))) {
            documentYearView.setValue(docInfo.getYear());
            documentYearView.setVisibility(VISIBLE);
        }else{
            documentYearView.setVisibility(GONE);
        }

        // All four flows get their clear posted before any show call posts additions. Without
        // this, each setData call would append chips after those of the previous document.
        clearFlow(ownersFlow);
        clearFlow(otherOwnersFlow);
        clearFlow(tagsFlow);
        clearFlow(schoolsFlow);

        if (docInfo.getOwners() != null && docInfo.getOwners().size() > 0) {
            ownersLayout.setVisibility(VISIBLE);
            showOwners(docInfo.getOwners());
        } else
            ownersLayout.setVisibility(GONE);

        // Each chip section is shown only when its source is non-null and non-empty; otherwise the
        // whole labelled row is hidden.
        if (docInfo.getOtherOwners() != null && docInfo.getOtherOwners().length > 0) {
            otherOwnersLayout.setVisibility(VISIBLE);
            showOtherOwners(docInfo.getOtherOwners());
        } else
            otherOwnersLayout.setVisibility(GONE);

        if (docInfo.getKeyWords() != null && docInfo.getKeyWords().length > 0) {
            tagsLayout.setVisibility(VISIBLE);
            showTags(docInfo.getKeyWords());
        } else
            tagsLayout.setVisibility(GONE);

        if (docInfo.getSchools() != null && docInfo.getSchools().length > 0) {
            schoolsLayout.setVisibility(VISIBLE);
            showSchools(docInfo.getSchools());
        } else
            schoolsLayout.setVisibility(GONE);

        systemicImage.setVisibility(docInfo.isSystemic() ? VISIBLE : GONE);

        //  add attachments
        attachmentsLayout.removeAllViews();
        // Unlike the chips, attachments are removed synchronously. New ones are added only when
        // the document reports at least one attachment: images first, each using its master-size
        // URL, then files, every row at full width and wrap-content height.
        if (doc.getAttachmentsCount() > 0) {
            List<Image> imageAttachments = doc.getImageAttachments();
            if (imageAttachments != null && imageAttachments.size() > 0) {
                for (Image image : imageAttachments) {

                    View view = ItemViewFactory.getInstance().createLinkView(getContext(), image.getTitle(),
                            image.getId(), image.getUrl(ImageSize.Master),
                            image.getWidth(), image.getHeight(), image.getExtension(), image.getName(),
                            image.getMimeType(), image.getSizeInBytes());

                    attachmentsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            List<FileAttachment> fileAttachments = doc.getFileAttachments();
            if (fileAttachments != null && fileAttachments.size() > 0) {
                for (FileAttachment file : fileAttachments) {

                    View view = ItemViewFactory.getInstance().createTextPostView(getContext(), file.getTitle(),
                            file.getId(), file.getUrl(), file.getSize(),
                            file.getDownloadCount(), file.getIcon(), file.getType(), file.getName(),
                            file.getMimeType(), file.getSizeInBytes(), post, file.getName());
                    attachmentsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }
}
