/*
 * Waits a given number of milliseconds off the main thread with RxJava. Then, on the main thread,
 * it dismisses the activity's current loading dialog and calls the caller's consumer with the same
 * time.
 */
package cn.drabevex.easyandroid.util;

import androidx.annotation.NonNull;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ThreadUtils {
    
    public static void sleep(@NonNull EasyActivity activity, Long time, Consumer<Long> consumer) {
        Observable.just(time).map(new Function<Long, Long>() {
            @Override
            public Long apply(@NonNull Long time) throws Throwable {
                // Runs on the io scheduler, so sleeping here does not block the main thread; an
                // interrupt goes to the error consumer.
                Thread.sleep(time);
                return time;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long time) throws Throwable {
                LoadingDialogFragment.dismissCurrent(activity);
                if (consumer != null) {
                    // Exceptions from the caller's consumer are swallowed, so they do not reach
                    // the error path.
                    try {
                        consumer.accept(time);
                    } catch (Throwable e) {
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Both outcomes dismiss the loading dialog; a failure's message is also shown as a
                // toast.
                LoadingDialogFragment.dismissCurrent(activity);
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }
}
