/*
 * Base fragment whose view is inflated, with no parent attached, from the layout resource a
 * subclass returns.
 */
package io.virtualapp.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //这里拿到layoutId
        return inflater.inflate(getLayoutId(),null);
    }

    /**
     * Read in onCreateView each time the fragment's view is created.
     */
    protected abstract int getLayoutId();

}
