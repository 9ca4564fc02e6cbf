/*
 * newInstance stores the URL in the arguments Bundle; onCreateDialog builds a new WebView that
 * loads it, inside an alert whose single OK button closes it. onStart sets the window animation
 * once the dialog exists.
 */
package com.calvatra.openparis.android.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvatra.openparis.android.R;

/**
 * Shows the live schedules page of the given URL in a WebView.
 */
public class LiveSchedulesDialogFragment extends DialogFragment {

    private static final String URL_ARGUMENT = "url";

    public static LiveSchedulesDialogFragment newInstance(String url) {
        final LiveSchedulesDialogFragment liveSchedulesDialogFragment = new LiveSchedulesDialogFragment();

        final Bundle args = new Bundle();
        args.putString(URL_ARGUMENT, url);
        liveSchedulesDialogFragment.setArguments(args);

        return liveSchedulesDialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            dialogWindow.setWindowAnimations(R.style.multiMarkerDialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The WebView's context is the hosting activity.
        final WebView webView = new WebView(getActivity());
        // With a client set, links open inside the dialog instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loading starts when the dialog is created, before it is shown; a recreated dialog gets a
        // new WebView and loads the page again.
        webView.loadUrl(getArguments().getString(URL_ARGUMENT));

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.liveSchedulesTitle).setView(webView)
        .setPositiveButton(android.R.string.ok, null).create();
    }
}
