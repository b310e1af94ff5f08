/*
 * Contract for the address list screen. The presenter loads, deletes and sets the default address,
 * and reports back through the view's refresh, empty-list, success and refreshing-state methods.
 */
package com.ralrerio.shop.ui.address;

import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface AddressContract {

    interface View extends BaseView<Presenter> {

        void emptyAddress();

        void settingDefaultSuccess(String id);

        void deleteAddressSuccess(String id);

        void setRefreshing(boolean refreshing);

        void refreshSuccess(List<Address> mDatas);
    }

    interface Presenter extends BasePresenter {

        void settingDefaultAddress(String id, String ifDefault);

        void deleteAddress(String id);

        void getReceivedAddressList();
    }
}
