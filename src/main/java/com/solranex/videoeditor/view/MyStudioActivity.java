/*
 * Shows the files directly inside MyConstants.VIDEO_PATH as a list of projects. onCreate sets up
 * the toolbar so its back icon closes the screen, then init lists the directory once. Each regular
 * file with an accepted extension becomes a VideoFile holding its name, type, path, duration and
 * last-modified time, and the list goes to ListViewStudioAdapter. The list is built only in
 * onCreate, so files written later appear only when the activity is created again.
 */
package com.solranex.videoeditor.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solranex.videoeditor.R;
import com.solranex.videoeditor.controller.FileControl;
import com.solranex.videoeditor.controller.VideoControl;
import com.solranex.videoeditor.controller.adapter.ListViewStudioAdapter;
import com.solranex.videoeditor.util.MyConstants;
import com.solranex.videoeditor.util.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MyStudioActivity extends AppCompatActivity {

    /**
     * Log tag for this activity's debug output; the loop in init logs under "myLog" instead.
     */
    static String TAG = "jLog";

    private ListView lvStudio;
    /**
     * Filled by init and handed to the adapter; stays null when the directory is missing or empty,
     * since no adapter is set then.
     */
    private ArrayList<VideoFile> listItems;
    private ListViewStudioAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_studio);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        init();
    }

    /**
     * Turns on the up arrow, whose android.R.id.home click onOptionsItemSelected turns into
     * finish(), and sets the studio title.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.studio));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        lvStudio = findViewById(R.id.lv_studio);
        // When the directory check fails, a toast is the only feedback and lvStudio gets no
        // adapter.
        if (FileControl.checkDirectoryIsExist()) {
            String path = MyConstants.VIDEO_PATH;
            Log.d(TAG, "init: " + path);
            File f = new File(path);
            File[] fileList = f.listFiles();
            // An empty directory, or one that can't be listed, shows a toast and sets no adapter,
            // so the ListView stays blank.
            if (fileList == null || fileList.length <=0) {
                Toast.makeText(this, "You do not have any project!", Toast.LENGTH_SHORT).show();
            } else {
                listItems = new ArrayList<>();
                // Subdirectories are skipped, not searched, so only files directly inside
                // VIDEO_PATH can be listed.
                for (File file : fileList) {
                    if (!file.isDirectory()) {
                        String nameWithExtension = file.getName();
                        String type = FileControl.getFileType(nameWithExtension);
                        // Only files whose type string equals one of these nine values become
                        // entries; any other file is logged and left out.
                        if (type.equals("gif") || type.equals("mp3") || type.equals("mp4") || type.equals("avi")
                                || type.equals("mov") || type.equals("wmv") || type.equals("mkv")
                                || type.equals("flv") || type.equals("swf")) {
                            String name = FileControl.getFileName(nameWithExtension);
                            String filePath = file.getPath();
                            // Duration is read for every accepted file while onCreate runs on the
                            // main thread, so a directory with many files delays showing the
                            // screen.
                            long duration = VideoControl.getDuration(this, Uri.fromFile(new File(filePath)));
                            Date time = FileControl.getFileLastModified(filePath);
                            listItems.add(new VideoFile(name, type, filePath, duration, time));
                        } else {
                            Log.d("myLog", "Do not add");
                        }
                    } else {
                        Log.d("myLog", "Is directory");
                    }
                }
                // Reached whenever the directory has any entry, so a directory holding only
                // subfolders or other file types gives an empty list with no toast.
                adapter = new ListViewStudioAdapter(this, listItems);
                lvStudio.setAdapter(adapter);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.war_directory_not_exist), Toast.LENGTH_SHORT).show();
        }
    }
}
