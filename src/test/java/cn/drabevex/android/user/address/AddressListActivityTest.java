/*
 * Adds a postal address and then edits it, driving the list, the editor and the area picker as
 * separate screens. The editor is opened by hand from the intent the list started for a result.
 * When the editor finishes, its result code is fed back to the list, which then shows the new
 * rows. editorIntent holds that started intent between the two steps, so each editor call must
 * come before its matching receiveResult.
 */
package cn.drabevex.android.user.address;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.drabevex.android.R;
import cn.drabevex.android.choosearea.ChooseAreaActivity;
import stubserver.StubServer;

/** Adding a postal address (area from the area picker) and editing it, as the list opens them. */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {
    private StubServer server;
    /**
     * The intent of the editor opened last. receiveResult needs it to match the request the list
     * made.
     */
    private Intent editorIntent;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, "13000130000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the editor the list started, and returns its result to the list when it closes. */
    private AddressEditActivity editor(AddressListActivity list) {
        // Consumes the list's next started-for-result intent, then fails unless it targets the
        // editor.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        editorIntent = started.intent;
        assertEquals(AddressEditActivity.class.getName(), editorIntent.getComponent().getClassName());
        // A copy of the intent keeps the extras the list passed to the editor.
        return open(AddressEditActivity.class, new Intent(editorIntent)).get();
    }

    private String firstRow(AddressListActivity list) {
        RecyclerView rows = list.findViewById(R.id.swipe_target);
        // Rows load from the server, so this waits for exactly one before laying the list out to
        // bind row 0.
        await(() -> rows.getAdapter().getItemCount() == 1);
        return ((android.widget.TextView) layout(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.address_list_item_address_detail)).getText().toString();
    }

    @Test
    public void addsAndEditsAnAddress() {
        // Opens the list with addressType "1".
        ActivityController<AddressListActivity> controller = open(AddressListActivity.class, new Intent().putExtra("addressType", "1"));
        AddressListActivity list = controller.get();
        // Calls the type-choice method directly; the next line expects the editor to have been
        // started from it.
        list.showChooseAddressTypeDialog();
        AddressEditActivity edit = editor(list);
        type(edit, R.id.address_edit_receiver, "张三");
        type(edit, R.id.address_edit_phone, "1300013");
        type(edit, R.id.address_edit_address_detail, "人民南路四段1号");
        tap(edit, R.id.address_edit_choose_area);
        // The area row starts the picker for a result, and the test answers it itself with
        // province, city and district extras.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAreaActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("province", "四川省").putExtra("city", "成都市").putExtra("district", "武侯区"));
        // The editor joins the three names with single spaces.
        assertEquals("四川省 成都市 武侯区", text(edit, R.id.address_edit_choose_area));

        tap(edit, R.id.address_edit_confirm);
        // A seven-digit phone fails the editor's format check: the error sits on the phone field
        // and the screen stays open.
        assertEquals(context().getString(R.string.address_edit_tips_input_phone_match), ((EditText) edit.findViewById(R.id.address_edit_phone)).getError().toString());
        assertFalse(edit.isFinishing());
        type(edit, R.id.address_edit_phone, "13000130001");
        tap(edit, R.id.address_edit_confirm);
        await(edit::isFinishing);
        // The editor's result code goes to the list with the intent the list started; no data is
        // passed.
        shadowOf(list).receiveResult(editorIntent, shadowOf(edit).getResultCode(), null);
        // The row shows the receiver, the phone, and the area followed by the detail, on three
        // lines.
        assertEquals("张三\n：13000130001\n：四川省 成都市 武侯区 人民南路四段1号", firstRow(list));

        RecyclerView rows = list.findViewById(R.id.swipe_target);
        // Taps the edit button inside row 0, which the layout pass in firstRow bound.
        tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.address_list_item_edit));
        edit = editor(list);
        // The editor opens filled with the saved receiver.
        assertEquals("张三", text(edit, R.id.address_edit_receiver));
        type(edit, R.id.address_edit_address_detail, "人民南路四段2号");
        tap(edit, R.id.address_edit_confirm);
        await(edit::isFinishing);
        shadowOf(list).receiveResult(editorIntent, shadowOf(edit).getResultCode(), null);
        // firstRow runs inside await, so the list is laid out again on each poll until the edited
        // detail shows.
        await(() -> firstRow(list).endsWith("人民南路四段2号"));
        // The area chosen before is kept through the edit.
        assertTrue(firstRow(list).contains("武侯区"));
    }
}
