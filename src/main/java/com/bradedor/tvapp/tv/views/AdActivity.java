package com.bradedor.tvapp.tv.views;

import android.content.Intent;
import android.os.Bundle;

import com.bradedor.tvapp.shared.activities.BaseActivity;
import com.bradedor.tvapp.shared.util.AppSession;

/**
 * The stop between a chosen channel and the player: makes the asked stream option current.
 */
public class AdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("opt_index"))
            AppSession.getInstance().saveTv(AppSession.getSavedTv().getOptMedia()
                    .get(getIntent().getIntExtra("opt_index", 0)));
        startActivity(new Intent(this, TvPlayerActivity.class));
        finish();
    }
}
