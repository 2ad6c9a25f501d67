/*
 * Base for fragments shown inside a stack container. pushFragment hides this fragment and adds the
 * new one on the back stack, so popFragment brings the hidden one back.
 */
package com.brirenix.ccme;

import android.support.v4.app.FragmentManager;

import com.brirenix.ccme.network.datamodel.Category;

public abstract class StackContentFragment extends BaseFragment {
    protected void pushFragment(StackContentFragment frag) {
        FragmentManager fm = getFragmentManager();

        fm.beginTransaction()
                .hide(this)
                .add(R.id.fragment_stack_root_child_fragment_container, frag, getTagName())
                .addToBackStack(getTagName())
                .commit();
    }

    protected void popFragment() {
        FragmentManager fm = getFragmentManager();

        fm.popBackStack();
    }

    /**
     * Used as both the fragment tag and the back-stack name for pushes; null unless a subclass
     * overrides it.
     */
    protected String getTagName() {
        return null;
    }

    public void NavigateToCategory(Category category) {
        pushFragment(CategoryGridFragment.newInstance(category.getId()));
    }

}
