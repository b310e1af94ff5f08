/*
 * Contract between the category screen and its presenter: the presenter fetches top-level shop
 * types, and the view gets either the list or an empty call.
 */
package com.ralrerio.shop.ui.main.sort;

import com.ralrerio.shop.entity.ShopTypeDTO;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface SortContract {

    interface View extends BaseView<Presenter>{

        void emptyShopTypes();

        void shopTypes(List<ShopTypeDTO> shopTypes);
    }

    interface Presenter extends BasePresenter{

        void findParentType();
    }
}
