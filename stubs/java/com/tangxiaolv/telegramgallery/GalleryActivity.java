/*
 * Stand-in for TelegramGallery's GalleryActivity (com.tangxiaolv.telegramgallery): TelegramGallery
 * is not served by any Maven registry. A plain picker: lists the device's images from MediaStore,
 * newest first, and returns the picked files' paths as the ArrayList<String> extra "PHOTOS". Needs
 * a manifest entry.
 */
package com.tangxiaolv.telegramgallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offers the images as a one-column list of file names with no thumbnails, where TelegramGallery
 * shows a grid of image previews to pick from.
 */
public class GalleryActivity extends Activity {
    private static final String EXTRA_CONFIG = "GALLERY_CONFIG";

    private final List<String> paths = new ArrayList<>();
    private GalleryConfig config;
    private ListView listView;

    public static void openActivity(Activity activity, int requestCode, GalleryConfig config) {
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class).putExtra(EXTRA_CONFIG, config), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (GalleryConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new GalleryConfig.Build().build();
        }
        List<String> names = new ArrayList<>();
        List<String> filtered = Arrays.asList(config.filterMimeTypes);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && !filtered.contains(cursor.getString(1))) {
                    paths.add(path);
                    names.add(new File(path).getName());
                }
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(config.singlePhoto ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, config.singlePhoto
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (config.singlePhoto) {
                    finishWith(new ArrayList<>(Arrays.asList(paths.get(position))));
                } else if (listView.getCheckedItemCount() > config.limitPickPhoto) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(GalleryActivity.this, config.hintOfPick, Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; checked != null && i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        picked.add(paths.get(checked.keyAt(i)));
                    }
                }
                if (picked.isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finishWith(picked);
                }
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        done.setVisibility(config.singlePhoto ? View.GONE : View.VISIBLE);
        setContentView(root);
    }

    private void finishWith(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putExtra("PHOTOS", picked));
        finish();
    }
}
