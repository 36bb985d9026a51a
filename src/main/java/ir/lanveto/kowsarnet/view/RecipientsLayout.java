/*
 * Lets the user pick post recipients from a grid of circles fetched from the server, with the
 * entries whose ids match the public and the hambahshaye types handled as exclusive choices.
 * setRecipients stores the caller's list and starts a fetch; the result fills circles, and
 * updateCircleList decides whether to show a truncated first-ten list behind a more/less button.
 * The click handler never edits recipients itself: each check or uncheck is posted as an
 * ItemActionEvent on the default EventBus. Two listeners registered in the constructor react to
 * removal, addition and reset events by reloading or redrawing the grid, until
 * onDetachedFromWindow unregisters them.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.ChecklistAdapter;
import ir.lanveto.kowsarnet.app.RecipientsFragment;
import ir.lanveto.kowsarnet.content.ActionRecord;
import ir.lanveto.kowsarnet.content.DialogTask;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.FetchRecipientsTask;
import ir.lanveto.kowsarnet.content.ItemActionEvent;
import ir.lanveto.kowsarnet.content.PersonEvent;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import com.koushikdutta.async.future.FutureCallback;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecipientsLayout extends LinearLayout {

	private Context context;
	private GridView gridView;
	private ButtonEx moreButton;
	private List<GroupInfo> recipients;
	/**
	 * Full list of circles from the latest successful fetch; loadCircles replaces it as a whole
	 * and never merges.
	 */
	private List<GroupInfo> circles = new ArrayList<GroupInfo>();
    /**
     * The first moreThreshold entries of circles, rebuilt only when circles is longer than the
     * threshold.
     */
    private List<GroupInfo> visibleCircles = new ArrayList<GroupInfo>();
    /**
     * When true the grid shows visibleCircles, otherwise the full circles list.
     */
    private boolean expanded;
	/**
	 * Circle count above which the list is truncated: with 14 circles, indices 0 to 9 go into
	 * visibleCircles and the more button appears; with 10 or fewer the button is hidden.
	 */
	private int moreThreshold = 10;
    private ChecklistAdapter adapter;
	/**
	 * These ids are compared against GroupInfo.getId() to spot special entries: ids 1 and -2 are
	 * treated as exclusive of other recipients, and id 2 is exempt from the empty-circle warning.
	 */
	private int publicRecipientType = 1;
	private int circleRecipientType = 2;
	private int hambahshayeRecipientType = -2;
    /**
     * Limits the first-time circles prompt to once per layout instance, even while the stored
     * setting still reports a first time.
     */
    private boolean firstTimeCircles = true;
    private boolean debugMode = false;


    public RecipientsLayout(Context context) {
		this(context, null);
	}

	public RecipientsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.recipients_header_view, this);
		this.context = getContext();
		// The isRegistered check stops a second registration of the same listener object, and any
		// exception from EventBus is printed and swallowed so construction still finishes.
		try {
			if (!EventBus.getDefault().isRegistered(recipientEventListener))
				EventBus.getDefault().register(this.recipientEventListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!EventBus.getDefault().isRegistered(resetEventListener))
				EventBus.getDefault().register(this.resetEventListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		gridView = (GridView) findViewById(R.id.circles_grid_view);

		moreButton = (ButtonEx) findViewById(R.id.btnMore);
		moreButton.setOnClickListener(moreClickListener);

		gridView.setOnItemClickListener(itemClickListener);
	}

    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnMore) {
                // Each tap flips the mode and rebuilds the grid from the matching list.
                expanded = !expanded;
                if (expanded)
                    showCircles(visibleCircles);
                else
                    showCircles(circles);
            }
        }
    };

	private void showCircles(List<GroupInfo> data){
        // A fresh adapter is built from a copy of the given list on every call, and the current
        // recipients are marked as checked, so the grid reflects both the chosen list and the
        // selection at that moment.
        adapter = new ChecklistAdapter(context, 0, new ArrayList<GroupInfo>(data));
		adapter.setCheckedItems(recipients);
		gridView.setAdapter(adapter);

        if (expanded)
            moreButton.setText(R.string.more);
        else
            moreButton.setText(R.string.less);
	}

    private void updateCircleList(){

        // Truncation forces expanded to true and clears visibleCircles before refilling it, so
        // repeated calls never duplicate entries.
        if (circles.size() > moreThreshold){
            expanded = true;
            setMoreButtonVisible(true);
            visibleCircles.clear();
            for (int i = 0; i < circles.size(); i++)
                if (i < moreThreshold)
                    visibleCircles.add(circles.get(i));
        }
        else{
            setMoreButtonVisible(false);
        }

        // When circles is at or under the threshold, the existing value of expanded decides which
        // list is drawn.
        if (expanded)
            showCircles(visibleCircles);
        else
            showCircles(circles);
    }

    private void setMoreButtonVisible(boolean visible){
        if (visible)
            moreButton.setVisibility(VISIBLE);
        else
            moreButton.setVisibility(GONE);
    }

	private void loadCircles(final boolean refresh) {
		DialogTask<ListResponse<GroupInfo>> task = new FetchRecipientsTask();
		// The fetch runs with a loading message, and only its callback touches the grid, after the
		// result arrives.
		task.runWithMessageAndCallback(context, context.getString(R.string.loading), new FutureCallback<ListResponse<GroupInfo>>() {
			@Override
			public void onCompleted(Exception exception, ListResponse<GroupInfo> res) {

                if (app.api.ApiUrls.debugMode)
                    Log.e("LOG", "getPostCirclesForSendPost result: " + app.api.KowsarnetServiceApi.getGson().toJson(res));

				// Failed, null or unsuccessful responses leave circles and the grid as they were.
				if (exception == null && res != null && res.isSuccess() && res.getResult() != null) {
					circles = res.getItems2();
                    updateCircleList();
				}
			}
		});
	}

    private void refreshGrid(){
        if (expanded)
            showCircles(visibleCircles);
        else
            showCircles(circles);
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registrations in the constructor; without it the bus would keep holding
		// and calling these listeners after the view is gone.
		EventBus.getDefault().unregister(recipientEventListener);
		EventBus.getDefault().unregister(resetEventListener);
	}

	public void clearRecipients(){

		if (debugMode)
			Log.e("LOG", "aaaaaaaaaaaaaaaaaa 11: " + app.api.KowsarnetServiceApi.getGson().toJson(recipients));

		try {
			// Walks backward because each REMOVE event reaches recipientEventListener, which
			// removes that entry from recipients. With EventBus's default delivery on the posting
			// thread, going from the end means each removal only shifts indices already visited:
			// with three recipients, indices 2, 1 and 0 are posted in turn.
			if (recipients != null && recipients.size() > 0)
				for (int i = recipients.size() - 1; i >= 0; i--)
					EventBus.getDefault().post(new ItemActionEvent(false, recipients.get(i), EventType.REMOVE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setRecipients(List<GroupInfo> recipients){
        // The list is kept by reference, not copied, so later REMOVE events and the reset listener
        // change the caller's list as well.
        this.recipients = recipients;
        loadCircles(true);
    }

	public void uncheckSpecialRecipients(){

		try {
			if (recipients != null && recipients.size() > 0) {
				for (int i = 0; i < recipients.size(); i++) {
					// Each public or hambahshaye entry gets an unchecked EDIT, and the adapter is
					// cleared and the grid rebuilt from circles.
					if (recipients.get(i).getId() == publicRecipientType ||
							recipients.get(i).getId() == hambahshayeRecipientType) {
						EventBus.getDefault().post(new ItemActionEvent(false, recipients.get(i), EventType.EDIT));

                        adapter.clear();
                        updateCircleList();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping a checked cell simply unchecks it. Tapping an unchecked cell takes one of three
	 * paths by the item's id: the public and hambahshaye entries may ask before replacing other
	 * choices, and any other circle first checks whether a special entry is already chosen. Every
	 * path ends, either directly or from a dialog's positive button, by toggling the cell and
	 * posting an EDIT event that carries its new checked state.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			final RecipientCircleView recipientView = (RecipientCircleView) view;
			final GroupInfo item = recipientView.getData();

			// Individually selected people are read once here and captured by the dialog callbacks
			// below.
			final List<User> selected = RecipientsFragment.getSelectedPeople();

            if (!recipientView.isChecked()) {
                if (item.getId() == publicRecipientType) { // agar 'omumi' intekhab shod
                    // With nothing chosen yet, the entry is checked directly, or after a one-time
                    // explanation while the stored first-time flag is set; the flag is bumped
                    // before the dialog is shown, so it advances even if the user declines.
                    if (recipients.size() <= 0 && (selected == null || selected.size() <= 0)) {

						if (AppSettings.getInstance().isFirstTimeSendPostPublic()){

							AppSettings.getInstance().incrementFirstTimeSendPostPublic();

							AlertDialogs.showApproveDialog(context, context.getResources().getString(R.string.select_post_recipient_message_first_time_public), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == DialogInterface.BUTTON_POSITIVE) {
										recipientView.toggle();
										EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
									}
								}
							} ).show();
						}
						else {
							recipientView.toggle();
							EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
						}
                    } else {
                        // With other recipients or people already chosen, confirming the replace
                        // dialog posts a REMOVE for each selected person and then checks the
                        // entry; declining leaves everything unchanged.
                        String recipientsName = context.getResources().getString(R.string.select_post_recipient_message_public);
                        AlertDialogs.showReplaceDialog(context, recipientsName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (selected != null && selected.size() > 0)
                                        for (User person : selected)
                                            EventBus.getDefault().post(new PersonEvent(false, person, EventType.REMOVE));
                                    recipientView.toggle();
                                    EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
                                }
                            }
                        }).show();
                    }
                } else if (item.getId() == hambahshayeRecipientType) { // agar 'hamebshaye man' intekhab shod
                    // Same flow as the public entry, with its own first-time setting and messages.
                    if (recipients.size() <= 0 && (selected == null || selected.size() <= 0)) {

						if (AppSettings.getInstance().isFirstTimeSendPostHambahshayeMan()){

							AppSettings.getInstance().incrementFirstTimeSendPostHambahshayeMan();

							AlertDialogs.showApproveDialog(context, context.getResources().getString(R.string.select_post_recipient_message_first_time_hambahshaye_man), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == DialogInterface.BUTTON_POSITIVE) {
										recipientView.toggle();
										EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
									}
								}
							} ).show();
						}
						else {
							recipientView.toggle();
							EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
						}
                    } else {
                        String recipientsName = context.getResources().getString(R.string.select_post_recipient_message_ham_bahshaye_man);
                        AlertDialogs.showReplaceDialog(context, recipientsName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    if (selected != null && selected.size() > 0)
                                        for (User person : selected)
                                            EventBus.getDefault().post(new PersonEvent(false, person, EventType.REMOVE));
                                    recipientView.toggle();
                                    EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
                                }
                            }
                        }).show();
                    }
                } else {
                    // For an ordinary circle, any special entry already chosen must be dropped
                    // first, so the recipients are scanned for ids 1 and -2.
                    boolean containsPublic = false;
                    boolean containsHambahshaye = false;
                    if (recipients != null && recipients.size() > 0) {

                        for (int i = 0; i < recipients.size(); i++) {

                            if (recipients.get(i).getId() == publicRecipientType)
                                containsPublic = true;

                            if (recipients.get(i).getId() == hambahshayeRecipientType)
                                containsHambahshaye = true;
                        }
                        if (containsPublic || containsHambahshaye) {
                            String recipientsName = "";
                            // If both special entries are chosen, the hambahshaye message wins
                            // because it is assigned last.
                            if (containsPublic)
                                recipientsName = context.getResources().getString(R.string.select_post_recipient_message_public_replacement);

                            if (containsHambahshaye)
                                recipientsName = context.getResources().getString(R.string.select_post_recipient_message_ham_bahshaye_man_replacement);

                            AlertDialogs.showReplaceDialog(context, recipientsName, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Every special entry gets an unchecked EDIT and a grid
                                        // rebuild before the tapped circle is checked.
                                        if (recipients != null && recipients.size() > 0) {
                                            for (int i = 0; i < recipients.size(); i++) {
                                                if (recipients.get(i).getId() == publicRecipientType || recipients.get(i).getId() == hambahshayeRecipientType) {
                                                    EventBus.getDefault().post(new ItemActionEvent(false, recipients.get(i), EventType.EDIT));
                                                    refreshGrid();
                                                }
                                            }
                                        }
                                        recipientView.toggle();
                                        EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
                                    }
                                }
                            }).show();
                        }
                    }
                    // Reached with both flags false only when no special entry is chosen; the
                    // replace dialog above covers the other case, so one tap never opens two
                    // dialogs.
                    if (!containsPublic && !containsHambahshaye){

                        // A circle with a count of zero or less asks for confirmation first,
                        // except the entry with id 2, which is never treated as empty.
                        if (item.getCount() <= 0 && item.getId() != circleRecipientType){
                            AlertDialogs.showConfirmDialog(context, context.getResources().getString(R.string.select_empty_circle_post_recipient_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        recipientView.toggle();
                                        EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
                                    }
                                }
                            }).show();
                        }
						else if (firstTimeCircles && AppSettings.getInstance().isFirstTimeSendPostHalghe()){

                            // Both the instance flag and the stored counter are updated before the
                            // dialog, so the prompt appears once per layout whatever the answer.
                            firstTimeCircles = false;
							AppSettings.getInstance().incrementFirstTimeSendPostHalghe();

							AlertDialogs.showApproveDialog(context, context.getResources().getString(R.string.select_post_recipient_message_first_time_circles), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == DialogInterface.BUTTON_POSITIVE) {
										recipientView.toggle();
										EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
									}
								}
							} ).show();
						}
                        else {
                            recipientView.toggle();
                            EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
                        }
                    }
                }
            }
            else{
                // Unchecking needs no confirmation; the event carries false as the new state.
                recipientView.toggle();
                EventBus.getDefault().post(new ItemActionEvent(recipientView.isChecked(), item, EventType.EDIT));
            }
        }
    };

	/**
	 * An EDIT ActionRecord resets the layout: the recipient, circle and visible lists and the
	 * adapter are emptied, and a fresh fetch starts. Because recipients is the caller's own list,
	 * that list is emptied too.
	 */
	private Object resetEventListener = new Object(){
		public void onEvent(ActionRecord actionRecord) {
			switch (actionRecord.getAction()) {
				case EDIT:
					if (recipients != null)
						recipients.clear();
					if (circles != null)
						circles.clear();
					if (visibleCircles != null)
						visibleCircles.clear();
					if (adapter != null)
						adapter.clear();
					loadCircles(true);
					break;
			}
		}
	};

	private Object recipientEventListener = new Object() {
		public void onEvent(ItemActionEvent e) {
            switch (e.getAction()) {
                case REMOVE:
                    // Drops the entry from the shared recipients list and redraws, so its cell
                    // shows as unchecked.
                    recipients.remove(e.getItem());
                    refreshGrid();
                    break;
                case ADD:
					// An ADD is re-posted as an unchecked EDIT for the same item before the grid
					// is redrawn.
					EventBus.getDefault().post(new ItemActionEvent(false, e.getItem(), EventType.EDIT));
                    refreshGrid();
                    break;
            }
		}
	};
}
