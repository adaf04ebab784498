package io.virtualapp.home.custom.fragment;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;

/**
 * IntroductionActivity's first page: running several accounts of one app.
 */
public class MultiFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi;
    }
}
