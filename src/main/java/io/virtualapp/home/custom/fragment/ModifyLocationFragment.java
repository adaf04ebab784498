/*
 * A fragment whose whole content is the fragment_modify_location layout, handed to BaseFragment
 * through getLayoutId.
 */
package io.virtualapp.home.custom.fragment;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;

/**
 * The virtual location's introduction page.
 */
public class ModifyLocationFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modify_location;
    }
}
