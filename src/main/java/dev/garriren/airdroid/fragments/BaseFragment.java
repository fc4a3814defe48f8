/*
 * Base for fragments that inflate a layout chosen by the subclass and show a loading indicator.
 * onCreateView() inflates getLayoutID(), keeps the root view and the host MainActivity in fields
 * for subclasses, and looks up the R.id.progressBar indicator that onStartProgress() and
 * onStopProgress() show and hide.
 */
package dev.garriren.airdroid.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wang.avi.AVLoadingIndicatorView;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.activities.MainActivity;

public abstract class BaseFragment extends Fragment {
    protected MainActivity mainActivity;
    protected View view;
    protected AVLoadingIndicatorView avLoadingIndicatorView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutID(), container, false);
        // The cast means any host other than MainActivity fails with ClassCastException when the
        // view is created.
        mainActivity = (MainActivity) getActivity();
        avLoadingIndicatorView = view.findViewById(R.id.progressBar);
        return view;
    }

    protected abstract int getLayoutID();

    /**
     * Both progress methods need onCreateView() to have run and the layout to contain
     * R.id.progressBar; otherwise the indicator field is null.
     */
    protected void onStartProgress() {
        avLoadingIndicatorView.show();
    }

    protected void onStopProgress() {
        avLoadingIndicatorView.smoothToHide();
    }
}
