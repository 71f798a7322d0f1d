/*
 * Sets up a toolbar and four buttons. Studio and Merge start their screens at once. Mute and
 * Rotate call getVideo, whose request code comes back to onActivityResult and there decides which
 * tool opens with the picked video.
 */
package com.solranex.videoeditor.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solranex.videoeditor.R;
import com.solranex.videoeditor.controller.FileControl;
import com.solranex.videoeditor.util.MyConstants;

/**
 * Home screen: opens the studio and each tool. Mute and Rotate first let the user pick the video.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.btn_main_studio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyStudioActivity.class));
            }
        });
        findViewById(R.id.btn_main_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MergeActivity.class));
            }
        });
        findViewById(R.id.btn_main_mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideo(MyConstants.VIDEO_MUTE_AUDIO);
            }
        });
        findViewById(R.id.btn_main_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideo(MyConstants.VIDEO_ROTATE);
            }
        });
    }

    private void getVideo(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "Choose a browser from..."), code);
    }

    /**
     * MuteActivity parses a uri string from its extra, while RotateActivity reads a file path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // A cancelled pick opens nothing and never reads returnedIntent, which can then be null,
        // as in ToolsTest's cancelled pick.
        if (resultCode == RESULT_OK) {
            if (requestCode == MyConstants.VIDEO_MUTE_AUDIO) {
                Intent intent = new Intent(this, MuteActivity.class);
                intent.putExtra(MyConstants.KEY_INTENT_MUTE_AUDIO, returnedIntent.getData().toString());
                startActivity(intent);
            }
            if (requestCode == MyConstants.VIDEO_ROTATE) {
                Intent intent = new Intent(this, RotateActivity.class);
                // For a file uri this is its path. For a content uri it is the MediaStore DATA
                // column, or null when the query gives no cursor or no row, and then the extra is
                // null.
                intent.putExtra(MyConstants.KEY_INTENT_ROTATE, FileControl.getFilePath(this, returnedIntent.getData()));
                startActivity(intent);
            }
        }
    }
}
