/*
 * The player screen. It finds the layout's panels and two horizontal lists, then hands playback to
 * a PlayerPresenter that follows onStart, onStop and onDestroy. The presenter drives the screen
 * through the PlayerView calls: it fills the options and similar-channel lists, shows or hides
 * sections, raises alerts and finishes. Player controls and list taps go back to the presenter,
 * and picking an option or a similar channel makes it reload.
 */
package com.bradedor.tvapp.tv.views;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.activities.BaseActivity;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.tv.adapters.OptionalTvAdapter;
import com.bradedor.tvapp.tv.adapters.SimilarAdapter;
import com.bradedor.tvapp.tv.exoplayer.listeners.PlayerControlListener;
import com.bradedor.tvapp.tv.model.Channel;
import com.bradedor.tvapp.tv.presenters.PlayerPresenter;
import com.bradedor.tvapp.tv.views.contract.PlayerView;

import java.util.List;

public class TvPlayerActivity extends BaseActivity implements PlayerView, PlayerControlListener,
        OptionalTvAdapter.OptionSelectionListener, SimilarAdapter.SimilarClickListener {

    private PlayerPresenter presenter;
    private View contentPanel;
    private View optionalSection;
    private RecyclerView optionalList;
    private RecyclerView similarList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_player_activity);
        contentPanel = findViewById(R.id.player_content_panel);
        optionalSection = findViewById(R.id.optional_section);
        optionalList = findViewById(R.id.optional_recycler);
        // Horizontal and not reversed, so stream options scroll side by side from the left.
        optionalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        similarList = findViewById(R.id.similar_recycler);
        similarList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Created after every view is found, so any view call the presenter makes right away finds
        // them set.
        presenter = new PlayerPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter starts after super.onStart, and onStop calls it before super.onStop, so it
        // runs inside the activity's started span.
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // release runs before super.onDestroy. BrowseTest destroys this screen right after create
        // and expects nothing to fail.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void showOptionalTvs(List<Channel> opt) {
        // A new adapter for each call replaces the options shown before.
        OptionalTvAdapter adapter = new OptionalTvAdapter(opt);
        adapter.setOnOptionSelectedListener(this);
        optionalList.setAdapter(adapter);
    }

    @Override
    public void showSimilar(List<TvChannel> similar) {
        SimilarAdapter adapter = new SimilarAdapter(this, similar);
        adapter.setOnSimilarClickListener(this);
        similarList.setAdapter(adapter);
    }

    @Override
    public void setOptionalSectionVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden section takes no room in the layout.
        optionalSection.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        contentPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void resetPlayer() {
        // A reset closes this screen instead of rebuilding the player in place.
        finish();
    }

    @Override
    public void showMessage(String title, String message) {
        showAlert(title, message);
    }

    @Override
    public void showError(String message) {
        // The alert title is the error string resource, and the message is shown unchanged.
        showAlert(getString(R.string.error), message);
    }

    @Override
    public void onStopClicked() {
        presenter.pausePlayer();
    }

    /**
     * The full screen button: switches the orientation; the fragment lays out on the change.
     */
    @Override
    public void onFullScreenClicked() {
        // Reads the current orientation, not the requested one. In landscape this asks for
        // portrait, and the request stays fixed until the button is pressed again.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onBackClicked() {
        // Back goes to the presenter instead of calling finish here, so the presenter chooses how
        // the screen closes.
        presenter.onFinish();
    }

    @Override
    public void onPlayClicked() {
        presenter.resumePlayer();
    }

    @Override
    public void onContentButtonClick(boolean show) {
        presenter.setControlsVisible(show);
    }

    @Override
    public void onOptionSelected() {
        // The callback carries no option, so what reload plays comes from state set before it was
        // called.
        presenter.reload();
    }

    @Override
    public void onSimilarClick() {
        // Handled the same way as an option choice, with one reload.
        presenter.reload();
    }
}
