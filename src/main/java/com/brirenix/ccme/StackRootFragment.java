/*
 * Hosts a stack of StackContentFragment children in its own layout. The first child is given
 * through newInstance and added with the child fragment manager once the activity is created.
 * Later children are pushed by the children themselves.
 */
package com.brirenix.ccme;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StackRootFragment extends Fragment {
    StackContentFragment rootChildFragment;

    public StackRootFragment() {
        // Required empty public constructor
    }

    public static StackRootFragment newInstance(StackContentFragment firstChild) {
        StackRootFragment frag = new StackRootFragment();
        frag.setRootChildFragment(firstChild);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stack_root, container, false);

        return v;
    }

    protected void setRootChildFragment(StackContentFragment firstChild) {
        rootChildFragment = firstChild;

        // The first child is also recorded as this fragment's target, with request code 0.
        setTargetFragment(firstChild, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_stack_root_child_fragment_container);

        // The root child is added only when the container is empty, so a re-creation that already
        // restored a child does not add a second copy.
        if (f == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_stack_root_child_fragment_container, rootChildFragment, "root")
                    .commit();
        }
    }
}
