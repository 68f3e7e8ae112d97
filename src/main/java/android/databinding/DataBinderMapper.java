/*
 * Resolves layout resources to their binding classes. The constructor fills mLayoutIds with tag
 * strings of the form "layout/<name>_0" paired with layout ids. getLayoutId turns a root view's
 * tag into that id, and getDataBinder(View, int) switches on the id to call the matching class's
 * static bind. The tag strings match the ones Home.bind and HomeHeader.bind compare against the
 * root view's tag, so a tag found here passes that check.
 */
package android.databinding;

import android.view.View;

import com.selnomex.jdb.user.HomeHeader;
import com.selnomex.jdb.user.R;

import java.util.HashMap;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 14;
  /**
   * Keyed by root-view tag and fixed after construction, with fourteen entries, one for each case
   * in getDataBinder; adding a layout means adding both a map entry and a case.
   */
  private final HashMap<String, Integer> mLayoutIds = new HashMap<String, Integer>();
  public DataBinderMapper() {
    mLayoutIds.put("layout/organization_detail_0", R.layout.organization_detail);
    mLayoutIds.put("layout/home_ad_0", R.layout.home_ad);
    mLayoutIds.put("layout/order_submit_checker_item_0", R.layout.order_submit_checker_item);
    mLayoutIds.put("layout/order_submit_0", R.layout.order_submit);
    mLayoutIds.put("layout/organization_home_item_0", R.layout.organization_home_item);
    mLayoutIds.put("layout/home_0", R.layout.home);
    mLayoutIds.put("layout/city_select_item_0", R.layout.city_select_item);
    mLayoutIds.put("layout/home_ad_old_0", R.layout.home_ad_old);
    mLayoutIds.put("layout/order_item_0", R.layout.order_item);
    mLayoutIds.put("layout/organization_search_0", R.layout.organization_search);
    mLayoutIds.put("layout/organization_type_0", R.layout.organization_type);
    mLayoutIds.put("layout/user_addr_list_item_0", R.layout.user_addr_list_item);
    mLayoutIds.put("layout/organization_list_item_0", R.layout.organization_list_item);
    mLayoutIds.put("layout/user_addr_detail_0", R.layout.user_addr_detail);
  }
  /**
   * Any id without a case, such as the 0 that getLayoutId gives for an unknown tag, falls through
   * to null, so callers must handle null. Two layouts map to differently named classes: home to
   * Home and home_ad to HomeHeader. Those two bind methods throw if the view's tag does not match
   * their layout.
   */
  public ViewDataBinding getDataBinder(View view, int layoutId) {
    switch(layoutId) {
      case R.layout.city_select_item:
        return com.selnomex.jdb.user.databinding.CitySelectItemBinding.bind(view);
      case R.layout.home:
        return com.selnomex.jdb.user.Home.bind(view);
      case R.layout.home_ad:
        return HomeHeader.bind(view);
      case R.layout.home_ad_old:
        return com.selnomex.jdb.user.databinding.HomeAdOldBinding.bind(view);
      case R.layout.order_item:
        return com.selnomex.jdb.user.databinding.OrderItemBinding.bind(view);
      case R.layout.order_submit:
        return com.selnomex.jdb.user.databinding.OrderSubmitBinding.bind(view);
      case R.layout.order_submit_checker_item:
        return com.selnomex.jdb.user.databinding.OrderSubmitCheckerItemBinding.bind(view);
      case R.layout.organization_detail:
        return com.selnomex.jdb.user.databinding.OrganizationDetailBinding.bind(view);
      case R.layout.organization_home_item:
        return com.selnomex.jdb.user.databinding.OrganizationHomeItemBinding.bind(view);
      case R.layout.organization_list_item:
        return com.selnomex.jdb.user.databinding.OrganizationListItemBinding.bind(view);
      case R.layout.organization_search:
        return com.selnomex.jdb.user.databinding.OrganizationSearchBinding.bind(view);
      case R.layout.organization_type:
        return com.selnomex.jdb.user.databinding.OrganizationTypeBinding.bind(view);
      case R.layout.user_addr_detail:
        return com.selnomex.jdb.user.databinding.UserAddrDetailBinding.bind(view);
      case R.layout.user_addr_list_item:
        return com.selnomex.jdb.user.databinding.UserAddrListItemBinding.bind(view);
    }
    return null;
  }
  ViewDataBinding getDataBinder(View[] views, int layoutId) {
    return null;
  }
  /**
   * Unboxes the stored id. A missing or null tag gives 0, which no case in getDataBinder matches,
   * so that lookup returns null.
   */
  int getLayoutId(String tag) {
    final Integer tmpVal = mLayoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
}
