/*
 * Shows a full-screen blocking screen whose message and button text come from the launch intent's
 * extras. Its button opens the intent's download_url through an ACTION_VIEW intent. The back key
 * is ignored, so the screen cannot be left that way.
 */
package com.bradedor.tvapp.shared.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradedor.tvapp.R;

public class BlockAppActivity extends BaseActivity {

    private Button downloadButton;
    private Intent launchIntent;
    private TextView messageView;

    /**
     * Falls back to the string resources only when there is no launch intent. An intent that lacks
     * the extras gives null text instead.
     */
    private void bindMessages() {
        if (this.launchIntent == null) {
            this.messageView.setText(this.getResources().getString(R.string.app_disabled_message));
            this.downloadButton.setText(this.getResources().getString(R.string.app_disabled_btn_title));
            return;
        }
        this.messageView.setText(this.launchIntent.getStringExtra("server_message"));
        this.downloadButton.setText(this.launchIntent.getStringExtra("button_title"));
    }

    private void openDownloadUrl() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.launchIntent.getStringExtra("download_url")));
        this.startActivity(intent);
    }

    /**
     * Empty override, so the back button does not close this activity.
     */
    public void onBackPressed() {
    }

    protected void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.block_app_activity);
        this.messageView = this.findViewById(R.id.server_message);
        this.downloadButton = this.findViewById(R.id.download_btn);
        this.launchIntent = this.getIntent();
        // Hides the navigation bar and status bar so the block screen fills the display.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        this.bindMessages();
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                BlockAppActivity.this.openDownloadUrl();
            }
        });
    }
}
