/*
 * Plays a video passed in as a uri string and writes a copy without its audio using FFmpeg.
 * onCreate resolves the uri to a file path, init plays that file and wires the mute button, and
 * the button builds a stream-copy command that execFFmpegBinary runs asynchronously. On success
 * the output is scanned into the media store and VideoResultActivity opens with its path; on
 * failure the partial output is deleted. The binary loads in onCreate, and a failed load shows a
 * dialog that closes the screen.
 */
package com.solranex.videoeditor.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.solranex.videoeditor.R;
import com.solranex.videoeditor.controller.FileControl;
import com.solranex.videoeditor.controller.VideoControl;
import com.solranex.videoeditor.util.MyConstants;
import com.github.kohiyadav.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.FFmpeg;
import com.github.kohiyadav.libffmpeg.LoadBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

public class MuteActivity extends AppCompatActivity {

    /**
     * The file path resolved from videoUri; it is both the preview source and FFmpeg's input.
     */
    private String pathVideo;
    private Uri videoUri;
    private VideoView vvMute;
    private Button btnMute;
    private FFmpeg ffmpeg;
    /**
     * Output path of the command FFmpeg last accepted, read by the success and failure callbacks.
     */
    private String outputFile;
    private ProgressBar pbProcessMute;
    /**
     * Source duration in milliseconds, read again on each mute.
     */
    private long durationInMs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getDataFromIntent must run before init, because init plays pathVideo.
        getDataFromIntent();
        init();

        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setHomeButtonEnabled(true);
        ab.setTitle(getResources().getString(R.string.mute_audio));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getDataFromIntent() {
        // The extra holds a uri as a string. Uri.parse turns it back into a Uri, and
        // FileControl.getFilePath maps that to a file path.
        videoUri = Uri.parse(getIntent().getStringExtra(MyConstants.KEY_INTENT_MUTE_AUDIO));
        pathVideo = FileControl.getFilePath(this, videoUri);
    }

    private void init() {
        pbProcessMute = findViewById(R.id.pb_process_mute);
        vvMute = findViewById(R.id.vv_mute);
        // The media controller is attached to the view to give play, pause and seek controls, and
        // playback starts at once.
        MediaController mediaController = new MediaController(this);
        vvMute.setVideoPath(pathVideo);
        mediaController.setMediaPlayer(vvMute);
        vvMute.setMediaController(mediaController);
        vvMute.requestFocus();
        vvMute.start();
        btnMute = findViewById(R.id.btn_mute);
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before mute runs; the FFmpeg callbacks hide it again.
                pbProcessMute.setVisibility(View.VISIBLE);
                mute();
            }
        });
    }

    private void mute() {
        durationInMs = VideoControl.getDuration(this, videoUri);
        if (FileControl.checkDirectoryIsExist()) {
            String output = MyConstants.VIDEO_PATH + File.separator +
                    FileControl.createFileNameByTime("VID_", ".mp4");
            // -c copy copies the streams without re-encoding and -an drops audio, so the output is
            // the same video with no sound track; -y overwrites an existing file at output.
            String[] arrayCmd = new String[]{"-y", "-i", pathVideo, "-c", "copy", "-an", output};
            execFFmpegBinary(arrayCmd);
        } else {
            Toast.makeText(this, R.string.war_directory_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the output with the media store, then opens the result screen with the path under
     * KEY_INTENT_VIDEO_RESULT without waiting for the scan.
     */
    private void onSuccessMute() {
        MediaScannerConnection.scanFile(this, new String[]{outputFile}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("myLog", "Finished scanning " + path + " New row: " + uri);
                    }
                });
        Intent i = new Intent(this, VideoResultActivity.class);
        i.putExtra(MyConstants.KEY_INTENT_VIDEO_RESULT, outputFile);
        startActivity(i);
    }

    //-----------------------------FFMPEG------------------------------------//
    private void execFFmpegBinary(String[] arrayCmd) {
        try {
            ffmpeg.execute(arrayCmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    pbProcessMute.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Mute failure", Toast.LENGTH_LONG).show();
                    // Removes whatever the failed run left at the stored output path.
                    FileControl.deleteFile(outputFile);
                }

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(getApplicationContext(), "Mute success", Toast.LENGTH_LONG).show();
                    // The result activity is started before the bar is hidden here; onFinish hides
                    // it as well.
                    onSuccessMute();
                    pbProcessMute.setVisibility(View.GONE);

                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // Hides the bar once the run ends, whatever the outcome.
                    pbProcessMute.setVisibility(View.GONE);

                }
            });
            // Set only once the command is accepted, so a tap that is refused below can't replace
            // the running command's output path.
            outputFile = arrayCmd[arrayCmd.length - 1];
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The refused command is dropped, so the user has to tap again once the current run
            // ends.
            Toast.makeText(getApplicationContext(), "Mute is running", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The asynchronous onFailure callback and FFmpegNotSupportedException both lead to the same
     * blocking dialog.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog can't be cancelled, so OK, which finishes the activity, is the only way out after
     * a failed load.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(MuteActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    //-----------------------------FFMPEG------------------------------------//

}
