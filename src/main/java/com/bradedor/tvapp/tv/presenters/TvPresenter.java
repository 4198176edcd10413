/*
 * Backs the channel list screen. It fetches the channels of a category through Retrofit and passes
 * them to a TvView. It builds a popup menu of a channel's optional media whose chosen item opens
 * AdActivity with the option's index. At construction it starts a ConfigFetchTask when the app
 * settings hold a config URL. It also sets up banner and interstitial ads. As in CountryPresenter,
 * detachView makes pending callbacks return early.
 */
package com.bradedor.tvapp.tv.presenters;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import apk.tool.patcher.RemoveAds;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bradedor.tvapp.MiTeleApp;
import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.api.ErrorMessages;
import com.bradedor.tvapp.shared.api.StreamConfigLoader;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.shared.util.AppUtils;
import com.bradedor.tvapp.shared.util.ConfigFetchTask;
import com.bradedor.tvapp.tv.views.contract.TvView;
import com.bradedor.tvapp.tv.model.Channel;
import com.bradedor.tvapp.tv.views.AdActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class TvPresenter {

    private TvView view;
    private List<TvChannel> tvs;
    /**
     * Created by prepareInterstitial; requestInterstitial reads it, so prepareInterstitial must
     * run first.
     */
    private InterstitialAd interstitial;

    public TvPresenter(TvView view) {
        this.view = view;
        loadConfig();
    }

    private void loadConfig() {
        // Missing settings or a config URL shorter than five characters skips the fetch; for
        // example, "abcd" (length 4) is skipped.
        if (MiTeleApp.getInstance().getSettings() != null && MiTeleApp.getInstance().getSettings().getConfigUrl().length() >= 5)
            new ConfigFetchTask(MiTeleApp.getInstance().getSettings().getConfigUrl()).execute();
    }

    private void requestInterstitial() {
        String testDevice = "689A42A29EAE5C25DFBA270005ABF893";
        if (!RemoveAds.Zero_2() && !interstitial.isLoaded()) {
            new AdRequest.Builder().addTestDevice(testDevice).build();
            PinkiePie.DianePie();
        }
    }

    public void detachView() {
        // Once the reference is cleared, the list callbacks return without touching the old
        // screen.
        if (view!=null)
            view = null;
    }

    public void loadTvs(int categoryId) {
        if (view==null)
            return;
        // When offline, a titled error is shown and no request is made.
        if (!AppUtils.isNetworkConnected()) {
            view.showError(view.getActivity().getResources().getString(R.string.no_internet),
                    view.getActivity().getResources().getString(R.string.no_network_connection));
            return;
        }
        view.showLoading(view.getActivity().getResources().getString(R.string.loading));
        // The callback may arrive after detachView, so both callbacks return early when the view
        // is null.
        StreamConfigLoader.loadStreamConfig().listChannels(categoryId, 3, AppUtils.getMinApiLevel()).enqueue(new Callback<List<TvChannel>>() {
            @Override
            public void onResponse(Call<List<TvChannel>> call, Response<List<TvChannel>> response) {
                if (view==null)
                    return;
                view.hideLoading();
                // A successful body is passed on as is, even if null; other responses show the
                // ErrorMessages text.
                if (response.isSuccessful()) {
                    tvs = response.body();
                    view.showTvs(tvs);
                } else
                    view.showError(view.getActivity().getResources().getString(R.string.error),
                        ErrorMessages.errorMessageFor(response));
            }

            @Override
            public void onFailure(Call<List<TvChannel>> call, Throwable t) {
                if (view==null)
                    return;
                view.hideLoading();
                // A transport failure shows the throwable's toString.
                view.showError(view.getActivity().getResources().getString(R.string.error), t.toString());
            }
        });
    }

    public void showTvMenu(View anchorView, final TvChannel tvChannel) {
        if (view!=null) {
            PopupMenu popupMenu = new PopupMenu(view.getActivity(), anchorView);
            // Menu item ids are zero-based indexes into getOptMedia; for example, the third option
            // gets id 2, which is later sent as opt_index 2.
            int count = 0;
            for (Channel channel: tvChannel.getOptMedia()) {
                popupMenu.getMenu().add(Menu.NONE, count, Menu.NONE, channel.getName());
                count++;
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The channel is saved only when an option is picked, so dismissing the menu
                    // saves nothing.
                    AppSession.saveTv(tvChannel);
                    // Reads the view field at click time, not when the menu was built.
                    Intent intent = new Intent(view.getActivity(), AdActivity.class);
                    intent.putExtra("opt_index", item.getItemId());
                    view.getActivity().startActivity(intent);
                    // Returning false reports the click as unhandled to PopupMenu.
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    public void loadBanner(final AdView adView) {

        String testDevice = "689A42A29EAE5C25DFBA270005ABF893";

        new AdRequest.Builder().addTestDevice(testDevice).build();
        // Both callbacks set the banner to GONE, so it is hidden whether or not an ad loads.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.GONE);
            }

        });
        PinkiePie.DianePie();
    }

    public void prepareInterstitial() {
        // Needs a non-null view, so it must run before detachView.
        interstitial = new InterstitialAd(view.getActivity());
        interstitial.setAdUnitId("fuck");
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitial.isLoaded())
                    PinkiePie.DianePie();
            }
        });
        requestInterstitial();
    }

    public void openAdScreen() {
        // Opens AdActivity without an opt_index extra, unlike the menu path; it needs a view that
        // has not been detached.
        Intent intent = new Intent(view.getActivity(), AdActivity.class);
        view.getActivity().startActivity(intent);
    }

}
