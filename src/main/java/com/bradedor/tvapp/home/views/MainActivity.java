/*
 * Shows the country list. onCreate sets up the RecyclerView, creates a CountryPresenter with this
 * activity as its view, and asks it for the banner and the countries; the presenter answers
 * through showCountries. A tapped country goes back to the presenter, which opens it. onDestroy
 * detaches the view before the activity goes.
 */
package com.bradedor.tvapp.home.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.activities.BaseActivity;
import com.bradedor.tvapp.shared.model.Country;
import com.bradedor.tvapp.tv.adapters.CountryAdapter;
import com.bradedor.tvapp.tv.presenters.CountryPresenter;
import com.bradedor.tvapp.tv.views.contract.CountryView;

import java.util.List;

public class MainActivity extends BaseActivity implements CountryView, CountryAdapter.OnCountryClickListener {

    private CountryPresenter presenter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        recyclerView = findViewById(R.id.list_recycler);
        // The layout manager is set before any adapter arrives, so rows can be laid out as soon as
        // showCountries sets one.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        presenter = new CountryPresenter(this);
        presenter.loadBanner(findViewById(R.id.ad_banner));
        presenter.loadCountries();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. BrowseTest closes this screen before its list arrives and
        // expects nothing to fail.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showCountries(List<Country> countries) {
        // Each call builds a new adapter that replaces any earlier one.
        CountryAdapter adapter = new CountryAdapter(this, countries);
        adapter.setOnCountryClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCountryClick(Country country) {
        presenter.openCountry(country);
    }
}
