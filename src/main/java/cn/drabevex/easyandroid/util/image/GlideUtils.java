/*
 * Wraps Glide loading behind a null-tolerant fluent builder that is created from a Context, an
 * AppCompatActivity or a Fragment. Each factory first checks that the source is usable, then
 * stores its application context and a RequestManager. The manager is tied either to the source
 * itself or to the application context, depending on the "glide_with_application_context"
 * preference. The call order is with, then load, then any option methods, then into, intoTarget or
 * preload. A load that has not succeeded leaves requestBuilder null, and every later call then
 * returns without acting. The static pauseRequests and resumeRequests make the same preference
 * choice, so they reach the same RequestManager the builders use.
 */
package cn.drabevex.easyandroid.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.FragmentUtils;
import cn.drabevex.easyandroid.view.squareview.SquareImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * Glide加载图片封装，提供AppCompatActivity和Fragment的with方法
 */
public class GlideUtils {

    /**
     * 当前Glide的context
     */
    private Context context;

    /**
     * 当前Glide的with
     */
    private RequestManager requestManager;

    /**
     * 当前Glide的RequestBuilder
     */
    private RequestBuilder<Drawable> requestBuilder;
    
    /**
     * 图片是否以方形展示
     */
    private boolean isSquareImage;

    /**
     * The no-argument form leaves requestManager and requestBuilder null, so every chained method
     * on such an instance silently does nothing.
     */
    private GlideUtils(){}

    /**
     * Returns a {@code GlideUtils} that will retrieve images using the given {@code context}
     */
    public static GlideUtils with(Context context) {
        // The instance is returned even when the private constructor bailed out early on a null or
        // destroyed source. Callers therefore get a no-op builder instead of an exception.
        return new GlideUtils(context);
    }

    /**
     * Returns a {@code GlideUtils} that will retrieve images using the given {@code activity}.
     */
    public static GlideUtils with(AppCompatActivity activity) {
        return new GlideUtils(activity);
    }

    /**
     * Returns a {@code GlideUtils} that will retrieve images using the given {@code fragment}.
     */
    public static GlideUtils with(Fragment fragment) {
        return new GlideUtils(fragment);
    }

    /**
     * RequestManager的resumeRequests恢复加载
     */
    public static void resumeRequests(Context context) {
        if(context == null) {
            return;
        }
        // The preference defaults to "0" when it was never set. "0" pauses or resumes the manager
        // bound to the given context. Any other value, e.g. "1", uses the application context, or
        // the given context if getApplicationContext returns null. This must match the choice in
        // the constructors, or the call would reach a different RequestManager than the one that
        // started the loads.
        if(TextUtils.equals(PreferencesUtils.get(context, "glide_with_application_context", "0"), "0")) {
            Glide.with(context).resumeRequests();
        } else {
            Glide.with((context.getApplicationContext() != null ? context.getApplicationContext() : context)).resumeRequests();
        }
    }

    /**
     * RequestManager的resumeRequests恢复加载
     */
    public static void resumeRequests(AppCompatActivity activity) {
        // Nothing is done when ActivityUtils.isDestroyed reports the activity as destroyed, so
        // Glide is never asked for a manager of a dead activity.
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if(TextUtils.equals(PreferencesUtils.get(activity, "glide_with_application_context", "0"), "0")) {
            Glide.with(activity).resumeRequests();
        } else {
            Glide.with(activity.getApplicationContext()).resumeRequests();
        }
    }

    /**
     * RequestManager的resumeRequests恢复加载
     */
    public static void resumeRequests(Fragment fragment) {
        // The later getActivity() calls rely on this check passing. A fragment that is not added,
        // or whose host activity is destroyed, is skipped.
        if(!FragmentUtils.isAdded(fragment) || ActivityUtils.isDestroyed(fragment.getActivity())) {
            return;
        }
        // The preference is read through fragment.getContext(), but the non-"0" branch uses the
        // host activity's application context.
        if(TextUtils.equals(PreferencesUtils.get(fragment.getContext(), "glide_with_application_context", "0"), "0")) {
            Glide.with(fragment).resumeRequests();
        } else {
            Glide.with(fragment.getActivity().getApplicationContext()).resumeRequests();
        }
    }

    /**
     * RequestManager的pauseRequests暂停加载
     */
    public static void pauseRequests(Context context) {
        // Mirrors resumeRequests(Context), including the same fallback when getApplicationContext
        // returns null.
        if(context == null) {
            return;
        }
        if(TextUtils.equals(PreferencesUtils.get(context, "glide_with_application_context", "0"), "0")) {
            Glide.with(context).pauseRequests();
        } else {
            Glide.with((context.getApplicationContext() != null ? context.getApplicationContext() : context)).pauseRequests();
        }
    }

    /**
     * RequestManager的pauseRequests暂停加载
     */
    public static void pauseRequests(AppCompatActivity activity) {
        // Same destroyed-activity guard and preference choice as
        // resumeRequests(AppCompatActivity).
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if(TextUtils.equals(PreferencesUtils.get(activity, "glide_with_application_context", "0"), "0")) {
            Glide.with(activity).pauseRequests();
        } else {
            Glide.with(activity.getApplicationContext()).pauseRequests();
        }
    }

    /**
     * RequestManager的pauseRequests暂停加载
     */
    public static void pauseRequests(Fragment fragment) {
        // Same added/destroyed guard as resumeRequests(Fragment), which the getActivity() calls
        // below depend on.
        if(!FragmentUtils.isAdded(fragment) || ActivityUtils.isDestroyed(fragment.getActivity())) {
            return;
        }
        if(TextUtils.equals(PreferencesUtils.get(fragment.getContext(), "glide_with_application_context", "0"), "0")) {
            Glide.with(fragment).pauseRequests();
        } else {
            Glide.with(fragment.getActivity().getApplicationContext()).pauseRequests();
        }
    }

    /**
     * private的with，适用于Context
     */
    private GlideUtils(Context context) {
        // A null context leaves every field at its default, including isSquareImage as false, and
        // the instance becomes a no-op builder.
        if(context == null) {
            return;
        }
        this.context = (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        // The preference is read through the stored application context. With "0" the manager is
        // bound to the context passed in, otherwise to the application context.
        this.requestManager = Glide.with((TextUtils.equals(PreferencesUtils.get(this.context, "glide_with_application_context", "0"), "0") ? context : this.context));
        // Square handling is on by default for every successfully built instance.
        // isSquareImage(false) turns it off.
        this.isSquareImage = true;
    }

    /**
     * private的with，适用于AppCompatActivity
     */
    private GlideUtils(AppCompatActivity activity) {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        this.context = activity.getApplicationContext();
        // With "0" Glide follows the activity's lifecycle. Any other value binds to the
        // application context, so loads are not tied to this activity.
        this.requestManager = TextUtils.equals(PreferencesUtils.get(this.context, "glide_with_application_context", "0"), "0") ? Glide.with(activity) : Glide.with(this.context);
        this.isSquareImage = true;
    }

    /**
     * private的with，适用于Fragment
     */
    private GlideUtils(Fragment fragment) {
        if(!FragmentUtils.isAdded(fragment) || ActivityUtils.isDestroyed(fragment.getActivity())) {
            return;
        }
        this.context = fragment.getActivity().getApplicationContext();
        // With "0" Glide follows the fragment's lifecycle. Otherwise it uses the host activity's
        // application context.
        this.requestManager = TextUtils.equals(PreferencesUtils.get(this.context, "glide_with_application_context", "0"), "0") ? Glide.with(fragment) : Glide.with(this.context);
        this.isSquareImage = true;
    }

    /**
     * 设置是否以方形展示，加载完成后对SquareImageView调用setSquareWeight
     */
    public GlideUtils isSquareImage(boolean isSquareImage) {
        // Only into(ImageView) reads this flag. intoTarget(ImageView) updates a SquareImageView
        // regardless.
        this.isSquareImage = isSquareImage;
        return this;
    }

    /**
     * Returns a request builder that will load the given String `path` into an Glide builder.
     */
    public GlideUtils load(String path) {
        // A null path or missing manager leaves requestBuilder unchanged, so it keeps any earlier
        // builder or stays null. A successful load replaces the builder and drops options set
        // before it, so options must be chained after load.
        if(requestManager == null || path == null) {
            return this;
        }
        requestBuilder = requestManager.load(path);
        return this;
    }

    /**
     * Returns a request builder that will load the given {@link Bitmap}
     * {@code model} into an Glide builder.
     */
    public GlideUtils load(Bitmap bitmap) {
        if(requestManager == null || bitmap == null) {
            return this;
        }
        requestBuilder = requestManager.load(bitmap);
        return this;
    }

    /**
     * Returns a request builder that will load the given {@link Drawable}
     * {@code model} into an Glide builder.
     */
    public GlideUtils load(Drawable drawable) {
        if(requestManager == null || drawable == null) {
            return this;
        }
        requestBuilder = requestManager.load(drawable);
        return this;
    }

    /**
     * Returns a request builder that will load the given {@link Integer}
     * {@code model} into an Glide builder.
     */
    public GlideUtils load(Integer integer) {
        // Unlike the other overloads, a null Integer is not filtered out and is passed on to
        // requestManager.load.
        if(requestManager == null) {
            return this;
        }
        requestBuilder = requestManager.load(integer);
        return this;
    }

    /**
     * Returns a request builder that will load the given {@link Object}
     * {@code model} into an Glide builder.
     */
    public GlideUtils load(Object model) {
        // The generic model is handed to Glide as is, including null, once a manager exists.
        if(requestManager == null) {
            return this;
        }
        requestBuilder = requestManager.load(model);
        return this;
    }

    /**
     * 获取当前RequestBuilder
     */
    public RequestBuilder<?> builder() {
        // Gives direct access to the Glide builder for options this class does not expose. It
        // returns null until a load has succeeded.
        if(requestBuilder != null) {
            return requestBuilder;
        }
        return null;
    }

    /**
     * @see RequestBuilder#placeholder(int)
     */
    public GlideUtils placeholder(int resourceId) {
        // Like every option method below, this returns without effect when no load has produced a
        // builder, so options chained before load are lost.
        if(requestBuilder == null) {
            return this;
        }
        requestBuilder.placeholder(resourceId);
        return this;
    }

    /**
     * @see RequestBuilder#placeholder(Drawable)
     */
    public GlideUtils placeholder(Drawable drawable) {
        // A null drawable is ignored, leaving any previously configured placeholder untouched.
        if(requestBuilder == null || drawable == null) {
            return this;
        }
        requestBuilder.placeholder(drawable);
        return this;
    }

    /**
     * @see RequestBuilder#fallback(int)
     */
    public GlideUtils fallback(int resourceId) {
        if(requestBuilder == null) {
            return this;
        }
        requestBuilder.fallback(resourceId);
        return this;
    }

    /**
     * @see RequestBuilder#fallback(Drawable)
     */
    public GlideUtils fallback(Drawable drawable) {
        if(requestBuilder == null || drawable == null) {
            return this;
        }
        requestBuilder.fallback(drawable);
        return this;
    }

    /**
     * @see RequestBuilder#error(int)
     */
    public GlideUtils error(int resourceId) {
        if(requestBuilder == null) {
            return this;
        }
        requestBuilder.error(resourceId);
        return this;
    }

    /**
     *  @see RequestBuilder#error(Drawable)
     */
    public GlideUtils error(Drawable drawable) {
        if(requestBuilder == null || drawable == null) {
            return this;
        }
        requestBuilder.error(drawable);
        return this;
    }

    /**
     *  @see RequestBuilder#error(RequestBuilder)
     */
    public GlideUtils error(RequestBuilder<Drawable> builder) {
        if(requestBuilder == null || builder == null) {
            return this;
        }
        requestBuilder.error(builder);
        return this;
    }

    /**
     * @see RequestOptions#circleCropTransform()
     */
    public GlideUtils circleCrop() {
        // The no-argument crop and fit methods delegate with true. Passing false only skips the
        // call and does not undo a transformation applied earlier.
        return circleCrop(true);
    }

    /**
     * @see RequestOptions#circleCropTransform()
     */
    public GlideUtils circleCrop(boolean enabled) {
        if(requestBuilder == null) {
            return this;
        }
        if(enabled) {
            requestBuilder.circleCrop();
        }
        return this;
    }

    /**
     * @see RequestOptions#centerCropTransform()
     */
    public GlideUtils centerCrop() {
        return centerCrop(true);
    }

    /**
     * @see RequestOptions#centerCropTransform()
     */
    public GlideUtils centerCrop(boolean enabled) {
        if(requestBuilder == null) {
            return this;
        }
        if(enabled) {
            requestBuilder.centerCrop();
        }
        return this;
    }

    /**
     * @see RequestOptions#centerInsideTransform()
     */
    public GlideUtils centerInside() {
        return centerInside(true);
    }

    /**
     * @see RequestOptions#centerInsideTransform()
     */
    public GlideUtils centerInside(boolean enabled) {
        if(requestBuilder == null) {
            return this;
        }
        if(enabled) {
            requestBuilder.centerInside();
        }
        return this;
    }

    /**
     * @see RequestOptions#fitCenterTransform()
     */
    public GlideUtils fitCenter() {
        return fitCenter(true);
    }

    /**
     * @see RequestOptions#fitCenterTransform()
     */
    public GlideUtils fitCenter(boolean enabled) {
        if(requestBuilder == null) {
            return this;
        }
        if(enabled) {
            requestBuilder.fitCenter();
        }
        return this;
    }

    /**
     * @see RequestOptions#override(int)
     */
    public GlideUtils override(int size) {
        // A single size requests the same value for width and height, e.g. override(200) asks for
        // 200x200.
        if(requestBuilder == null) {
            return this;
        }
        requestBuilder.override(size);
        return this;
    }

    /**
     * @see RequestOptions#override(int, int)
     */
    public GlideUtils override(int width, int height) {
        if(requestBuilder == null) {
            return this;
        }
        requestBuilder.override(width, height);
        return this;
    }

    /**
     * @see RequestBuilder#thumbnail(List)
     */
    public GlideUtils thumbnail(List<RequestBuilder<Drawable>> list) {
        if(requestBuilder == null || list == null) {
            return this;
        }
        requestBuilder.thumbnail(list);
        return this;
    }

    /**
     * @see RequestBuilder#thumbnail(RequestBuilder)
     */
    public GlideUtils thumbnail(RequestBuilder<Drawable> builder) {
        if(requestBuilder == null || builder == null) {
            return this;
        }
        requestBuilder.thumbnail(builder);
        return this;
    }

    /**
     * @see RequestBuilder#thumbnail(RequestBuilder[])
     */
    @SafeVarargs
    public final GlideUtils thumbnail(RequestBuilder<Drawable>... builders) {
        if(requestBuilder == null || builders == null) {
            return this;
        }
        requestBuilder.thumbnail(builders);
        return this;
    }

    /**
     * @see RequestOptions#transform(Transformation<Bitmap>)
     */
    public GlideUtils transform(Transformation<Bitmap> transformation) {
        if(requestBuilder == null || transformation == null) {
            return this;
        }
        requestBuilder.transform(transformation);
        return this;
    }

    /**
     * @see RequestOptions#transform(Transformation<Bitmap>...)
     */
    @SafeVarargs
    public final GlideUtils transform(Transformation<Bitmap>... transformations) {
        if(requestBuilder == null || transformations == null) {
            return this;
        }
        requestBuilder.transform(transformations);
        return this;
    }

    /**
     * @see RequestOptions#transforms(Transformation<Bitmap>...)
     */
    @SafeVarargs
    public final GlideUtils transforms(Transformation<Bitmap>... transformations) {
        if(requestBuilder == null || transformations == null) {
            return this;
        }
        requestBuilder.transforms(transformations);
        return this;
    }

    /**
     * 圆角
     */
    public GlideUtils roundedCorners(int radius) {
        if(requestBuilder == null) {
            return this;
        }
        // Wraps the radius in Glide's RoundedCorners bitmap transformation and applies it through
        // transform.
        requestBuilder.transform(new RoundedCorners(radius));
        return this;
    }

    /**
     * @see RequestBuilder#apply(BaseRequestOptions<?>)
     */
    public GlideUtils apply(BaseRequestOptions<?> options) {
        if(requestBuilder == null || options == null) {
            return this;
        }
        requestBuilder.apply(options);
        return this;
    }

    /**
     * @see RequestBuilder#listener(RequestListener<Drawable>)
     */
    public GlideUtils listener(RequestListener<Drawable> listener) {
        if(requestBuilder == null || listener == null) {
            return this;
        }
        // listener replaces the listeners already on the builder, while addListener below appends.
        // This matters because into(ImageView) appends its own listener afterwards.
        requestBuilder.listener(listener);
        return this;
    }

    /**
     * @see RequestBuilder#addListener(RequestListener<Drawable>)
     */
    public GlideUtils addListener(RequestListener<Drawable> listener) {
        if(requestBuilder == null || listener == null) {
            return this;
        }
        requestBuilder.addListener(listener);
        return this;
    }

    /**
     * 预加载图片
     */
    public void preload() {
        if(requestBuilder == null) {
            return;
        }
        // Loads the resource into Glide's caches at its original size without showing it anywhere.
        requestBuilder.preload();
    }

    /**
     * 按指定宽高预加载图片
     */
    public void preload(int width, int height) {
        if(requestBuilder == null) {
            return;
        }
        // Caches the resource as sized for the given width and height, so a later display at that
        // size can reuse it.
        requestBuilder.preload(width, height);
    }

    /**
     * @see RequestBuilder#into(ImageView)
     */
    public void into(final ImageView imageView) {
        // Without a loaded builder or a view, nothing is requested and no listener is added.
        if(requestBuilder == null || imageView == null) {
            return;
        }
        // The square/animation listener is appended with addListener, so listeners set earlier
        // through listener or addListener still run.
        requestBuilder.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide apply its usual error or fallback handling to the
                // view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The drawable's intrinsic size is passed to the SquareImageView. Drawables
                // without an intrinsic size report -1 for both values.
                if(isSquareImage && imageView instanceof SquareImageView) {
                    SquareImageView squareImageView = (SquareImageView)imageView;
                    squareImageView.setSquareWeight(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                }
                // Animated drawables such as GIFs are started here so they play once delivered.
                if (resource instanceof Animatable) {
                    ((Animatable) resource).start();
                }
                // Returning false lets Glide set the drawable on the view itself. This listener
                // only adjusts the view around that.
                return false;
            }
        }).into(imageView);
    }

    /**
     * 通过CustomTarget加载到ImageView并设为可见
     */
    public void intoTarget(final ImageView imageView) {
        // Without a loaded builder or a view, no request is started.
        if(requestBuilder == null || imageView == null) {
            return;
        }
        // A CustomTarget built with no size loads at the original size. Glide neither measures nor
        // clears the ImageView, so this callback must set the drawable itself.
        requestBuilder.into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The view is made visible on every successful load. A SquareImageView is resized
                // here whatever isSquareImage is set to.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(resource);
                if(imageView instanceof SquareImageView) {
                    SquareImageView squareImageView = (SquareImageView)imageView;
                    squareImageView.setSquareWeight(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                }
                if (resource instanceof Animatable) {
                    ((Animatable) resource).start();
                }
            }

            // Leaving this empty means the view keeps showing the last drawable after Glide clears
            // the request.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * @see RequestBuilder#into(Target)
     */
    public void intoTarget(final Target<Drawable> target) {
        // The caller's target receives every Glide callback directly, with no square or animation
        // handling.
        if(requestBuilder == null || target == null) {
            return;
        }
        requestBuilder.into(target);
    }

}
