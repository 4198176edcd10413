/*
 * Loads the country list over the network and routes the result to a CountryView, then opens
 * TvListActivity for a chosen country. loadCountries checks connectivity, shows a loading text and
 * enqueues a Retrofit call. Both callbacks return early once detachView has cleared the view, so
 * detachView should be called when the screen goes away. It also sets up the screen's banner
 * AdView.
 */
package com.bradedor.tvapp.tv.presenters;

import android.content.Intent;
import android.view.View;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.api.ErrorMessages;
import com.bradedor.tvapp.shared.api.StreamConfigLoader;
import com.bradedor.tvapp.shared.model.Country;
import com.bradedor.tvapp.shared.util.AppUtils;
import com.bradedor.tvapp.tv.views.contract.CountryView;
import com.bradedor.tvapp.tv.views.TvListActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class CountryPresenter {

    private CountryView view;
    /**
     * Body of the last successful response, as passed to showCountries; it may be null.
     */
    private List<Country> countries;

    public CountryPresenter(CountryView view) {
        this.view = view;
    }

    public void detachView() {
        // Once the reference is cleared, pending Retrofit callbacks and later calls return without
        // touching the old screen.
        if (view!=null)
            view = null;
    }

    public void loadBanner(final AdView adView) {

        String testDevice = "689A42A29EAE5C25DFBA270005ABF893";

        new AdRequest.Builder().addTestDevice(testDevice).build();
        // Both callbacks set the banner to GONE, so it ends up hidden whether or not an ad loads.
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

    public void openCountry(Country country) {
        if (view !=null) {
            // Does nothing after detachView; the extras carry the country's name as the title, and
            // its category id.
            Intent intent = new Intent(view.getActivity(), TvListActivity.class);
            intent.putExtra("category_media_title", country.getName());
            intent.putExtra("category_media_category_id",country.getCategoryId());
            view.getActivity().startActivity(intent);
        }
    }

    public void loadCountries() {
        if (view==null)
            return;
        // When offline, a titled error is shown and neither a loading text nor a request is
        // started.
        if (!AppUtils.isNetworkConnected()) {
            view.showError(view.getActivity().getResources().getString(R.string.no_internet),
                    view.getActivity().getResources().getString(R.string.no_network_connection));
            return;
        }
        view.showLoading(view.getActivity().getResources().getString(R.string.loading));
        // The callback runs later on, when the view may already be detached, which is why both
        // callbacks check for null first.
        StreamConfigLoader.loadStreamConfig().listCountries(2).enqueue(new Callback<List<Country>>() {
            @Override
            public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                if (view==null)
                    return;
                view.hideLoading();
                // A successful body is passed on as is, even if null; a non-2xx response shows the
                // text from ErrorMessages.errorMessageFor.
                if (response.isSuccessful()) {
                    countries = response.body();
                    view.showCountries(countries);
                } else
                    view.showError(view.getActivity().getResources().getString(R.string.error),
                        ErrorMessages.errorMessageFor(response));
            }

            @Override
            public void onFailure(Call<List<Country>> call, Throwable t) {
                if (view==null)
                    return;
                view.hideLoading();
                // A transport failure shows the throwable's toString as the error text.
                view.showError(view.getActivity().getResources().getString(R.string.error), t.toString());
            }
        });
    }

}
