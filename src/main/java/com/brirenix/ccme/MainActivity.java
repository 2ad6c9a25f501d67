package com.brirenix.ccme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.util.NavigationHelper;

/**
 * The main screen: a navigation drawer and the chosen section in the container, Home first. A user
 * without a stored token is sent to the login screen.
 */
public class MainActivity extends BaseActivity {
    private static final String STATE_SECTION = "section";

    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment.SidebarNavigationItem currentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CCMeService.isAuthorized()) {
            NavigationHelper.navigateToLogin(this);
            return;
        }

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The home button opens and closes the drawer (see onOptionsItemSelected).
        getActionBar().setDisplayHomeAsUpEnabled(true);

        String saved = savedInstanceState != null ? savedInstanceState.getString(STATE_SECTION) : null;
        if (saved == null) {
            showSection(NavigationDrawerFragment.SidebarNavigationItem.Home);
        } else {
            // The fragment manager restores the section fragment itself; only the title is lost.
            onSectionAttached(NavigationDrawerFragment.SidebarNavigationItem.valueOf(saved));
        }
    }

    /**
     * Replaces the section in the container and closes the drawer. The title is set here too,
     * because CommunitiesFragment and SurveyLayerListFragment never call onSectionAttached.
     */
    public void showSection(NavigationDrawerFragment.SidebarNavigationItem item) {
        Fragment fragment;
        switch (item) {
            case Communities:
                fragment = CommunitiesFragment.newInstance();
                break;
            case Search:
                fragment = SearchFragment.newInstance();
                break;
            case Survey:
                fragment = SurveyLayerListFragment.newInstance();
                break;
            default:
                fragment = HomeFragment.newInstance();
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        drawerLayout.closeDrawers();
        onSectionAttached(item);
    }

    public void onSectionAttached(NavigationDrawerFragment.SidebarNavigationItem item) {
        currentSection = item;
        setTitle(item.getTitleRes());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The communities section first pops its own category drill-down; only at its root does back
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof CommunitiesFragment && ((CommunitiesFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentSection != null) {
            outState.putString(STATE_SECTION, currentSection.name());
        }
    }
}
