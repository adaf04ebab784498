package io.virtualapp.home.custom.fragment;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;

/**
 * IntroductionActivity's fourth page: the other VIP features.
 */
public class MoreProfessionalFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more_professional;
    }
}
