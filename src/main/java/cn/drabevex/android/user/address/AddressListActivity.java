/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and lets the user add or
 * edit them, or, in choose mode, pick one. onCreate reads the mode and an address type from intent
 * extras. onInitData checks the network and calls onRefresh, which requests the list from
 * AddressHttpClient and passes either the result or a failure through onEventMainThread into the
 * adapter. Every add or edit opens AddressEditActivity with REQUEST_ADDRESS_EDIT, and an OK result
 * from that screen triggers another onRefresh. In choose mode a tapped row goes back to the caller
 * as JSON under the "address" extra, and the screen finishes.
 */
package cn.drabevex.android.user.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class AddressListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code used for every launch of the address editor from this screen, so
     * onActivityResult knows when a reload is needed.
     */
    public final static int REQUEST_ADDRESS_EDIT = 20061;

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private AddressListAdapter mAdapter;

    /**
     * Mode flag read from the "choose" extra. 1, the default, means the screen picks an address
     * for its caller; any other value makes it a plain list for managing and editing addresses.
     */
    private int choose;
    /**
     * Address type read from the "addressType" extra, default 0. It is sent as the list filter. A
     * value of 1 or 2 also fixes the type of newly added addresses, while any other value makes
     * the add action ask the user.
     */
    private int addressType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choose = BundleUtils.getExtra(getIntent(), "choose", 1);
        addressType = BundleUtils.getExtra(getIntent(), "addressType", 0);
        setContentView(R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // The title reflects the mode, so a caller that opens the screen with choose=1 sees the
        // choose title.
        if (choose == 1) {
            mTitleBar.setTitle(R.string.address_list_choose_title);
        } else {
            mTitleBar.setTitle(R.string.address_list_title);
        }
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The add button in the title bar either opens the editor directly or first asks for a
        // type, depending on addressType.
        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_add) {
            @Override
            public void performAction(View view) {
                showChooseAddressTypeDialog();
            }
        });

        mAdapter = new AddressListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        // Pull-to-refresh calls back into onRefresh on this activity.
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onInitData() {
        // When offline, nothing is requested. The message view's click handler reruns this method,
        // so a retry repeats the connectivity check instead of going straight to onRefresh.
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            onRefresh();
        } else {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh spinner when the screen is paused, even if a request is still pending.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // No request is started once the activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Without a signed-in user, no request is made and only the refresh spinner is stopped;
        // the loading layout is left as it is.
        if (UserBaseUtils.getCurUser(activity, false) != null) {
            AddressHttpClient.addressList(activity, addressType).observeToEasyList(Address.class).subscribe(new Consumer<EasyListEvent<Address>>() {
                @Override
                public void accept(EasyListEvent<Address> addressEasyListEvent) throws Throwable {
                    onEventMainThread(addressEasyListEvent);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // A failed request becomes a list event with code -1, the error message and
                    // null lists, so errors go through the same adapter path as server replies.
                    onEventMainThread(new EasyListEvent<>(-1, throwable.getMessage(), null, null));
                }
            });
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public void showChooseAddressTypeDialog() {
        // Types 1 and 2 skip the dialog. For example, addressType=2 opens the editor with
        // "addressType=2" and logs the event ADDRESS_LIST_ADD_2.
        if (addressType >= 1 && addressType <= 2) {
            AppAgentUtils.onEvent(activity, "ADDRESS_LIST", "ADDRESS_LIST_ADD_" + addressType);
            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=" + addressType, "", "", REQUEST_ADDRESS_EDIT);
        } else {
            // Dialog item 0 maps to type 1 and item 1 to type 2, matching the order of this array.
            final String[] list = new String[]{getString(R.string.tips_address_add_dialog_type_1), getString(R.string.tips_address_add_dialog_type_2)};
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.tips_address_add_dialog_title)
                    .items(list, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                            if (which == 0) {
                                AppAgentUtils.onEvent(activity, "ADDRESS_LIST", "ADDRESS_LIST_ADD_1");
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=1", "", "", REQUEST_ADDRESS_EDIT);
                            } else if (which == 1) {
                                AppAgentUtils.onEvent(activity, "ADDRESS_LIST", "ADDRESS_LIST_ADD_2");
                                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "addressType=2", "", "", REQUEST_ADDRESS_EDIT);
                            }
                        }
                    }).show(activity);
        }
    }

    public void onEventMainThread(EasyListEvent<Address> event) {
        // Results that arrive after the activity is destroyed are dropped before they reach the
        // adapter and its views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Always passes page 1 with the event's code, message and list. The listener handed to the
        // adapter calls onInitData, which reruns the network check.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the editor reloads the list; any other result leaves it
        // unchanged. The spinner is turned on here because this refresh does not come from a pull
        // gesture.
        if (requestCode == REQUEST_ADDRESS_EDIT && resultCode == RESULT_OK) {
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Inner class so it can read choose and call setResult and finish on the enclosing activity.
     */
    class AddressListAdapter extends CommonAdapter<Address> {
        public AddressListAdapter(EasyActivity context) {
            super(context, R.layout.address_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Address address, int position) {
            // A null entry returns before any binding, so the row's views are left as they were.
            if (address == null) {
                return;
            }
            // Type 1 rows show the name, the phone and the province-city-district-address line
            // from AddressUtils, each on its own line. Every other type shows only the address
            // field. An empty title falls back to that type's label from the add dialog strings.
            if (address.getAddressType() == 1) {
                holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(address.getTitle()) ? activity.getString(R.string.tips_address_add_dialog_type_1) : ("" + address.getTitle()));
                holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_1);
                holder.setText(R.id.address_list_item_address_detail, "" + address.getName());
                holder.append(R.id.address_list_item_address_detail, "\n：" + address.getPhone());
                holder.append(R.id.address_list_item_address_detail, "\n：" + AddressUtils.getAddressContent(address));
            } else {
                holder.setText(R.id.address_list_item_title, TextUtils.isEmpty(address.getTitle()) ? activity.getString(R.string.tips_address_add_dialog_type_2) : ("" + address.getTitle()));
                holder.setImageResource(R.id.address_list_item_img, R.drawable.address_type_2);
                holder.setText(R.id.address_list_item_address_detail, "" + address.getAddress());
            }
            // The edit icon is visible only in choose mode; outside choose mode, tapping the row
            // itself opens the editor.
            holder.setVisible(R.id.address_list_item_edit, choose == 1);
            holder.setOnClickListener(R.id.address_list_item_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is dropped when ClickUtils.isFastClick() reports true.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (choose == 1) {
                        AppAgentUtils.onEvent(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                        // The address is passed to the editor as JSON in the "address" parameter,
                        // with the same request code, so an OK result reloads the list.
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + GsonUtils.toJson(address), "", "", REQUEST_ADDRESS_EDIT);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (choose == 1) {
                        AppAgentUtils.onEvent(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_CHOOSE");
                        // The chosen address goes back to the caller as a JSON string in the
                        // "address" extra, with RESULT_OK.
                        setResult(RESULT_OK, new Intent().putExtra("address", GsonUtils.toJson(address)));
                        finish();
                    } else {
                        AppAgentUtils.onEvent(activity, "ADDRESS_LIST_ITEM_CLICK", "ADDERSS_EDIT");
                        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.address.AddressEditActivity", "address=" + GsonUtils.toJson(address), "", "", REQUEST_ADDRESS_EDIT);
                    }
                }
            });
        }
    }
}
