package io.virtualapp.home.custom.fragment;

import io.virtualapp.R;
import io.virtualapp.abs.BaseFragment;

/**
 * IntroductionActivity's third page: the secret zone behind a pattern lock.
 */
public class SecurityLockFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_security_lock;
    }
}
