/*
 * Builds the map annotations for one earthquake report: a magnitude badge at the epicentre, an
 * avatar marker at the report's stored user position, and dotted lines with distance labels
 * linking the device, the epicentre and that stored position. Lines and labels go into two lists
 * owned by this overlay, so removeLineFromMap and removeTextFromMap can take exactly those off the
 * map. The avatar marker instead joins the inherited mMarkerList. It appears later than the call
 * that asks for it, because the image is fetched on an RxJava io thread and the marker is added on
 * the main thread.
 */
package cn.drabevex.earthquake.map.lkmap.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.tool.ToolReport;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.bumptech.glide.Glide;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolylineOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LKMapToolReportOverlay extends LKMapBaseOverlay<ToolReport> {
	/**
	 * Every polyline added by addLineToMap accumulates here until removeLineFromMap runs, so
	 * drawing twice without removing leaves both sets on the map.
	 */
	protected ArrayList<Polyline> mPoiLines = new ArrayList<Polyline>();
	/**
	 * Distance label markers from getTextOptions, kept apart from the badge and avatar markers so
	 * they can be cleared together with the lines.
	 */
	protected ArrayList<Marker> mPoiTexts = new ArrayList<Marker>();

	public LKMapToolReportOverlay(LKMap map) {
		super(map);
	}

	@Override
	public MarkerOptions getMarkerOptions(final Context context, final ToolReport poi) {
		// The badge is a 35dp TextView rendered to a bitmap through viewShot, because the marker
		// takes an image rather than a view. A magnitude of 5.07 is shown as "5.1".
		TextView text = new TextView(context);
		text.setText(new DecimalFormat("0.0").format(poi.getMag()));
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.parseColor("#FFFFFF"));
		// The 5dp bottom padding lifts the text above the centre of the level background.
		text.setPadding(0, 0, 0, DimenUtils.dp2px(context, 5.0f));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10.0f));
		text.setWidth(DimenUtils.dp2px(context, 35.0f));
		text.setHeight(DimenUtils.dp2px(context, 35.0f));
		text.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poi.getMagLevel()));

		return new MarkerOptions()
				.position(new LatLng(poi.getLat(), poi.getLng()))
				.icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(text, true)));
	}

	public MarkerOptions getTextOptions(final Context context, LatLng currentLatLng, LatLng targetLatLng, String color) {
		// Only the numeric result is used here; the unit string appended below is the km resource.
		double distance = LocationUtils2.calculateLineDistance(currentLatLng.latitude, currentLatLng.longitude, targetLatLng.latitude, targetLatLng.longitude);
		TextView text = new TextView(context);
		// Distances above 100 drop the decimal and others keep one, so 123.4 becomes "123" and
		// 56.78 becomes "56.8".
		text.setText(new StringBuilder().append(new DecimalFormat(distance > 100.0 ? "0" : "0.0").format(distance)).append(context.getString(R.string.unit_km)).toString());
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.parseColor(color));
		text.setPadding(DimenUtils.dp2px(context, 2.0f), 0, DimenUtils.dp2px(context, 2.0f), 0);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10.0f));
		text.setBackgroundResource(R.drawable.map_overlay_text_background);

		// The label sits at the plain average of the two ends, so (30, 100) and (32, 104) put it
		// at (31, 102).
		return new MarkerOptions()
				.position(new LatLng((currentLatLng.latitude + targetLatLng.latitude) / 2.0, (currentLatLng.longitude + targetLatLng.longitude) / 2.0))
				.icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(text, true)));
	}

	public void addUserLocationToMap(final Context context, final ToolReport poi) {
		// The marker below is placed at poi's uLat/uLng. If no user location is stored, or the
		// report's uLat/uLng is not valid, nothing is added.
		if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))
				|| !LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())) {
			return;
		}
		// An empty avatar field falls back to a fixed default image address, so the lookup always
		// has a URL to load.
		Observable.just(TextUtils.isEmpty(poi.getAvatar())?"https://static.example/res/avatar_default.png":poi.getAvatar())
				.map(new Function<String, Bitmap>() {
					@Override
					public Bitmap apply(String url) throws Throwable {
						// Glide's get() blocks until the file is downloaded, which is why this map
						// step runs on the io scheduler set below.
						File file = Glide.with(context)
								.load(url)
								.downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get();
						// The file is decoded scaled to 22dp square and then rounded with a corner
						// radius of 90 through ImageUtils.
						Bitmap bitmap = ImageUtils.toRoundCorner(ImageUtils.getScaledBitmap(file.getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)), 90);
						return bitmap;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Bitmap>() {
					@Override
					public void accept(Bitmap bitmap) throws Throwable {
						ImageView imageView = new ImageView(context);
						imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageBitmap(bitmap);
						imageView.setMaxWidth(DimenUtils.dp2px(context,28));
						imageView.setMaxHeight(DimenUtils.dp2px(context,28));
						imageView.setBackgroundResource(R.drawable.earthquake_my_location_oval_background);


						MarkerOptions markerOptions = new MarkerOptions()
								.position(new LatLng(poi.getuLat(), poi.getuLng()))
								.icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true)));
						Marker marker = (Marker)mMap.addOverlay(markerOptions);
						// The tag is the last index of mPoiList when the image arrives, not when
						// the call was made, and it is -1 if that list is empty.
						marker.setExtendData(mPoiList.size() - 1);
						mMarkerList.add(marker);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Throwable {
						// A failed download or decode is only logged, and no avatar marker is
						// added.
						LogUtils.e(throwable, throwable.getMessage());
					}
				});
	}

	/**
	 * One dotted line from the device to the epicentre is always drawn, with its distance label at
	 * the midpoint. Every line and label uses the report's magnitude colour, parsed by
	 * Color.parseColor.
	 */
	public void addLineToMap(final Context context, final ToolReport poi, final Location2 location) {
		List<LatLng> points1 = new ArrayList<LatLng>();
		points1.add(new LatLng(location.getLatitude(), location.getLongitude()));
		points1.add(new LatLng(poi.getLat(), poi.getLng()));
		PolylineOptions polylineOptions1 = new PolylineOptions()
				.points(points1)
				.width(2.0f)
				.dottedLine(true)
				.joinStyle("round")
				.color(Color.parseColor(poi.getMagColor()));
		Polyline polyline1 = (Polyline) mMap.addOverlay(polylineOptions1);
		mPoiLines.add(polyline1);
		MarkerOptions markerOptions = getTextOptions(context, new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor());
		Marker marker2 = (Marker) mMap.addOverlay(markerOptions);
		mPoiTexts.add(marker2);

		// A valid stored user position adds two more lines, to the epicentre and to the device,
		// which closes a triangle; three labels then exist instead of one.
		if (LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())) {
			List<LatLng> points2 = new ArrayList<LatLng>();
			points2.add(new LatLng(poi.getuLat(), poi.getuLng()));
			points2.add(new LatLng(poi.getLat(), poi.getLng()));
			PolylineOptions polylineOptions2 = new PolylineOptions()
					.points(points2)
					.width(2.0f)
					.dottedLine(true)
					.joinStyle("round")
					.color(Color.parseColor(poi.getMagColor()));
			Polyline polyline2 = (Polyline) mMap.addOverlay(polylineOptions2);
			mPoiLines.add(polyline2);
			MarkerOptions markerOptions1 = getTextOptions(context, new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor());
			Marker marker1 = (Marker) mMap.addOverlay(markerOptions1);
			mPoiTexts.add(marker1);

			List<LatLng> points3 = new ArrayList<LatLng>();
			points3.add(new LatLng(poi.getuLat(), poi.getuLng()));
			points3.add(new LatLng(location.getLatitude(), location.getLongitude()));
			PolylineOptions polylineOptions3 = new PolylineOptions()
					.points(points3)
					.width(2.0f)
					.dottedLine(true)
					.joinStyle("round")
					.color(Color.parseColor(poi.getMagColor()));
			Polyline polyline3 = (Polyline) mMap.addOverlay(polylineOptions3);
			mPoiLines.add(polyline3);
			MarkerOptions markerOptions3 = getTextOptions(context, new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(location.getLatitude(), location.getLongitude()), poi.getMagColor());
			Marker marker3 = (Marker) mMap.addOverlay(markerOptions3);
			mPoiTexts.add(marker3);
		}
	}

	/**
	 * Removes only the polylines drawn by addLineToMap. The list is cleared afterwards so a second
	 * call does nothing.
	 */
	public void removeLineFromMap() {
		for (Polyline polyline : mPoiLines) {
			mMap.removeOverlay(polyline);
		}
		mPoiLines.clear();
	}

	/**
	 * The text labels counterpart of removeLineFromMap; badge and avatar markers are not touched.
	 */
	public void removeTextFromMap() {
		for (Marker marker : mPoiTexts) {
			mMap.removeOverlay(marker);
		}
		mPoiTexts.clear();
	}
}
