/*
 * Shows an order's subject, number and price. On the pay button, it builds a signed Alipay order
 * string off the main thread, runs Alipay's PayTask with it and maps the returned resultStatus to
 * a toast. The five extras are read once in onCreate into fields that both the display and the
 * payment use. A failure or a cancel leaves the screen open, so the user can try again.
 */
package cn.drabevex.android.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.drabevex.android.R;
import cn.drabevex.android.pay.alipay.AliPayOrderUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.alipay.sdk.app.PayTask;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays an order that the VIP screens created (extras orderPrefix, orderId, subject, body,
 * payPrice) with Alipay, and returns RESULT_OK only when Alipay reports it paid (resultStatus
 * 9000).
 */
public class PayActivity extends EasyActivity implements View.OnClickListener {

    /**
     * Takes the digits inside the braces after resultStatus=; for example,
     * "resultStatus={6001};memo={}" gives "6001", and braces with no digits give "".
     */
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");

    private String orderPrefix;
    private String orderId;
    private String subject;
    private String body;
    private String payPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra defaults to "", so a missing one shows as empty text; a missing orderId or
        // payPrice also stops payment in onClick.
        orderPrefix = BundleUtils.getExtra(getIntent(), "orderPrefix", "");
        orderId = BundleUtils.getExtra(getIntent(), "orderId", "");
        subject = BundleUtils.getExtra(getIntent(), "subject", "");
        body = BundleUtils.getExtra(getIntent(), "body", "");
        payPrice = BundleUtils.getExtra(getIntent(), "payPrice", "");

        setContentView(R.layout.pay_activity);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.pay_order_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setText(view, R.id.pay_order_info_subject, subject);
        ViewFindUtils.setText(view, R.id.pay_order_info_trade_no, orderPrefix + orderId);
        ViewFindUtils.setText(view, R.id.pay_order_info_price, "￥" + payPrice);
        // Alipay is the only way to pay here, so it is always the chosen one.
        ViewFindUtils.setSelected(view, R.id.pay_type_alipay_check, true);
        ViewFindUtils.setOnClickListener(view, R.id.pay_now, this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.pay_now) {
            // Only the id and the price are checked; subject and body may be empty.
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payPrice)) {
                ToastUtils.show(activity, R.string.pay_fail);
                return;
            }
            LoadingDialogFragment.newInstance().text(R.string.tips_paying).show(activity);
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Alipay's order string: the order fields, their RSA sign and the sign type.
                    String orderInfo = AliPayOrderUtils.getOrderInfo(activity, orderPrefix, orderId, subject, body, payPrice);
                    String sign = AliPayOrderUtils.sign(activity, orderInfo);
                    // The sign is URL-encoded as UTF-8 and quoted. A null sign leaves out the
                    // whole &sign part, and the sign type is appended either way.
                    String payInfo = orderInfo + (sign == null ? "" : "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"") + "&" + AliPayOrderUtils.getSignType();
                    // PayTask.pay blocks until Alipay returns, which is why this callable runs on
                    // Schedulers.io().
                    return new PayTask(activity).pay(payInfo, true);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String result) throws Throwable {
                    // The user may leave while Alipay runs; for a destroyed activity no toast is
                    // shown and no result is set.
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    LoadingDialogFragment.dismissCurrent(activity);
                    Matcher matcher = RESULT_STATUS.matcher(result);
                    // No match, for example on an empty result, gives "", which falls through to
                    // the failure toast.
                    String status = matcher.find() ? matcher.group(1) : "";
                    if (TextUtils.equals(status, "9000")) {
                        ToastUtils.show(activity, R.string.pay_success);
                        // RESULT_OK is set only on this path; on cancel or failure no result is
                        // set and the screen stays open.
                        setResult(RESULT_OK);
                        finish();
                    } else if (TextUtils.equals(status, "6001")) {
                        ToastUtils.show(activity, R.string.pay_canceled);
                    } else {
                        ToastUtils.show(activity, R.string.pay_fail);
                    }
                }
            }, new Consumer<Throwable>() {
                // Anything thrown while building the order, signing, encoding or paying ends here
                // as a plain failure toast with no detail.
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(activity);
                    ToastUtils.show(activity, R.string.pay_fail);
                }
            });
        }
    }
}
