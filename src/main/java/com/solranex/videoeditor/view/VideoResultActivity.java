/*
 * Sets a toolbar whose back arrow finishes the screen, then hands the extra's path to
 * VideoControl.injectVideo, which shows the view, attaches a MediaController and starts playback.
 */
package com.solranex.videoeditor.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import com.solranex.videoeditor.R;
import com.solranex.videoeditor.controller.VideoControl;
import com.solranex.videoeditor.util.MyConstants;

/**
 * Plays the output that a tool sends as MyConstants.KEY_INTENT_VIDEO_RESULT.
 */
public class VideoResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_result);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        VideoView vvResult = findViewById(R.id.vv_result);
        // ToolsTest checks that the path set on this VideoView equals the extra, which is also the
        // single output file left in VIDEO_PATH.
        VideoControl.injectVideo(this, vvResult, getIntent().getStringExtra(MyConstants.KEY_INTENT_VIDEO_RESULT));
    }
}
