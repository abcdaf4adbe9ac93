/*
 * Checks the filter form. The extras it is opened with decide which filters appear, each extra's
 * value is the current choice, and only those filters come back in the result Intent. open copies
 * the extras onto an explicit Intent before building the activity. The tests cover choosing from
 * spinners, getting a city from the area picker, and saving the choices as defaults.
 */
package cn.drabevex.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtils;

/** The filter form offers and returns only the filters it is given. */
@RunWith(RobolectricTestRunner.class)
public class EarthquakeFilterActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private EarthquakeFilterActivity open(Intent extras) {
        return Robolectric.buildActivity(EarthquakeFilterActivity.class, new Intent(context, EarthquakeFilterActivity.class).putExtras(extras)).setup().get();
    }

    @Test
    public void returnsTheChosenValuesOfTheOfferedFiltersOnly() {
        // As the detail screen asks: no range and no city.
        EarthquakeFilterActivity activity = open(new Intent().putExtra("magl", "").putExtra("timel", "month").putExtra("statusl", "").putExtra("title", "附近历史地震"));
        assertFalse(activity.findViewById(R.id.earthquake_filter_rangel_layout).isShown());
        assertFalse(activity.findViewById(R.id.earthquake_filter_cityl_layout).isShown());
        // The "month" extra preselects the matching spinner label.
        assertEquals("30天内", ((Spinner) activity.findViewById(R.id.earthquake_filter_timel_spinner)).getSelectedItem());

        ((Spinner) activity.findViewById(R.id.earthquake_filter_timel_spinner)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.earthquake_filter_statusl_spinner)).setSelection(2);
        // Spinner selections reach their listeners through the main looper, so the looper is idled
        // before submitting.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.earthquake_filter_button_submit).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 3 of the time spinner maps to "week", and index 2 of the status spinner maps to
        // "reviewed".
        assertEquals("week", result.getStringExtra("timel"));
        assertEquals("reviewed", result.getStringExtra("statusl"));
        // magl was offered but not changed, so it comes back as the empty value it was given.
        assertEquals("", result.getStringExtra("magl"));
        // Filters that were not offered are left out of the result completely, not sent as empty
        // values.
        assertFalse(result.hasExtra("rangel"));
        assertFalse(result.hasExtra("cityl"));
        // Not saved as default.
        assertEquals("month", EarthquakeUtils.getTimelValue(context));
    }

    @Test
    public void theCityComesFromTheAreaPickerAndCanBeSavedAsDefault() {
        // Only range and city are offered here, both empty.
        EarthquakeFilterActivity activity = open(new Intent().putExtra("rangel", "").putExtra("cityl", ""));
        activity.findViewById(R.id.earthquake_filter_cityl_layout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAreaActivity.class.getName(), pick.getComponent().getClassName());
        // The area picker returns a province and a city. The form then shows the city and a delete
        // control.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("province", "四川省").putExtra("city", "成都市"));
        assertEquals("成都市", ((TextView) activity.findViewById(R.id.earthquake_filter_cityl_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.earthquake_filter_cityl_del).isShown());

        ((CheckBox) activity.findViewById(R.id.earthquake_filter_save_as_default)).setChecked(true);
        // With save as default checked, submitting also stores the city as the default, which
        // getCitylValue reads back.
        activity.findViewById(R.id.earthquake_filter_button_submit).performClick();
        assertEquals("成都市", shadowOf(activity).getResultIntent().getStringExtra("cityl"));
        assertEquals("成都市", EarthquakeUtils.getCitylValue(context));
    }
}
