package com.brirenix.ccme;

/**
 * A top-level section shown by MainActivity and chosen from the navigation drawer.
 */
public interface NavigationItemBaseFragment {
    NavigationDrawerFragment.SidebarNavigationItem getItem();
}
