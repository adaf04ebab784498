package io.virtualapp.home.custom.fragment;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;

/**
 * IntroductionActivity's second page: no ads for VIP users.
 */
public class AdsFreeFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ads_free;
    }
}
