/*
 * Steps shared by the screen tests, all run through Robolectric on the main looper. follow turns
 * the last intent an activity started into a running activity, views and find walk a view tree,
 * and rows, tap and longPress work a ListView through its adapter. save and confirm answer
 * ShadowDialog's latest dialog, so the dialog meant must be the last one shown. Each step that
 * triggers UI work ends in idle, so tasks posted to the main looper have run before the caller
 * asserts.
 */
package com.sylavan.ingilizcekelimedefteri;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Small steps the screen tests share: follow a started intent, find views in a dialog, tap list rows. */
final class Screens {
    /**
     * Only static helpers, so no instances.
     */
    private Screens() {
    }

    /** Starts the activity that the intent last started from `from` resolves to, as the system would. */
    public static Activity follow(Activity from) {
        // Takes the next started intent off the shadow's queue, so following twice from one
        // activity needs two started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolving through the package manager lets intents that carry only an action, such as
        // the OKU_TEXT one, reach their declared activity class.
        String name = from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            // Passing the intent lets the new activity read its extras through getIntent, as it
            // would when started by the system.
            Activity next = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            // A resolved class that cannot be loaded fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns every match in depth-first order, parent before children, so for the text dialogs
     * get(0) is the title field and get(1) the body field.
     */
    public static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The view itself is checked before its children, which keeps the order in layout order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        // getItemAtPosition returns the adapter's items, so for these lists the rows compare as
        // the shown strings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getItemAtPosition(i));
        return rows;
    }

    public static void tap(ListView list, int row) {
        // The row view comes straight from the adapter with no recycled view, so the click works
        // even when the list has not laid out its children; the row index also serves as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    public static void longPress(ListView list, int row) {
        // Calls the listener directly with a fresh row view, since the list may not have laid out
        // children that a long press could reach.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The first view of the type in the tree under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Returns at the first match, and null when the tree holds none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void idle() {
        // Runs the tasks due on the paused main looper, which Robolectric does not run on its own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the latest dialog's two fields and saves; the dialog must close. */
    public static void save(String title, String content) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = views(dialog, EditText.class);
        // Assumes the dialog's first field is the title and its second the body.
        fields.get(0).setText(title);
        fields.get(1).setText(content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A refused save, such as one with an empty field, keeps the dialog open and fails here.
        assertFalse(dialog.isShowing());
    }

    /** Answers the latest dialog with its positive button. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the answer posted before the caller checks its effects.
        idle();
    }
}
