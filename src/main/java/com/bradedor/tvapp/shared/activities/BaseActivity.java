/*
 * Provides shared helpers for activities: progress and alert dialogs, long toasts, and a
 * navigation call that reuses an existing screen. The dialogs are built inside runOnUiThread and
 * kept in fields so later calls can reach them. The public showLoading, showError and hideLoading
 * methods simply forward to the protected helpers. getActivity hands back this instance.
 */
package com.bradedor.tvapp.shared.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    protected AlertDialog alertDialog;
    protected ProgressDialog progressDialog;

    /**
     * Clears the field after dismissing, so a second call, or the dismiss at the start of
     * showProgress, does nothing when no dialog is held.
     */
    protected void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Dismisses any held dialog first, so the field refers to at most one open progress dialog.
     * The new dialog is assigned only when the posted runnable actually runs on the UI thread.
     */
    protected void showProgress(final String title, final String message, final boolean cancelable) {
        this.dismissProgress();
        this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new ProgressDialog(BaseActivity.this);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    protected void showToast(String message) {
        this.runOnUiThread(() -> Toast.makeText(BaseActivity.this ,message , Toast.LENGTH_LONG).show());
    }

    /**
     * A null class is ignored. CLEAR_TOP with SINGLE_TOP brings an existing instance of the target
     * forward and closes the activities above it, instead of stacking a new copy.
     */
    protected void startActivityClearTop(Class<?> clazz) {
        if (clazz != null) {
            final Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
        }
    }


    /**
     * The Ok listener is empty, so tapping it only closes the dialog. The last dialog built stays
     * in alertDialog.
     */
    protected void showAlert(final String title, final String message) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setTitle(title);
                builder.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Shows an untitled progress dialog that the user cannot cancel.
     */
    protected void showLoadingMessage(String message) {
        this.runOnUiThread(() -> BaseActivity.this.showProgress(null , message ,false));
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public void showLoading(String text) {
        showLoadingMessage(text);
    }

    public void showError(String title, String text) {
        showAlert(title, text);
    }

    public void hideLoading() {
        dismissProgress();
    }
}
