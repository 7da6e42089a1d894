/*
 * Hosts one route's details in a RouteInfoFragment, passing the "item_id" extra on as the
 * fragment's argument. The toolbar's up button returns to RouteListActivity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import com.cyrotia.audioguide.R;

public class RouteDetailActivity extends AGActionBarActivity {
    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_route_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.route_detail_toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.route_detail_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation, because the platform fragment manager restores the fragment
        // after recreation and adding it again would duplicate it.
        if (bundle == null) {
            Bundle arguments = new Bundle();
            // The value is the list position as text sent by RouteListActivity. RouteInfoFragment
            // resolves it to a route.
            arguments.putString("item_id", getIntent().getStringExtra("item_id"));
            RouteInfoFragment routeInfoFragment = new RouteInfoFragment(0);
            routeInfoFragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.route_detail_container, routeInfoFragment).commit();
        }
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            navigateUpTo(new Intent(this, RouteListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
