/*
 * Adds load-error handling to AutoSearchActivity's page client. On an error it stops the page,
 * blanks the WebView and sets hasLoadError so no map dialog appears. It then shows a dialog that
 * cannot be cancelled, offering to retry or to exit.
 */
package com.melnerex.hideyourgps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.melnerex.hideyourgps.R;

class NoInternetWebClient extends AutoSearchActivity.PageWebViewClient {
    final AutoSearchActivity activity;

    NoInternetWebClient(AutoSearchActivity activity) {
        // The qualified superclass call binds the inner PageWebViewClient to this activity
        // instance.
        activity.super();
        this.activity = activity;
    }

    private void onExitClick(DialogInterface dialog, int which) {
        // Exit goes back to MainActivity and closes the search screen.
        activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
        activity.finish();
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        activity.finish();
        // Retry finishes this instance and starts a fresh one from the same intent; in the new
        // instance hasLoadError starts as false.
        activity.startActivity(activity.getIntent());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        try {
            view.stopLoading();
        } catch (Exception ignored) {
        }

        activity.hasLoadError = true;
        // The blank page replaces the WebView's error page behind the dialog.
        view.loadUrl("about:blank");
        AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
        dialog.setCancelable(false);
        dialog.setMessage(activity.getResources().getString(R.string.no_internet));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.retry), this::onRetryClick);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.exit), this::onExitClick);
        dialog.show();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
