/*
 * Builds the fragments for two tabbed screens: the main screen's four pages and the order list's
 * five pages, plus a sub-sort page keyed by an id. Each builder maps a zero-based page index to a
 * newInstance() call and returns a fresh fragment on every call.
 */
package com.ralrerio.shop.ui.base;

import android.support.v4.app.Fragment;

import com.ralrerio.shop.ui.main.carts.CartsFragment;
import com.ralrerio.shop.ui.main.index.IndexFragment;
import com.ralrerio.shop.ui.main.mine.MineFragment;
import com.ralrerio.shop.ui.main.sort.SortFragment;
import com.ralrerio.shop.ui.main.sort.sub.SubSortFragment;
import com.ralrerio.shop.ui.order.fragment.OrderAllFragment;
import com.ralrerio.shop.ui.order.fragment.OrderDeliverFragment;
import com.ralrerio.shop.ui.order.fragment.OrderOverFragment;
import com.ralrerio.shop.ui.order.fragment.OrderPaymentFragment;
import com.ralrerio.shop.ui.order.fragment.OrderReceiptFragment;

public class FragmentFactory {

    /**
     * Page indexes 0 to 3 map to index, sort, carts and mine. Any other index falls through the
     * switch and returns null, so callers must keep the tab count at four.
     */
    public static Fragment createMainFragment(int page){
        Fragment fragment = null;
        switch (page){
            case 0:
                fragment = IndexFragment.newInstance();
                break;
            case 1:
                fragment = SortFragment.newInstance();
                break;
            case 2:
                fragment = CartsFragment.newInstance();
                break;
            case 3:
                fragment = MineFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * Passes the category id straight through, so one sub-sort fragment is built per id requested.
     */
    public static Fragment createSortFragment(String id){
        return SubSortFragment.newInstance(id);
    }

    /**
     * Page indexes 0 to 4 map to all, payment, deliver, receipt and over. For example page 2 gives
     * OrderDeliverFragment, while page 5 or -1 returns null.
     */
    public static Fragment createOrderFragment(int page){
        Fragment fragment = null;
        switch (page){
            case 0:
                fragment = OrderAllFragment.newInstance();
                break;
            case 1:
                fragment = OrderPaymentFragment.newInstance();
                break;
            case 2:
                fragment = OrderDeliverFragment.newInstance();
                break;
            case 3:
                fragment = OrderReceiptFragment.newInstance();
                break;
            case 4:
                fragment = OrderOverFragment.newInstance();
                break;
        }
        return fragment;
    }

}
