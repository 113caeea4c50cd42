/*
 * Base of the SDK's fragments: a platform Fragment that handles the clicks of its own views and
 * can show a short toast from a string resource.
 */
package com.wa.sdk.wa;

import android.app.Fragment;
import android.view.View;

import com.wa.sdk.common.utils.ToastUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Does nothing once the fragment has left its activity.
     */
    protected void showToast(int resId) {
        ToastUtils.showShortToast(getActivity(), resId);
    }
}
