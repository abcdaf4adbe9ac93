/*
 * Robolectric tests that host the quake detail fragment against a stub server and then check what
 * it put on the map and on screen. Before each test, setUp fixes the reported SDK level and the
 * user's location, and after it tearDown stops the server. Each test gives the fragment its
 * arguments through put, hosts it, and waits with await for the server's answer or for mMap to
 * exist. Only then does it read the map's annotation controller and its managers, the current
 * style's images and layers, or the views. The map tests also add overlays of their own to check
 * how the managers turn options into features, images and layer expressions.
 */
package cn.drabevex.earthquake.map.lkmap;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Arc;
import com.lk.mapsdk.map.mapapi.annotation.ClusterManager;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.Polygon;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.annotation.options.ArcOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.ClusterOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.OverlapPolygonOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolygonOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolylineOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.platform.annotationplug.AnnotationControllerImpl;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.visualization.bathymetry.OverlapPolygonManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/** The quake detail on the LK map: the server's quake, its marker and rings, the line to the user and the distance. */
@RunWith(RobolectricTestRunner.class)
public class LKMapEarthquakeDetailFragmentTest {
    /**
     * The application context shared by the server, the location store and the HTTP client calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started fresh in each setUp and stopped in each tearDown, so no test sees another's server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts at SDK level 33 unless it sets 35 itself, and tearDown sets 35 again
        // after each test.
        LKMapTesting.sdkInt(33);
        server = QuakeTesting.startServer(context);
        // The user's saved position, from which the detail screen measures its distance; the 2598
        // km asserted in the first test is counted from this point.
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
    }

    @After
    public void tearDown() {
        // Stopped before the level is reset, in the reverse order of setUp.
        server.stop();
        LKMapTesting.sdkInt(35);
    }

    @Test
    public void showsTheQuakeOnTheMapWithItsDistanceFromTheUser() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        // Loads the quake by this id from the stub server; the map tests below reuse it only so
        // that the fragment builds its map.
        fragment.put("fromid", "CC20240625214012.00");
        EasyActivity activity = host(fragment);
        TextView place = activity.findViewById(R.id.earthquake_detail_place);
        // The detail arrives asynchronously, so the place text stays empty until the server's
        // answer is bound; polling on it avoids asserting too early.
        await(() -> place.getText().length() > 0);
        assertEquals("新疆喀什地区莎车县(正式测定)", place.getText().toString());
        assertEquals("距离: 2598公里", ((TextView) activity.findViewById(R.id.earthquake_detail_distance)).getText().toString());

        // The first item marker is the quake itself; its latitude matches the server's record.
        Marker quake = LKMapTesting.itemMarkers(fragment.mMap).get(0);
        assertEquals(38.42, quake.getPosition().getLatitude(), 1e-9);
        // The camera is on the quake; magnitude 5.5 gives five rings; one dotted line to the user.
        assertEquals(38.42, fragment.mMap.getMapStatus().target.getLatitude(), 1e-9);
        // Each overlay kind has its own manager, whose annotations map counts what was drawn.
        AnnotationControllerImpl overlays = fragment.mMap.annotationController;
        // Five ring polygons for a magnitude of 5.5, as the comment above states.
        assertEquals(5, overlays.polygonManager.annotations.size());
        // Only the line to the user goes through the dotted manager.
        assertEquals(1, overlays.dottedPolylineManager.annotations.size());
    }

    @Test
    public void onNewerSystemsAQuakeGivenWithoutItsIdOpensItsWebDetail() {
        // Overrides the level 33 set in setUp so the fragment takes its newer-system path.
        LKMapTesting.sdkInt(35);
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        // The quake as the server details it, passed on as the list screens pass it.
        AtomicReference<EasyObjectEvent<Earthquake>> quake = new AtomicReference<>();
        // The quake with id 1001 is fetched the same way the app fetches it, and the subscriber
        // only stores the event so the test can wait for it.
        EarthquakeHttpClient.detail(context, "", "1001", "", null).subscribe(quake::set);
        await(() -> quake.get() != null);
        // Serialised with Gson into the "earthquake" argument; no "fromid" or "id" is given, so
        // the id must come out of this JSON.
        fragment.put("earthquake", GsonUtils.toJson(quake.get().data));
        host(fragment);
        // The web page lives in a child fragment placed in the web layout, and its "url" argument
        // carries the quake's id at the end.
        String url = fragment.getChildFragmentManager().findFragmentById(R.id.earthquake_detail_web_layout).getArguments().getString("url");
        assertEquals("https://earthquake-app.example/earthquake/detail?showTitleBar=0&style=1&id=1001", url);
    }

    @Test
    public void sharingBeforeTheQuakeIsKnownOnlyTellsSo() {
        LKMapTesting.sdkInt(35);
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        // Only an id is given, so the quake is not known when the share button is tapped.
        fragment.put("id", "1001");
        EasyActivity activity = host(fragment);
        ((ViewGroup) activity.findViewById(cn.drabevex.android.R.id.titlebar_right_layout)).getChildAt(0).performClick();
        // Sharing shows a toast instead of opening a share flow; the test checks its exact text.
        assertEquals("service is unuseable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLineWithoutAPatternDrawsNoneAfterAPatternedLine() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        // The overlays below need the map, which exists only after hosting finishes.
        await(() -> fragment.mMap != null);
        // The pattern is a blank 4 by 4 bitmap; its pixels do not matter, only that it is
        // registered as a style image.
        Polyline patterned = (Polyline) fragment.mMap.addOverlay(new PolylineOptions()
                .points(Arrays.asList(new LatLng(30.66, 104.06), new LatLng(31.0, 105.0)))
                .pattern(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        // Added after the patterned line, so it must not take over that line's pattern.
        Polyline plain = (Polyline) fragment.mMap.addOverlay(new PolylineOptions()
                .points(Arrays.asList(new LatLng(30.66, 104.06), new LatLng(29.0, 103.0))));

        // A line without a pattern stores JSON null under line-pattern rather than another line's
        // image id.
        assertTrue(plain.getFeature().get("line-pattern").isJsonNull());
        // Removing the plain line keeps the patterned line's image.
        fragment.mMap.removeOverlay(plain);
        // The patterned line's feature holds the id of its image, which must still be in the style
        // after the other line is removed.
        String patternId = patterned.getFeature().get("line-pattern").getAsString();
        assertTrue(fragment.mMap.getCurrentMapStyle().images.containsKey(patternId));
    }

    @Test
    public void overlaysMadeWithoutAPatternShowTheOneTheyAreUpdatedWith() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        await(() -> fragment.mMap != null);
        AnnotationControllerImpl overlays = fragment.mMap.annotationController;
        List<LatLng> area = Arrays.asList(new LatLng(30.0, 104.0), new LatLng(31.0, 104.0), new LatLng(31.0, 105.0));
        // Both polygons and the line are created without a pattern, so any image must come from
        // the later update.
        Polygon one = (Polygon) fragment.mMap.addOverlay(new PolygonOptions().points(area));
        Polygon two = (Polygon) fragment.mMap.addOverlay(new PolygonOptions().points(area));
        Polyline line = (Polyline) fragment.mMap.addOverlay(new PolylineOptions().points(area.subList(0, 2)));
        BitmapDescriptor pattern = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // One bitmap is shared by all three overlays, so a single image id may serve every
        // feature.
        one.setFillPattern(pattern);
        two.setFillPattern(pattern);
        line.setPattern(pattern);
        // The single-item update and the list update of the polygon manager are each exercised,
        // once per polygon.
        overlays.polygonManager.update(one);
        overlays.polygonManager.update(Collections.singletonList(two));
        overlays.polylineManager.update(line);

        // Each feature names the image it is drawn with, and the style holds that image.
        Map<String, Bitmap> images = fragment.mMap.getCurrentMapStyle().images;
        // For each overlay the id is read from its feature and looked up in the style, so a
        // feature naming an image that was never added fails.
        assertTrue(images.containsKey(one.getFeature().get("fill-pattern").getAsString()));
        assertTrue(images.containsKey(two.getFeature().get("fill-pattern").getAsString()));
        assertTrue(images.containsKey(line.getFeature().get("line-pattern").getAsString()));
    }

    @Test
    public void aDottedArcLeavesTheOtherArcsSolid() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        await(() -> fragment.mMap != null);
        // A solid arc first, then a dotted one, both going to the same arc manager and layer.
        fragment.mMap.addOverlay(new ArcOptions().start(new LatLng(30.0, 104.0)).end(new LatLng(31.0, 105.0)));
        fragment.mMap.addOverlay(new ArcOptions().start(new LatLng(30.0, 104.0)).end(new LatLng(29.0, 103.0)).dottedLine(true));

        // The layer's dashes follow each arc's own dotted flag: ["case", ["==", ["get", "line-dasharray"], true], dashes, solid].
        Object[] dashes = ((Expression) fragment.mMap.annotationController.arcLineManager.layer.getProperty("line-dasharray").value).toArray();
        // Element 0 of the case expression is the operator and element 1 its first test, which
        // must read the feature's own flag rather than a constant.
        assertEquals("[==, [get, line-dasharray], true]", Arrays.deepToString((Object[]) dashes[1]));
    }

    @Test
    public void arcsReadFromGeoJsonRunBetweenTheirLinesEnds() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        await(() -> fragment.mMap != null);
        // GeoJSON coordinates are longitude first, so [104.0, 30.0] to [105.0, 31.0] must become
        // an arc from latitude 30 to latitude 31.
        List<Arc> arcs = fragment.mMap.annotationController.arcLineManager.create("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[104.0,30.0],[105.0,31.0]]},\"properties\":{}}]}");

        // start-lat comes from the line's first point and end-lat from its last; swapped axes
        // would give 104 and 105 here.
        assertEquals(30.0, arcs.get(0).getFeature().get("start-lat").getAsDouble(), 1e-9);
        assertEquals(31.0, arcs.get(0).getFeature().get("end-lat").getAsDouble(), 1e-9);
    }

    @Test
    public void depthPolygonsAreColouredBetweenNumericStops() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        await(() -> fragment.mMap != null);
        // The manager holds the map only through a weak reference, so the fragment keeps ownership
        // of it.
        OverlapPolygonManager depths = new OverlapPolygonManager(new WeakReference<>(fragment.mMap));
        // An empty feature collection is enough, since only the layer's colour expression is
        // checked.
        depths.addAnnotation(new OverlapPolygonOptions().colorKey("depth")
                .geoJson("{\"type\":\"FeatureCollection\",\"features\":[]}")
                .colorMapping(Arrays.asList(new PropertyValue<>("0", Color.BLUE), new PropertyValue<>("200", Color.RED))));

        // ["interpolate", ["linear"], ["get", "depth"], 0, blue, 200, red]: linear interpolation takes numbers.
        Object[] fillColor = ((Expression) fragment.mMap.getCurrentMapStyle().getLayer(depths.fillLayerId).getProperty("fill-color").value).toArray();
        // In [interpolate, [linear], [get, depth], 0, blue, 200, red] the stops sit at indexes 3
        // and 5; the keys given as the strings "0" and "200" must come out as the floats 0 and
        // 200.
        assertEquals(Arrays.asList(0f, 200f), Arrays.asList(fillColor[3], fillColor[5]));
    }

    @Test
    public void aFixedListOfALineAndAMarkerIsUpdatedAndDeletedWhole() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        await(() -> fragment.mMap != null);
        AnnotationControllerImpl overlays = fragment.mMap.annotationController;
        Polyline line = (Polyline) fragment.mMap.addOverlay(new PolylineOptions()
                .points(Arrays.asList(new LatLng(30.66, 104.06), new LatLng(31.0, 105.0))));
        Marker marker = (Marker) fragment.mMap.addOverlay(new MarkerOptions().position(new LatLng(30.66, 104.06))
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        // The marker is moved after creation, so only an update can bring the new position into
        // its source.
        marker.setPosition(new LatLng(29.0, 103.0));
        // A line and a marker in one list, so update and delete must send each item to its own
        // manager.
        List<Overlay> both = Arrays.asList(line, marker);

        // The marker in the list with the line is drawn at its new position.
        overlays.update(both);
        // The symbol source's features are searched for a point at latitude 29, the position set
        // above.
        assertTrue(overlays.symbolManager.geoJsonSource.featureCollection.features().stream()
                .anyMatch(feature -> ((Point) feature.geometry()).latitude() == 29.0));
        // Deleting the same list must drop each item from its own manager, whatever its kind.
        overlays.delete(both);
        assertFalse(overlays.polylineManager.annotations.containsValue(line));
        assertFalse(overlays.symbolManager.annotations.containsValue(marker));
    }

    @Test
    public void everyClusterGetsItsCircleAndItsCountInTheGivenTextSize() {
        LKMapEarthquakeDetailFragment fragment = new LKMapEarthquakeDetailFragment();
        fragment.put("fromid", "CC20240625214012.00");
        host(fragment);
        await(() -> fragment.mMap != null);
        // Two points close together, so they can fall into one cluster; the colour and the text
        // size are what the layers are built from.
        ClusterManager clusters = new ClusterManager(fragment.mMap, new ClusterOptions()
                .markerPoints(Arrays.asList(new LatLng(30.66, 104.06), new LatLng(30.67, 104.07)))
                .backgroundColor(Color.argb(100, 0, 0, 255)).itemTextSize(16));
        // Builds the cluster layers, whose ids the assertions below read back.
        clusters.startClustered();

        // ["all", ["has", "point_count"], [">=", ["to-number", ["get", "point_count"]], n]]:
        // a cluster holds two points or more, so n must not pass 2.
        Style style = fragment.mMap.getCurrentMapStyle();
        // Index 2 of the all filter is the comparison, and index 2 of that comparison is its
        // threshold n.
        Object atLeast = ((Object[]) style.getLayer(clusters.clusterLayerId).getFilter().toArray()[2])[2];
        assertTrue(((Number) atLeast).doubleValue() <= 2);
        // The count layer's text size is the itemTextSize given above, stored as a float.
        assertEquals(16f, style.getLayer(clusters.clusterCountLayerId).getProperty("text-size").value);
    }
}
