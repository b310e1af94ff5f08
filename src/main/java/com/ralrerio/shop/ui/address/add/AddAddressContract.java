/*
 * Pairs the add-address screen with its presenter: the presenter reports through the per-field
 * error hooks, addSuccess and the BaseView methods, while the view calls addAddress with raw form
 * text.
 */
package com.ralrerio.shop.ui.address.add;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface AddAddressContract {
    interface View extends BaseView<Presenter>{
        /**
         * 名称为空
         */
        void nameError(String error);
        /**
         * 联系方式有误
         */
        void phoneError(String error);
        /**
         * 省级信息有误
         */
        void provinceError(String error);
        /**
         * 市信息有误
         */
        void cityError(String error);
        /**
         * 地区有误
         */
        void areaError(String error);
        /**
         * 详细地址有误
         */
        void detailAddressError(String error);
        /**
         * 添加成功
         */
        void addSuccess();
    }

    interface Presenter extends BasePresenter{
        /**
         * Parameters are positional Strings in the order area, city, detail, province, name,
         * phone, so swapping two still compiles but sends wrong data.
         */
        void addAddress(String area, String city, String detailAddress, String province, String receiveName, String receivePhone);
    }

}
