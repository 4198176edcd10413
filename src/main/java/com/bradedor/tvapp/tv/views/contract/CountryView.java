/*
 * Screen contract for CountryPresenter: it gives access to the activity for resources and intents,
 * and shows the list, a loading text or a titled error.
 */
package com.bradedor.tvapp.tv.views.contract;

import android.support.v7.app.AppCompatActivity;

import com.bradedor.tvapp.shared.model.Country;

import java.util.List;

public interface CountryView {
    AppCompatActivity getActivity();
    void showCountries(List<Country> countries);
    void showLoading(String text);
    void showError(String title, String text);
    void hideLoading();
}
