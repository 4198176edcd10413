/*
 * Gives fragments an alert helper and a progress-dismiss helper. Both run their work on the host
 * activity's UI thread and keep the dialogs in fields. Both call getActivity(), so they expect the
 * fragment to be attached.
 */
package com.bradedor.tvapp.shared.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected AlertDialog alertDialog;
    protected ProgressDialog progressDialog;

    /**
     * The OK listener is empty, so tapping it only closes the dialog.
     */
    protected void showAlert(final String title, final String message) {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * The null check and the reset both run on the UI thread, so repeated calls dismiss a dialog
     * at most once.
     */
    protected void dismissProgress() {
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (BaseFragment.this.progressDialog != null) {
                    BaseFragment.this.progressDialog.dismiss();
                    BaseFragment.this.progressDialog = null;
                }
            }
        });
    }
}
