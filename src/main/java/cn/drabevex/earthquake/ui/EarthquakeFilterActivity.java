/*
 * Lets the user set the quake-list filters the caller asked for, then returns them. Each filter
 * lives in one field: onCreate fills it from the intent, and the spinner callbacks and setCityl
 * overwrite it as the user picks. The submit click copies every non-null field into the result
 * intent and, when the checkbox is ticked, into the stored defaults through EarthquakeUtils. A
 * null field means the caller did not offer that filter, so its row stays hidden and the filter is
 * never returned or saved.
 */
package cn.drabevex.earthquake.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

/**
 * Filter form for the quake lists. Only the filters the caller passes as extras (rangel, magl,
 * timel, statusl, cityl) are offered, and only those come back with RESULT_OK; "title" replaces
 * the default title. With "save as default" ticked the values also become the stored defaults.
 */
public class EarthquakeFilterActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Current value of each filter. It is null only when that filter was not requested, so the
     * null checks throughout decide whether a filter takes part. cityl may also be an empty
     * string, which means no city is chosen.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earthquake_filter_activity);

        // A missing extra stays null, which hides that row.
        rangel = getIntent().getStringExtra("rangel");
        magl = getIntent().getStringExtra("magl");
        timel = getIntent().getStringExtra("timel");
        statusl = getIntent().getStringExtra("statusl");
        cityl = getIntent().getStringExtra("cityl");

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        String title = BundleUtils.getExtra(getIntent(), "title", "");
        titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.earthquake_filter_dialog_title) : title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        ViewFindUtils.setVisible(view, R.id.earthquake_filter_rangel_layout, rangel != null);
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_magl_layout, magl != null);
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_timel_layout, timel != null);
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_statusl_layout, statusl != null);
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_cityl_layout, cityl != null);
        // Each spinner starts at the passed value and writes the picked value back into its field.
        // Nothing is returned until submit, so leaving with Back finishes without setResult, which
        // Android reports as RESULT_CANCELED.
        if (rangel != null) {
            EarthquakeUtils.setRangelSpinner(activity, ViewFindUtils.findView(view, R.id.earthquake_filter_rangel_spinner), rangel, new EarthquakeUtils.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, String value) {
                    rangel = value;
                }
            });
        }
        if (magl != null) {
            EarthquakeUtils.setMaglSpinner(activity, ViewFindUtils.findView(view, R.id.earthquake_filter_magl_spinner), magl, new EarthquakeUtils.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, String value) {
                    magl = value;
                }
            });
        }
        if (timel != null) {
            EarthquakeUtils.setTimelSpinner(activity, ViewFindUtils.findView(view, R.id.earthquake_filter_timel_spinner), timel, new EarthquakeUtils.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, String value) {
                    timel = value;
                }
            });
        }
        if (statusl != null) {
            EarthquakeUtils.setStatuslSpinner(activity, ViewFindUtils.findView(view, R.id.earthquake_filter_statusl_spinner), statusl, new EarthquakeUtils.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, String value) {
                    statusl = value;
                }
            });
        }
        // The city has no spinner: the text shows the passed value, and the delete icon appears
        // only when that value is non-empty. For example, an empty cityl shows a blank row with no
        // delete icon.
        ViewFindUtils.setText(view, R.id.earthquake_filter_cityl_text, cityl);
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_cityl_del, !TextUtils.isEmpty(cityl));

        // The whole city row opens the area picker and the delete icon clears the city; both
        // clicks reach onClick below.
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_filter_cityl_layout, this);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_filter_cityl_del, this);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_filter_button_submit, this);
    }

    /**
     * Dispatches by view id to the city row, the delete icon or submit. Submit builds the result
     * from the fields as they stand at that moment, so only the last pick of each filter counts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.earthquake_filter_cityl_layout) {
            // The area picker stops at the city level for this request code.
            startActivityForResult(new Intent(activity, ChooseAreaActivity.class).putExtra(ChooseAreaActivity.EXTRA_TYPE, ChooseAreaActivity.REQUEST_CHOOSE_CITY), ChooseAreaActivity.REQUEST_CHOOSE_CITY);
        } else if (v.getId() == R.id.earthquake_filter_cityl_del) {
            // Clearing stores an empty string, not null, so the city filter is still returned on
            // submit, as an empty value meaning no city.
            setCityl("");
        } else if (v.getId() == R.id.earthquake_filter_button_submit) {
            // The checkbox is read once, at submit. It decides only whether values are also saved
            // as defaults, never what is returned.
            boolean saveAsDefault = ((CheckBox) ViewFindUtils.findView(view, R.id.earthquake_filter_save_as_default)).isChecked();
            // Only requested filters go into the result. For example, a caller that passed only
            // magl and timel gets back exactly those two extras.
            Intent data = new Intent();
            if (rangel != null) {
                data.putExtra("rangel", rangel);
                if (saveAsDefault) {
                    EarthquakeUtils.setRangelValue(activity, rangel);
                }
            }
            if (magl != null) {
                data.putExtra("magl", magl);
                if (saveAsDefault) {
                    EarthquakeUtils.setMaglValue(activity, magl);
                }
            }
            if (timel != null) {
                data.putExtra("timel", timel);
                if (saveAsDefault) {
                    EarthquakeUtils.setTimelValue(activity, timel);
                }
            }
            if (statusl != null) {
                data.putExtra("statusl", statusl);
                if (saveAsDefault) {
                    EarthquakeUtils.setStatuslValue(activity, statusl);
                }
            }
            if (cityl != null) {
                data.putExtra("cityl", cityl);
                if (saveAsDefault) {
                    EarthquakeUtils.setCitylValue(activity, cityl);
                }
            }
            // The result is set before finish so that the caller's onActivityResult sees RESULT_OK
            // together with the extras.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Only a successful pick with a non-empty city replaces the filter; a cancelled or empty pick
     * leaves the current city as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseAreaActivity.REQUEST_CHOOSE_CITY && resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("city"))) {
            setCityl(data.getStringExtra("city"));
        }
    }

    /**
     * Keeps the field, the shown text and the delete icon in step; every change to the city after
     * onCreate goes through here.
     */
    private void setCityl(String city) {
        cityl = city;
        ViewFindUtils.setText(view, R.id.earthquake_filter_cityl_text, city);
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_cityl_del, !TextUtils.isEmpty(city));
    }
}
