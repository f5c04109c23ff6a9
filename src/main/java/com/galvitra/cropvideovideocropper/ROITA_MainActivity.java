/*
 * Builds the launcher screen. It makes the output folder, queries the media store for each video's
 * id and file path, and shows the file names in a plain list. The media list goes into the shared
 * static ROITA_Utils.cursorData. The name list is built from it in the same order, so a tapped
 * row's position indexes the same entry when the click handler starts the crop screen with that
 * path.
 */
package com.galvitra.cropvideovideocropper;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.model.ROITA_MediaObject;
import com.model.ROITA_MediaType;
import com.utils.ROITA_Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start: lists the phone's videos; a tap opens the crop screen on one. */
public class ROITA_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crop screen writes its results into this folder.
        new File(ROITA_Utils.getPath(this)).mkdirs();
        // extractMediaList reads the id from column 0 and the path from column 1.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA }, null, null, null);
        // Copied into a new list, so cursorData and the list extractMediaList returned are
        // separate objects.
        ROITA_Utils.cursorData = new ArrayList<>(ROITA_Utils.extractMediaList(cursor, ROITA_MediaType.VIDEO));

        List<String> names = new ArrayList<>();
        for (ROITA_MediaObject media : ROITA_Utils.cursorData) {
            names.add(new File(media.getPath()).getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ROITA_MainActivity.this, ROITA_VideoCropActivity.class);
                // Reads cursorData when the tap happens: position 1 gives the second queried
                // video's full path, not the short name the row shows.
                intent.putExtra("videofilename", ROITA_Utils.cursorData.get(position).getPath());
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
