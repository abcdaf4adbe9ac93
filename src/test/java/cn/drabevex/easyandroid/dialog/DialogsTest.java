/*
 * Robolectric tests that show the base library's dialogs on an EasyActivity and then act on their
 * views. Each dialog is built with its fluent setters and shown on the activity. The helper shown
 * drains the main looper so the dialog's fragment transaction has run, then gives back the dialog
 * window's view tree. Taps on the buttons, swatches or images are then checked through the
 * callbacks, the started activity intent or whether the fragment is still added.
 */
package cn.drabevex.easyandroid.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.ui.EasyTipsActivity;

/** The base library's other dialogs, shown as the app's screens show them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();

    private static View shown(DialogFragment dialog) {
        // Showing a dialog fragment is queued on the main looper, so without this idle getDialog
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void colorPickReturnsTheTappedSwatchOrATypedColor() {
        List<String> colors = new ArrayList<>();
        // The callback collects each accepted colour, so the list shows both how many were taken
        // and their order.
        EasyColorPickDialogFragment dialog = EasyColorPickDialogFragment.newInstance()
                .positiveButton(R.string.dialog_ok, (d, color, which) -> colors.add(color));
        dialog.show(activity);
        View view = shown(dialog);
        EditText input = view.findViewById(R.id.easy_color_pick_dialog_input_edit);

        // A colour name is not hex, so pressing OK must not call back.
        input.setText("blue");
        view.findViewById(R.id.easy_dialog_button_positive).performClick();
        assertTrue("only #RRGGBB or #AARRGGBB is taken", colors.isEmpty());

        // Six hex digits without a leading hash are accepted, and the hash is added to the result.
        input.setText("3f51b5");
        view.findViewById(R.id.easy_dialog_button_positive).performClick();
        assertEquals("#3f51b5", colors.get(0));

        // A second dialog, because the first one has already returned a colour.
        dialog = EasyColorPickDialogFragment.newInstance().positiveButton(R.string.dialog_ok, (d, color, which) -> colors.add(color));
        dialog.show(activity);
        view = shown(dialog);
        // Each swatch is tagged with its own colour string, which is how the tapped one is found.
        view.findViewWithTag("#4CAF50").performClick();
        view.findViewById(R.id.easy_dialog_button_positive).performClick();
        // Index 1 because the typed colour from the first dialog is still at index 0.
        assertEquals("#4CAF50", colors.get(1));
    }

    @Test
    public void typeDialogShowsTheMessageAndItsButtonOpensTheAction() {
        // Type "class" makes the action a class name to start, and args in key=value form become
        // extras of the intent.
        EasyTypeDialogFragment dialog = EasyTypeDialogFragment.newInstance().title("地震速报").content("四川 4.5 级")
                .type("class").action(EasyTipsActivity.class.getName()).args("message=ok")
                .positiveButton(R.string.dialog_look, null).negativeButton(android.R.string.cancel, null).cancelable(false);
        dialog.show(activity);
        View view = shown(dialog);
        assertEquals("四川 4.5 级", ((TextView) view.findViewById(R.id.easy_dialog_content)).getText().toString());
        // The positive button opens the action; with a null listener there is nothing else to
        // check.
        view.findViewById(R.id.easy_dialog_button_positive).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyTipsActivity.class.getName(), opened.getComponent().getClassName());
        // The "message=ok" pair from args arrives as a string extra.
        assertEquals("ok", opened.getStringExtra("message"));
    }

    @Test
    public void showOnceDialogsWithDifferentContentByIdEachShowOnce() {
        // Each is keyed by its own text, so the second is shown, not skipped as seen.
        List<Integer> skipped = new ArrayList<>();
        // Each callback adds its own number, so any entry in the list would show which dialog
        // fired.
        EasyAppDialogFragment first = EasyAppDialogFragment.newInstance().content(R.string.tips_waiting).showOnce(true)
                .positiveButton(R.string.dialog_ok, (d, which) -> skipped.add(1));
        first.show(activity);
        // The first dialog is shown and drained before the second, so the second sees it as
        // already seen.
        shown(first);
        EasyAppDialogFragment second = EasyAppDialogFragment.newInstance().content(R.string.dialog_look).showOnce(true)
                .positiveButton(R.string.dialog_ok, (d, which) -> skipped.add(2));
        second.show(activity);
        // A different text gives a different key, so this dialog is added instead of being treated
        // as one already shown.
        assertTrue("another text is another dialog", second.isAdded());
        // No callback has fired, since no button was tapped on any dialog.
        assertTrue(skipped.isEmpty());

        // The alert dialog is checked the same way, with two other texts.
        EasyAlertDialogFragment alert = EasyAlertDialogFragment.newInstance().content(R.string.dialog_cancel).showOnce(true)
                .positiveButton(R.string.dialog_ok, (d, which) -> skipped.add(3));
        alert.show(activity);
        EasyAlertDialogFragment otherAlert = EasyAlertDialogFragment.newInstance().content(R.string.tips_no_network).showOnce(true)
                .positiveButton(R.string.dialog_ok, (d, which) -> skipped.add(4));
        otherAlert.show(activity);
        assertTrue(otherAlert.isAdded());
        assertTrue(skipped.isEmpty());
    }

    @Test
    public void typeImageDialogOpensTheActionWhenItsImageIsTapped() {
        // The image address is never loaded for this check; only the tap on the image view
        // matters.
        EasyTypeImageDialogFragment dialog = EasyTypeImageDialogFragment.newInstance().img("https://example.org/a.png")
                .type("class").action(EasyTipsActivity.class.getName()).ad(true).cancelable(false);
        dialog.show(activity);
        View view = shown(dialog);
        // ad(true) makes the ad view visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.easy_dialog_ad).getVisibility());
        view.findViewById(R.id.easy_dialog_img).performClick();
        assertEquals(EasyTipsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingShowsItsTextUntilDismissed() {
        // The text is given as a resource id and shown as its resolved string.
        LoadingDialogFragment dialog = LoadingDialogFragment.newInstance().text(R.string.tips_waiting);
        dialog.show(activity);
        View view = shown(dialog);
        assertEquals(activity.getString(R.string.tips_waiting), ((TextView) view.findViewById(R.id.loading_dialog_text)).getText().toString());

        // Dismisses the loading dialog without a reference to it, through the activity alone.
        LoadingDialogFragment.dismissCurrent(activity);
        // The dismissal is also a queued transaction, so the looper must run before isAdded can
        // turn false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
