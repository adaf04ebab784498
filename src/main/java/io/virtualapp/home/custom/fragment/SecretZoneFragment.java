/*
 * A fragment that only supplies the fragment_secret_zone layout id to BaseFragment through
 * getLayoutId.
 */
package io.virtualapp.home.custom.fragment;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;

/**
 * The secret zone's introduction page.
 */
public class SecretZoneFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_secret_zone;
    }
}
