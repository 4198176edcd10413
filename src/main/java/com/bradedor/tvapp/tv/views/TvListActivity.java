/*
 * Lists the channels of one category. The title and category id come from intent extras. A
 * TvPresenter loads the banner, prepares an interstitial and fetches the channels, then answers
 * through showTvs. A row tap opens the ad screen through the presenter, and the more button opens
 * an options menu anchored to that row. onDestroy detaches the view.
 */
package com.bradedor.tvapp.tv.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.activities.BaseActivity;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.tv.adapters.TvAdapter;
import com.bradedor.tvapp.tv.presenters.TvPresenter;
import com.bradedor.tvapp.tv.views.contract.TvView;

import java.util.List;

public class TvListActivity extends BaseActivity implements TvView, TvAdapter.OnTvActionListener {

    private TvPresenter presenter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        setTitle(getIntent().getStringExtra("category_media_title"));
        recyclerView = findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        presenter = new TvPresenter(this);
        presenter.loadBanner(findViewById(R.id.ad_banner));
        presenter.prepareInterstitial();
        // A missing extra gives category 0. An unknown id, such as 42 in BrowseTest, ends in an
        // alert with the server's error text.
        presenter.loadTvs(getIntent().getIntExtra("category_media_category_id", 0));
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showTvs(List<TvChannel> tvs) {
        TvAdapter adapter = new TvAdapter(this, tvs);
        adapter.setOnTvActionListener(this);
        // Each answer builds a new adapter that replaces the previous one.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTvMenuClick(View anchorView, TvChannel tvChannel) {
        presenter.showTvMenu(anchorView, tvChannel);
    }

    @Override
    public void onTvClick() {
        // The click carries no channel, so the ad screen and the player go by the stream already
        // held in the session.
        presenter.openAdScreen();
    }
}
