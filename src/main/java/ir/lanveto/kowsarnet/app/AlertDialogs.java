/*
 * Static helpers that build themed dialogs. Each one sets the message, the typeface from
 * AppUtils.getDefaultTypeface() and one or two buttons coloured with alert_dialog_btn_color. Most
 * of them call show() before returning the dialog, but showProgressDialog and showLoadingDialog
 * return it unshown, so the caller must show it. The ById variants only resolve a string resource
 * and pass it to the CharSequence version. Each button either forwards to the caller's listener or
 * to the shared dismissListener, which just closes the dialog.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;

public class AlertDialogs
{
	/**
	 * Kills the current process by its own pid, so nothing after this call runs.
	 */
	public static void killApp()
	{
		Process.killProcess(Process.myPid());
	}

	/**
	 * One shared listener for buttons that only need to close their dialog; it holds no state, so
	 * every dialog can share the single instance.
	 */
	public static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	};

	/**
	 * Both buttons report to the same callback, which must branch on which: BUTTON_POSITIVE for
	 * delete, BUTTON_NEGATIVE for cancel.
	 */
	public static MessageAlertDialog showDeleteDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback)
	{
		MessageAlertDialog dialog = new MessageAlertDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.delete), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}

	public static MessageAlertDialog showCloseDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback)
	{
		MessageAlertDialog dialog = new MessageAlertDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		// The single close button sits in the neutral slot, so the callback receives
		// BUTTON_NEUTRAL.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.close), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}

	public static MessageAlertDialog showEditGroupDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback)
	{
		MessageAlertDialog dialog = new MessageAlertDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		// Same two-button pattern as showDeleteDialog, with the positive button labelled by the
		// edit-group title string.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.edit_group_title), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}

	/**
	 * Returns without showing the dialog. Cancel goes to dismissListener, so the caller learns of
	 * it only through the OnDismissListener, which fires on any dismissal, including one made by
	 * the code that finished the work.
	 */
	public static ProgressDialog showProgressDialog(Context context, CharSequence message, DialogInterface.OnDismissListener callback)
	{
		ProgressDialog dialog = new ProgressDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert, true);
		dialog.setMessage(message);
		dialog.getProgressBar().setIndeterminate(true);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), dismissListener, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.setOnDismissListener(callback);
		// Not cancelable, so back presses and outside taps are ignored; Cancel or an explicit
		// dismiss() are the only ways to close it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static MessageDialog showConfirmDialogById(Context context, int message, DialogInterface.OnClickListener callback)
	{
		return showConfirmDialog(context, context.getString(message), callback);
	}

	/**
	 * OK and cancel share the callback, which tells them apart by BUTTON_POSITIVE versus
	 * BUTTON_NEGATIVE.
	 */
	public static MessageDialog showConfirmDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback)
	{
		MessageDialog dialog = new MessageDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}

	public static MessageDialog showApproveDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback)
	{
		MessageDialog dialog = new MessageDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.motevajeh), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}

	public static MessageDialog showMessageDialog(Context context, CharSequence message)
	{
		MessageDialog dialog = new MessageDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), dismissListener, context.getResources().getColor(R.color.alert_dialog_btn_color));
		// Non-cancelable with a single OK that only dismisses, so the user must press OK to close
		// it, and the caller gets no callback when that happens.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}


	/**
	 * this method create an indeterminate progress dialog
	 */
	public static ProgressDialog showLoadingDialogById(Context context, int message)
	{
		return showLoadingDialog(context, context.getString(message));
	}

	/**
	 * this method create an indeterminate progress dialog
	 */
	public static ProgressDialog showLoadingDialog(Context context, CharSequence message)
	{
		// No buttons and not cancelable, so the user cannot close it; the caller must keep the
		// returned reference and dismiss it when the work ends.
		ProgressDialog dialog = new ProgressDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert, true);
		dialog.setMessage(message);
		dialog.getProgressBar().setIndeterminate(true);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setCancelable(false);
		return dialog;
	}

	public static MessageDialog showReplaceDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback)
	{
		MessageDialog dialog = new MessageDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		// Same shared-callback pattern; the negative button uses the pashiman label instead of
		// cancel.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.replace), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.pashiman), callback, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}

	public static MessageDialog showWarningDialogById(Context context, int message)
	{
		return showWarningDialog(context, context.getString(message));
	}

	public static MessageDialog showWarningDialog(Context context, CharSequence message)
	{
		MessageDialog dialog = new MessageDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
		// Unlike the other helpers, this one sets a title, and it leaves cancelable untouched,
		// unlike showMessageDialog.
		dialog.setTitle(R.string.warning);
		dialog.setMessage(message);
		dialog.setTypeface2(AppUtils.getDefaultTypeface());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), dismissListener, context.getResources().getColor(R.color.alert_dialog_btn_color));
		dialog.show();
		return dialog;
	}


}
