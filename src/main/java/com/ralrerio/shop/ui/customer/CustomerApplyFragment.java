/*
 * Creates a fragment whose only behaviour is showing the shared refresh-with-load layout, built
 * through newInstance.
 */
package com.ralrerio.shop.ui.customer;

import android.support.v4.app.Fragment;

import com.android.library.base.BaseFragment;
import com.ralrerio.shop.R;

public class CustomerApplyFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new CustomerApplyFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.base_view_refresh_with_load;
    }
}
