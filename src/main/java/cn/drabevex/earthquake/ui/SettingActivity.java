/*
 * Shows the app's settings screen and keeps each row's label in step with a value stored through
 * EarthquakeUtils. onCreate wires every row. Some rows open other activities, and most open a
 * single-choice dialog whose picked index selects both the stored value and the shown text from
 * parallel text and value lists. Changing the data source or map type also writes the restart_app
 * flag and closes the screen, while the filter choices only store and relabel. The city filter
 * goes through ChooseAreaActivity and comes back in onActivityResult under request code 20021.
 */
package cn.drabevex.earthquake.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import java.util.List;

public class SettingActivity extends EasySettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Weibo row is hidden on the Google channel at the end of onCreate, so this listener
        // only matters on other channels.
        ViewFindUtils.setOnClickListener(view, R.id.setting_weibo_auth, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SettingWeiboAuthActivity.class));
            }
        });
        // Both template rows open SettingTemplateActivity and differ only in the tpl extra, which
        // that screen uses to pick the template key it shows and saves.
        ViewFindUtils.setOnClickListener(view, R.id.setting_template_earthquake_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SettingTemplateActivity.class).putExtra("tpl", "tpl_earthquake"));
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.setting_template_rescue_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SettingTemplateActivity.class).putExtra("tpl", "tpl_rescue"));
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.setting_data_from_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists data_from_text, and the handler indexes data_from_value with
                // the same position, so both arrays must have equal length and matching order. For
                // example, picking the second entry gives which = 1, which stores
                // data_from_value[1] and shows data_from_text[1].
                new EasyAlertDialogFragment().title(R.string.setting_data_from).items(getResources().getStringArray(R.array.data_from_text), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        EarthquakeUtils.setDataFromValue(activity, getResources().getStringArray(R.array.data_from_value)[which]);
                        ViewFindUtils.setTextFt(view, R.id.setting_data_from, getResources().getStringArray(R.array.data_from_text)[which]);
                        // Writes restart_app as 1 and closes the settings screen; only the data
                        // source and map type choices do this, the filter choices below do not.
                        PreferencesUtils.set(activity, "restart_app", 1);
                        finish();
                    }
                }).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.setting_map_type_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Map types come as runtime lists rather than resource arrays, and the same two
                // lists are captured by the dialog handler, so a position in the text list maps to
                // the value at that position.
                List<String> mapTypeValueList = EarthquakeUtils.getMapTypeValueList(activity);
                List<String> mapTypeTextList = EarthquakeUtils.getMapTypeTextList(activity);
                new EasyAlertDialogFragment().title(R.string.setting_map_type).items(mapTypeTextList.toArray(new CharSequence[mapTypeTextList.size()]), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        EarthquakeUtils.setMapTypeValue(activity, mapTypeValueList.get(which));
                        ViewFindUtils.setTextFt(view, R.id.setting_map_type, mapTypeTextList.get(which));
                        // As with the data source, a map type change sets restart_app and finishes
                        // instead of staying on the screen.
                        PreferencesUtils.set(activity, "restart_app", 1);
                        finish();
                    }
                }).show(activity);
            }
        });

        // The rangel, magl, timel and statusl dialogs share one pattern: store the value at the
        // chosen index, relabel the row, and leave the screen open without touching restart_app.
        ViewFindUtils.setOnClickListener(view, R.id.setting_filter_rangel_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().title(R.string.setting_filter_rangel).items(getResources().getStringArray(R.array.rangel_data_text), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        EarthquakeUtils.setRangelValue(activity, getResources().getStringArray(R.array.rangel_data_value)[which]);
                        ViewFindUtils.setTextFt(view, R.id.setting_filter_rangel, getResources().getStringArray(R.array.rangel_data_text)[which]);
                    }
                }).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.setting_filter_magl_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().title(R.string.setting_filter_magl).items(getResources().getStringArray(R.array.magl_data_text), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        EarthquakeUtils.setMaglValue(activity, getResources().getStringArray(R.array.magl_data_value)[which]);
                        ViewFindUtils.setTextFt(view, R.id.setting_filter_magl, getResources().getStringArray(R.array.magl_data_text)[which]);
                    }
                }).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.setting_filter_timel_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().title(R.string.setting_filter_timel).items(getResources().getStringArray(R.array.timel_data_text), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        EarthquakeUtils.setTimelValue(activity, getResources().getStringArray(R.array.timel_data_value)[which]);
                        ViewFindUtils.setTextFt(view, R.id.setting_filter_timel, getResources().getStringArray(R.array.timel_data_text)[which]);
                    }
                }).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.setting_filter_statusl_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EasyAlertDialogFragment().title(R.string.setting_filter_statusl).items(getResources().getStringArray(R.array.statusl_data_text), new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        EarthquakeUtils.setStatuslValue(activity, getResources().getStringArray(R.array.statusl_data_value)[which]);
                        ViewFindUtils.setTextFt(view, R.id.setting_filter_statusl, getResources().getStringArray(R.array.statusl_data_text)[which]);
                    }
                }).show(activity);
            }
        });
        // The city filter has no dialog. It starts ChooseAreaActivity for a result, and 20021 is
        // both the EXTRA_TYPE value passed to it and the request code onActivityResult checks.
        ViewFindUtils.setOnClickListener(view, R.id.setting_filter_cityl_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, ChooseAreaActivity.class).putExtra("EXTRA_TYPE", 20021), 20021);
            }
        });

        // Labels are set only after every listener exists, and each row passes the same text and
        // value sources its dialog indexes, so the label is drawn from the same pair of lists the
        // dialog picks from.
        ViewFindUtils.setTextFt(view, R.id.setting_data_from, EarthquakeUtils.getTextByValue(activity, R.array.data_from_text, R.array.data_from_value, EarthquakeUtils.getDataFromValue(activity)));
        ViewFindUtils.setTextFt(view, R.id.setting_map_type, EarthquakeUtils.getTextByValue(activity, EarthquakeUtils.getMapTypeTextList(activity), EarthquakeUtils.getMapTypeValueList(activity), EarthquakeUtils.getMapTypeValue(activity)));
        ViewFindUtils.setTextFt(view, R.id.setting_filter_rangel, EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, EarthquakeUtils.getRangelValue(activity)));
        ViewFindUtils.setTextFt(view, R.id.setting_filter_magl, EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, EarthquakeUtils.getMaglValue(activity)));
        ViewFindUtils.setTextFt(view, R.id.setting_filter_timel, EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, EarthquakeUtils.getTimelValue(activity)));
        ViewFindUtils.setTextFt(view, R.id.setting_filter_statusl, EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, EarthquakeUtils.getStatuslValue(activity)));
        // The city row shows the stored city string as is, since it has no text and value lists.
        ViewFindUtils.setTextFt(view, R.id.setting_filter_cityl, EarthquakeUtils.getCitylValue(activity));
        // On the Google channel the Weibo row, the earthquake template row and the city filter row
        // are hidden, while the rescue template row and every other row stay visible.
        if (ChannelUtils.isChannelGoogle(activity)) {
            ViewFindUtils.setVisible(view, R.id.setting_weibo_auth, false);
            ViewFindUtils.setVisible(view, R.id.setting_template_earthquake_title, false);
            ViewFindUtils.setVisible(view, R.id.setting_filter_cityl_layout, false);
        }
    }

    /**
     * Only a successful ChooseAreaActivity return with data updates the city; a cancel, another
     * request code or a null Intent leaves the stored city and the label unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20021 && resultCode == RESULT_OK && data != null) {
            // The picked city arrives in the city extra and is stored through EarthquakeUtils and
            // written to the label at once, without reopening the screen.
            String city = data.getStringExtra("city");
            EarthquakeUtils.setCitylValue(activity, city);
            ViewFindUtils.setTextFt(view, R.id.setting_filter_cityl, city);
        }
    }

}
