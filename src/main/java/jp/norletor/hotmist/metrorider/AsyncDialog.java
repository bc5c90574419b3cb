/*
 * Base dialog fragment that shows a station's data, built by the subclass's inflate from a
 * StationInfo and the fragment arguments "station" and "title". When StationInfo.generate returns
 * null, a loading text is shown instead; update later swaps in inflate's view and shows the
 * fragment again.
 */
package jp.norletor.hotmist.metrorider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

public abstract class AsyncDialog extends DialogFragment {
	AlertDialog dialog = null;
	Bundle bundle;

	public void update(StationInfo info) {
		// dialog is null after onStop, so an update arriving then does nothing.
		if (dialog != null) {
			this.dismiss();
			dialog.setContentView(inflate(info, bundle));
			this.show(this.getActivity().getSupportFragmentManager(), "trans_dialog");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		bundle = getArguments();
		StationInfo info = StationInfo.generate(bundle.getString("station"),
				this.getActivity(), this);
		Activity act = this.getActivity();
		View v;
		if (info != null) {
			v = inflate(info, bundle);
		} else {
			v = new TextView(act);
			((TextView) v).setText("読み込み中...");
		}
		AlertDialog.Builder db = new AlertDialog.Builder(act);
		db.setTitle(bundle.getString("title"));
		db.setView(v);
		db.setCancelable(true);
		dialog = db.create();
		return dialog;
	}

	@Override
	public void onStop() {
		super.onStop();
		dialog = null;
	}

	protected abstract View inflate(StationInfo info, Bundle bundle);
}
