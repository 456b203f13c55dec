/*
 * Shows an interstitial ad's view in a full-screen dialog without a title bar and closes the
 * dialog when the view is tapped.
 */
package com.obvavia.opera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.obvavia.opera.ads.InterstitialAd;

/**
 * Shows an interstitial ad full screen until it is dismissed.
 */
public class InterstitialDialogFragment extends DialogFragment {

	/**
	 * The ad must be set through newInstance before onCreateDialog, which asks it for the view to
	 * show.
	 */
	private InterstitialAd ad;

	public static InterstitialDialogFragment newInstance(InterstitialAd ad) {
		InterstitialDialogFragment fragment = new InterstitialDialogFragment();
		fragment.ad = ad;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_NoTitleBar_Fullscreen);
		View view = ad.getInterstitial(getActivity());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

}
