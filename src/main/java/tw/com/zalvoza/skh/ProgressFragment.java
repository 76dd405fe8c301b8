package tw.com.zalvoza.skh;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Indeterminate progress dialog whose message, title and cancel behaviour are fixed when it is
 * made.
 */
public class ProgressFragment extends DialogFragment{

    boolean cancelable;
    String msg, title;

	public static ProgressFragment newInstance(boolean cancelable, String msg, String title) {
	    ProgressFragment f = new ProgressFragment();
	    // Kept in the arguments, which the framework gives back to a fragment it recreates.
	    Bundle args = new Bundle();

	    args.putBoolean("cancelable", cancelable);
	    // Null or empty text is left out, so that part is not set on the dialog.
	    if (msg != null && !msg.equals("")) args.putString("msg", msg);
	    if (title != null && !title.equals("")) args.putString("title", title);
	    f.setArguments(args);

	    return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		cancelable = getArguments().getBoolean("cancelable");
		msg = getArguments().getString("msg");
		title = getArguments().getString("title");
		ProgressDialog dialog = new ProgressDialog(getActivity());
        if (this.msg != null) dialog.setMessage(msg);
        if (this.title != null) dialog.setTitle(title);
	    dialog.setIndeterminate(true);
	    // Applied to the fragment, not the dialog, so back-press dismissal follows this flag.
	    setCancelable(this.cancelable);

	    return dialog;
	}

}
