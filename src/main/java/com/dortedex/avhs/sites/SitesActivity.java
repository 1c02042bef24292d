/*
 * Hosts the sites list. If there is no previous activity it restarts navigation and stops.
 * Otherwise it binds a SitesViewModel, follows its navigation data, and attaches the model's
 * adapter to a linear list.
 */
package com.dortedex.avhs.sites;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.databinding.ActivitySitesBinding;
import com.dortedex.avhs.navigation.NavigationHelper;

public class SitesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips the layout and view model entirely once the restart route has
        // been started.
        if (getPreviousActivityName() == null) {
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
            return;
        }

        final ActivitySitesBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_sites);
        SitesViewModel model = new SitesViewModel();
        // The activity is the lifecycle owner, so route changes from item clicks reach the
        // observer only while it is active.
        model.getNavigationData().observe(this, navigationObserver);
        binding.setViewModel(model);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.sitesListView.setLayoutManager(layoutManager);
        binding.sitesListView.setAdapter(model.getSiteAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sites, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After starting account details the call still falls through to super, whose result is
        // returned.
        if(item.getItemId() == R.id.menu_account_details) {
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_ACCOUNT_DETAILS);
        }

        return super.onOptionsItemSelected(item);
    }

}
