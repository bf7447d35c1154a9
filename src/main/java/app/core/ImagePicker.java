/*
 * Builds its view in code, with no layout resource: a bar holding Cancel and Done sits above a
 * multiple-choice list of image file paths, which the constructor reads once from the media store.
 * After each tap the code recounts the ticks, undoes a tick that passes maxCount and refreshes the
 * Done label. Done hands the ticked paths to the listener in list order. Cancel, or a call to
 * cancel(), reports a cancel. Neither button does anything until a listener is set, and neither
 * closes the view.
 */
package app.core;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the gallery's images, newest first, and lets the player tick up to maxCount of them.
 */
public class ImagePicker extends LinearLayout {

    public interface PickCallback {
        void onCancel();

        void onPicked(String... paths);
    }

    private final int maxCount;
    /**
     * Filled only in the constructor. Index i here is list position i, and the Done handler relies
     * on that.
     */
    private final List<String> paths = new ArrayList<>();
    private final ListView listView;
    private final Button doneBtn;
    private PickCallback listener;

    public ImagePicker(Activity activity, int maxCount) {
        super(activity);
        this.maxCount = maxCount;
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(activity);
        Button cancelBtn = new Button(activity);
        cancelBtn.setText("Cancel");
        doneBtn = new Button(activity);
        bar.addView(cancelBtn);
        bar.addView(doneBtn);
        addView(bar);

        // Only the file path column is read, with the newest additions first. A null cursor leaves
        // the list empty.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is the data column, the only one in the projection.
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, paths));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sets the label before any tap, for example "Done 0/3" when maxCount is 3.
        updateDone();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap has already toggled the item, so the count can be one over the limit.
                // With maxCount 3 and three items ticked, a fourth tick makes 4 > 3, so that item
                // is unticked again and a toast appears.
                if (listView.getCheckedItemCount() > ImagePicker.this.maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(getContext(), "Up to " + ImagePicker.this.maxCount + " images", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> picked = new ArrayList<>();
                // get returns false for positions that were never ticked or were unticked.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(paths.get(i));
                    }
                }
                if (listener != null) {
                    // An empty array is passed when nothing is ticked.
                    listener.onPicked(picked.toArray(new String[0]));
                }
            }
        });
    }

    private void updateDone() {
        doneBtn.setText("Done " + listView.getCheckedItemCount() + "/" + maxCount);
    }

    public void setImagePickerListener(PickCallback listener) {
        this.listener = listener;
    }

    /**
     * Public so that the host can cancel the same way the Cancel button does.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
