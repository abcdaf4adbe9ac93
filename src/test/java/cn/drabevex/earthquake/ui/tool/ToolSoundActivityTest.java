/*
 * Opens the sound screen, checks that its grid holds four items with the first titled 哨声, and taps
 * rows to show that at most one is selected and a second tap on it clears it.
 */
package cn.drabevex.earthquake.ui.tool;

import static cn.drabevex.earthquake.QuakeTesting.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.earthquake.R;

/** The sound grid lists the items of its asset; a tap selects one, a second tap on it clears it. */
@RunWith(RobolectricTestRunner.class)
public class ToolSoundActivityTest {

    /**
     * The list is laid out again on each call, so that the holder read here reflects the state
     * after the last click.
     */
    private static boolean selected(RecyclerView list, int position) {
        return layout(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tool_sound_item).isSelected();
    }

    @Test
    public void listsTheSoundsAndSelectsOne() {
        ToolSoundActivity activity = Robolectric.buildActivity(ToolSoundActivity.class).setup().get();
        RecyclerView list = layout(activity.findViewById(R.id.swipe_target));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("哨声", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_sound_item_title)).getText().toString());

        // Tapping 2 selects it; tapping 0 then moves the selection there and clears 2; tapping 0
        // again leaves nothing selected.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(selected(list, 2));
        assertFalse(selected(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(selected(list, 0));
        assertFalse(selected(list, 2));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(selected(list, 0));
    }
}
