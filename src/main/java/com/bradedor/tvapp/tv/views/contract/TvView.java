/*
 * Contract for TvPresenter: it gives access to the activity, and shows the channel list, a loading
 * text or a titled error, and can hide the loading state.
 */
package com.bradedor.tvapp.tv.views.contract;

import android.support.v7.app.AppCompatActivity;

import com.bradedor.tvapp.shared.model.TvChannel;

import java.util.List;

public interface TvView {
    AppCompatActivity getActivity();
    void showTvs(List<TvChannel> tvs);
    void showLoading(String text);
    void showError(String title, String text);
    void hideLoading();
}
