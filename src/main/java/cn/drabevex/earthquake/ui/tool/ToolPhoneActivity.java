/*
 * An activity that adds nothing to what EasyActivity provides.
 */
package cn.drabevex.earthquake.ui.tool;

import cn.drabevex.easyandroid.EasyActivity;

public class ToolPhoneActivity extends EasyActivity {
}
