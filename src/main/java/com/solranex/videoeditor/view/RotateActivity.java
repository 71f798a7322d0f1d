/*
 * Lets the user turn a video in steps of 90 degrees and pass the result on. onCreate reads the
 * source path, starts playback and then loads the FFmpeg binary, closing the screen through a
 * dialog if the device can't run it. Each rotation is done by Mp4Composer, whose callbacks go
 * through runOnUiThread before they touch views or fields. The visibility of pbProcessRotate
 * serves as the busy flag that both buttons check, while outputFile holds the file being written
 * and tempFile the newest finished one. execFFmpegBinary is a command-based route that reports
 * percent progress in a dialog and ends in the same onSuccessRotate.
 */
package com.solranex.videoeditor.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.daasuu.mp4compose.Rotation;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.github.kohiyadav.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.FFmpeg;
import com.github.kohiyadav.libffmpeg.LoadBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

/**
 * Plays the video whose path arrives in the "uriRotateVideo" extra. Each Rotate press writes a new
 * MP4 into MyConstants.VIDEO_PATH, turned 90 degrees further than the last, and Finish passes the
 * last successful output path to VideoResultActivity.
 */
public class RotateActivity extends AppCompatActivity {
    static String TAG = "jLog";


    private VideoView vvRotate;
    private Button btnRotate;
    private Button btnFinish;
    /**
     * Its visibility doubles as the in-progress flag: set VISIBLE when a rotation starts and GONE
     * in every composer callback except onProgress.
     */
    private ProgressBar pbProcessRotate;
    /**
     * Set to a new path on each Rotate press before composing starts; the callbacks read it to
     * promote or delete that file.
     */
    private String outputFile = null;
    /**
     * Null until the first rotation succeeds, then the newest rotated file, which the next press
     * uses as its source and Finish passes on.
     */
    private String tempFile = null;

    private Uri videoUri;
    private String path;
    /**
     * Filled from VideoControl.getDuration in getDataFromIntent; execFFmpegBinary divides the
     * millisecond progress by it, so both must use the same unit.
     */
    private long durations;

    /**
     * Obtained once in onCreate and reused for both loadBinary and execute.
     */
    private FFmpeg ffmpeg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // getDataFromIntent must run before init, because init plays whatever path it set.
        getDataFromIntent();
        init();
        ffmpeg = FFmpeg.getInstance(RotateActivity.this);
        // The binary load comes after the UI is built, so playback has already started even on a
        // device where loading fails and the dialog then closes the screen.
        loadFFMpegBinary();

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.rotate));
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

    private void getDataFromIntent() {
        // Any exception here, such as a missing extra making new File(null) throw a
        // NullPointerException, is only logged; the fields keep whatever was set before it, and
        // init still runs.
        try {
            path = getIntent().getStringExtra(MyConstants.KEY_INTENT_ROTATE);
            Log.d(TAG, "video uri 1  = " + videoUri);
            videoUri = FileControl.getUriFromFile(this, new File(path));
            durations = VideoControl.getDuration(this, videoUri);
            Log.d(TAG, "getDataFromIntent: videoUri = " + videoUri);
        } catch (Exception e) {
            Log.d(TAG, "getDataFromIntent e =  " + e.getMessage());
        }
    }

    private void init() {
        pbProcessRotate = findViewById(R.id.pb_process_rotate);
        vvRotate = findViewById(R.id.vv_rotate);
        MediaController mediaController = new MediaController(this);
        Log.d(TAG, "init: path = "+path);
        // Plays the original file; after each successful rotation onSuccessRotate switches the
        // view to the new file.
        vvRotate.setVideoPath(path);
        mediaController.setMediaPlayer(vvRotate);
        vvRotate.setMediaController(mediaController);
        vvRotate.requestFocus();
        vvRotate.start();

        btnRotate = findViewById(R.id.btn_rotate);
        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotate();
            }
        });

        btnFinish = findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishOnClick();
            }
        });
    }

    /**
     * Starts one 90-degree Mp4Composer job when nothing is running and the output directory
     * exists; the two branches differ only in their source file and have identical listeners.
     */
    private void rotate() {
        Log.d("jLog", "rotate: " + Thread.currentThread());
        // The bar shows while a rotation runs; a press then is ignored, as it can't yet turn that
        // rotation's result.
        if (pbProcessRotate.getVisibility() == View.VISIBLE) {
            return;
        }
        if (FileControl.checkDirectoryIsExist()) {
            pbProcessRotate.setVisibility(View.VISIBLE);
            if (tempFile == null) {
                Log.d("jLog", "rotate: = null");
                // Each press builds its output path from createFileNameByTime with the "VID_"
                // prefix and ".mp4" suffix.
                outputFile = MyConstants.VIDEO_PATH + File.separator + FileControl.createFileNameByTime("VID_", ".mp4");
                // The first press turns the original path; later presses turn the previous
                // result, so repeated presses give 180, 270 degrees and so on.
                new Mp4Composer(path, outputFile).rotation(Rotation.ROTATION_90).listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onCompleted() {
                        // onSuccessRotate updates tempFile in the same UI-thread task that hides
                        // the bar, so the next accepted press already sees the new source.
                        Log.d("jLog", "onCompleted: " + Thread.currentThread());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSuccessRotate();
                                Toast.makeText(getApplicationContext(), "Rotate success",
                                        Toast.LENGTH_LONG).show();
                                pbProcessRotate.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbProcessRotate.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbProcessRotate.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Rotate failure",
                                        Toast.LENGTH_LONG).show();
                                FileControl.deleteFile(outputFile);
                            }
                        });
                    }
                }).start();
            } else {
                Log.d("jLog", "rotate: not null");
                outputFile = MyConstants.VIDEO_PATH + File.separator + FileControl.createFileNameByTime("VID_", ".mp4");
                // Later presses read tempFile; its listener bodies repeat those of the first
                // branch.
                new Mp4Composer(tempFile, outputFile).rotation(Rotation.ROTATION_90).listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                    }

                    @Override
                    public void onCompleted() {
                        Log.d("jLog", "onCompleted: " + Thread.currentThread());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSuccessRotate();
                                Toast.makeText(getApplicationContext(), "Rotate success",
                                        Toast.LENGTH_LONG).show();
                                pbProcessRotate.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbProcessRotate.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbProcessRotate.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Rotate failure",
                                        Toast.LENGTH_LONG).show();
                                FileControl.deleteFile(outputFile);
                            }
                        });
                    }
                }).start();
            }
        } else {
            Toast.makeText(this, R.string.war_directory_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    private void finishOnClick() {
        // Ignored while a rotation runs. tempFile is the last rotation that succeeded. The media
        // scan runs asynchronously, and the result screen opens without waiting for it.
        if (pbProcessRotate.getVisibility() == View.VISIBLE) {
            return;
        }
        if (tempFile != null) {
            MediaScannerConnection.scanFile(RotateActivity.this,
                    new String[]{tempFile}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("myLog", "Finished scanning " + path + " New row: " + uri);
                        }
                    });

            // No finish() is called here, so this activity stays under VideoResultActivity in the
            // back stack.
            Intent intent = new Intent(RotateActivity.this, VideoResultActivity.class);
            intent.putExtra(MyConstants.KEY_INTENT_VIDEO_RESULT, tempFile);
            startActivity(intent);
        } else {
            // With no successful rotation there is nothing to pass on, so Finish just closes the
            // screen.
            finish();
        }
    }

    /**
     * Promotes outputFile to tempFile and deletes the previous intermediate; the original is never
     * deleted, because tempFile is null on the first success. Example: press one writes A
     * (tempFile = A); press two writes B from A, deletes A and sets tempFile = B.
     */
    private void onSuccessRotate() {
        Log.d(TAG, "onSuccessRotate: " + Thread.currentThread());
        if (tempFile != null) {
            FileControl.deleteFile(tempFile);
        }
        tempFile = outputFile;
        vvRotate.setVideoPath(tempFile);
        vvRotate.start();
    }

    /**
     * Runs an FFmpeg command with handlers that show a progress dialog and call onSuccessRotate on
     * success; if another command is already running, the exception is caught and no handler
     * fires.
     */
    private void execFFmpegBinary(String [] cmd) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                // Created along with the handler, shown in onStart and dismissed in onFinish, so
                // each call has its own dialog.
                private ProgressDialog progressDialog = new ProgressDialog(RotateActivity.this);

                @Override
                public void onFailure(String s) {
                    Toast.makeText(getApplicationContext(), "Rotate failure", Toast.LENGTH_LONG).show();
                    FileControl.deleteFile(outputFile);
                }

                @Override
                public void onSuccess(String s) {
                    Toast.makeText(getApplicationContext(), "Rotate success", Toast.LENGTH_LONG).show();
                    onSuccessRotate();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "onProgress: " + Thread.currentThread());
                    if (s.contains("time=")) {
                        // Takes the 11 characters after the last "time=" in the log line, e.g.
                        // "00:00:05.00" from "time=00:00:05.00 bitrate=..."; if that converts to
                        // 5000 ms and durations is 20000, progress is 25.
                        int start = s.lastIndexOf("time=") + 5;
                        int end = s.lastIndexOf("time=") + 16;
                        long processInMs = VideoControl.progressDurationInMs(s.substring(start, end));
                        int progress = (int) ((double) processInMs / durations * 100);
                        progressDialog.setMessage("Processing " + progress + "%");
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "onStart: " + Thread.currentThread());
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Both failure routes, the handler's onFailure and a thrown FFmpegNotSupportedException, end
     * in the same dialog.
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
     * The dialog can't be cancelled, and its only button finishes the activity, so the screen is
     * not usable once the binary fails to load.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RotateActivity.this.finish();
                    }
                })
                .create()
                .show();

    }
}
