/*
 * Fills a Spinner with an array of strings using the app's item and dropdown layouts, then selects
 * the given index when it is valid.
 */
package app.ui;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melvovex.studybox.R;

public final class SpinnerHelper {
    public interface SpinnerItem {
    }

    public static void setupSpinner(Activity activity, Spinner targetSpinner, String[] dataArray, int selectedIndex) {
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.item_poetry_spinner, dataArray);
        adapter.setDropDownViewResource(R.layout.item_poetry_spinner_dropdown);
        targetSpinner.setAdapter(adapter);
        // An out-of-range index, including a negative one, leaves the spinner's default selection.
        if (selectedIndex >= 0 && selectedIndex < dataArray.length) {
            targetSpinner.setSelection(selectedIndex);
        }
    }
}
