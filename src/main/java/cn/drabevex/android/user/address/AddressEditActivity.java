/*
 * Adds, edits or deletes one user address, either a physical address (type 1) or any other,
 * virtual type. If the "address" extra holds JSON, it is parsed into an Address and the screen
 * runs in update mode, with a delete action and the record's own type. Without that extra it runs
 * in add mode, and the type comes from the "addressType" extra. Type 1 shows the receiver, phone
 * and area fields; other types hide them and only need the detail text. The area is picked in a
 * separate screen, returned under request code 20022, and stored in one TextView as "province city
 * district", which confirm later splits back apart. Every add, update and delete result, success
 * or failure, ends in onEventMainThread.
 */
package cn.drabevex.android.user.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.ValidatorUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

public class AddressEditActivity extends EasyActivity implements View.OnClickListener {

    private TitleBar mTitleBar;
    private EditText mTitleEdit; // 地址别名
    private EditText mReceiverEdit; // 收件人
    private EditText mPhoneEdit; // 手机号
    private TextView mChooseAreaText; // 选择地址
    private EditText mAddressEdit; // 详细地址
    private TextView mAddressTitle; // 详细地址文字
    private View mReceiverLayout;
    private View mPhoneLayout;
    private View mChooseAreaLayout;

    /**
     * Null in add mode. It is set only when the "address" extra is non-empty.
     */
    private Address mAddress;
    private int addressType; // 实物1；其他为虚拟

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String addressBundle = BundleUtils.getExtra(getIntent(), "address", "");
        if (!TextUtils.isEmpty(addressBundle)) {
            mAddress = GsonUtils.fromJson(addressBundle, Address.class);
        }

        setContentView(R.layout.address_edit_activity);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mTitleEdit = (EditText) ViewFindUtils.findView(view, R.id.address_edit_title);
        mReceiverEdit = (EditText) ViewFindUtils.findView(view, R.id.address_edit_receiver);
        mPhoneEdit = (EditText) ViewFindUtils.findView(view, R.id.address_edit_phone);
        mChooseAreaText = (TextView) ViewFindUtils.findView(view, R.id.address_edit_choose_area);
        mAddressTitle = (TextView) ViewFindUtils.findView(view, R.id.address_edit_address_title);
        mAddressEdit = (EditText) ViewFindUtils.findView(view, R.id.address_edit_address_detail);
        mReceiverLayout = ViewFindUtils.findView(view, R.id.address_edit_receiver_layout);
        mPhoneLayout = ViewFindUtils.findView(view, R.id.address_edit_phone_layout);
        mChooseAreaLayout = ViewFindUtils.findView(view, R.id.address_edit_choose_area_layout);
        ViewFindUtils.setOnClickListener(view, R.id.address_edit_choose_area, this);
        ViewFindUtils.setOnClickListener(view, R.id.address_edit_confirm, this);
        // Update mode takes the type from the stored record and ignores any "addressType" extra.
        if (mAddress != null) {
            addressType = mAddress.getAddressType();
            mTitleBar.setTitle(R.string.address_edit_update_title);

            mReceiverEdit.setText("" + mAddress.getName());
            mPhoneEdit.setText("" + mAddress.getPhone());
            // The area is shown as province, city and district joined by single spaces.
            // onConfirmClick relies on this format when it splits the text.
            mChooseAreaText.setText(mAddress.getProvince() + " " + mAddress.getCity() + " " + mAddress.getDistrict());
            mAddressEdit.setText("" + mAddress.getAddress());
            if (addressType == 1) {
                // A blank stored title falls back to the default label for the address type.
                mTitleEdit.setText(!TextUtils.isEmpty(mAddress.getTitle()) ? "" + mAddress.getTitle() : "实物地址");
            } else {
                mTitleEdit.setText(!TextUtils.isEmpty(mAddress.getTitle()) ? "" + mAddress.getTitle() : "虚拟账号");
            }
            // Delete shows a loading dialog and sends the delete request. A success is passed on
            // as is; a failure becomes code -1 with the throwable's message, so both paths close
            // the dialog in onEventMainThread.
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.string.button_delete) {
                @Override
                public void performAction(View view) {
                    LoadingDialogFragment.newInstance().text(R.string.tips_deleting).show(activity);
                    AddressHttpClient.addressDelete(activity, mAddress.getAddressId()).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                            onEventMainThread(easyBaseEvent);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                        }
                    });
                }
            });
        } else {
            // In add mode the type comes from the intent and defaults to 1, a physical address.
            addressType = BundleUtils.getExtra(getIntent(), "addressType", 1);
            mTitleBar.setTitle(R.string.address_edit_add_title);
            if(addressType == 1) {
                mTitleEdit.setText("实物地址");
            } else {
                mTitleEdit.setText("虚拟账号");
            }
        }
        // Runs after both branches, once addressType is final. Non-physical types hide the
        // receiver, phone and area rows and relabel the detail field.
        if(addressType == 1) {
            mAddressTitle.setText(R.string.address_edit_address_detail);
            mAddressEdit.setHint(R.string.address_edit_address_detail_hint);
            mReceiverLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.VISIBLE);
            mChooseAreaLayout.setVisibility(View.VISIBLE);
        } else {
            mAddressTitle.setText(R.string.address_edit_address_detail_virual);
            mAddressEdit.setHint(R.string.address_edit_address_detail_virual_hint);
            mReceiverLayout.setVisibility(View.GONE);
            mPhoneLayout.setVisibility(View.GONE);
            mChooseAreaLayout.setVisibility(View.GONE);
        }
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickUtils.isFastClick reports a rapid repeat, so a quick double tap
        // does not start the chooser twice or send two requests.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.address_edit_confirm) {
            onConfirmClick(v);
        } else if (v.getId() == R.id.address_edit_choose_area) {
            onChooseAreaClick(v);
        }
    }

    public void onChooseAreaClick(View v) {
        AppAgentUtils.onEvent(activity, "ADDRESS_EDIT", "ADDRESS_EDIT_CHOOSE_AREA");
        // Request code 20022 must match the check in onActivityResult, or the chosen area is never
        // shown.
        EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.choosearea.ChooseAreaActivity", "", "", "", 20022);
    }

    public void onConfirmClick(View v) {
        AppAgentUtils.onEvent(activity, "ADDRESS_EDIT", "ADDRESS_EDIT_CONFIRM");
        String title = mTitleEdit.getText().toString();
        String name = mReceiverEdit.getText().toString();
        String phone = mPhoneEdit.getText().toString();
        String province = mChooseAreaText.getText().toString();
        String address = mAddressEdit.getText().toString();
        // Physical addresses are checked in a fixed order: name, phone, area, detail, then phone
        // format. Only the first failure is flagged and focused. With both name and phone empty,
        // only the receiver field shows an error.
        if (addressType == 1) {
            if (TextUtils.isEmpty(name)) {
                mReceiverEdit.setError(getString(R.string.address_edit_tips_input_recevier));
                mReceiverEdit.requestFocus();
                return;
            } else if (TextUtils.isEmpty(phone)) {
                mPhoneEdit.setError(getString(R.string.address_edit_tips_input_phone));
                mPhoneEdit.requestFocus();
                return;
            } else if (TextUtils.isEmpty(province)) {
                mChooseAreaText.setError(getString(R.string.address_edit_tips_input_choose_area));
                mChooseAreaText.requestFocus();
                return;
            } else if (TextUtils.isEmpty(address)) {
                mAddressEdit.setError(getString(R.string.address_edit_address_detail_hint));
                mAddressEdit.requestFocus();
                return;
            } else if (!ValidatorUtils.isMobile(phone)) {
                mPhoneEdit.setError(getString(R.string.address_edit_tips_input_phone_match));
                mPhoneEdit.requestFocus();
                return;
            }
            // The -1 limit keeps trailing empty pieces. Text like "P  " gives ["P", "", ""], so
            // areas[0] to areas[2] still exist. Area text set by this screen always has two
            // separators, and an empty area text was already rejected above.
            String[] areas = province.split(" ", -1);
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            // An existing record with an id is updated. Add mode, or a parsed record without an
            // id, creates a new address instead.
            if (mAddress != null && !TextUtils.isEmpty(mAddress.getAddressId())) {
                AddressHttpClient.addressUpdate(activity, mAddress.getAddressId(), title, name, phone, areas[0], areas[1], areas[2], address).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        onEventMainThread(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                    }
                });
            } else {
                AddressHttpClient.addressAdd(activity, addressType, title, name, phone, areas[0], areas[1], areas[2], address).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        onEventMainThread(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                    }
                });
            }
        } else {
            // Virtual addresses need only the detail text. A missing value is shown as a toast
            // instead of a field error, because the other fields are hidden.
            if (TextUtils.isEmpty(address)) {
                ToastUtils.show(activity, R.string.address_edit_address_detail_virual_hint);
                return;
            }
            LoadingDialogFragment.newInstance().text(R.string.tips_submitting).show(activity);
            if (mAddress != null && !TextUtils.isEmpty(mAddress.getAddressId())) {
                // Receiver, phone and area are sent as empty strings for non-physical types.
                AddressHttpClient.addressUpdate(activity, mAddress.getAddressId(), title, "", "", "", "", "", address).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        onEventMainThread(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                    }
                });
            } else {
                AddressHttpClient.addressAdd(activity, addressType, title, "", "", "", "", "", address).observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        onEventMainThread(easyBaseEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyBaseEvent(-1, throwable.getMessage()));
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the area chooser replaces the text. A cancel keeps the
        // previous area.
        if (requestCode == 20022 && resultCode == RESULT_OK) {
            mChooseAreaText.setText(BundleUtils.getExtra(data, "province", "") + " " + BundleUtils.getExtra(data, "city", "") + " " + BundleUtils.getExtra(data, "district", ""));
        }
    }

    /**
     * Shared end point for every request result. Callbacks can arrive after the screen is gone, so
     * a destroyed activity is ignored. The loading dialog is closed in every other case.
     */
    public void onEventMainThread(EasyBaseEvent baseEvent) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        LoadingDialogFragment.dismissCurrent(activity);
        // Code 0 shows the server message, sets RESULT_OK so the caller can refresh, and closes
        // the screen. Any other code, including the -1 built from a thrown error, is only logged
        // and leaves the form open for another try.
        if (baseEvent.code == 0) {
            ToastUtils.show(activity, "" + baseEvent.message);
            setResult(RESULT_OK);
            finish();
        } else {
            LogUtils.e("" + baseEvent.message);
        }
    }
}
