/*
 * Lets the user pick videos into slots and joins them with FFmpeg, either two clips side by side
 * or four in a two-by-two grid. Each slot's label opens a picker whose request code names the
 * slot. onActivityResult stores the uri and path in fields shared by both layouts, previews the
 * clip, and enables merging once every slot of the active layout is ready. The merge button builds
 * an argument array for the active layout and passes it to execMerge, which runs it
 * asynchronously. On success the output is scanned into the media store and VideoResultActivity
 * opens with its path.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class MergeActivity extends AppCompatActivity {

    //variable Draw Video
    private boolean isMerge1x1 = true;
    /**
     * ll1x1 holds the two-slot layout and ll2x2 the four-slot grid; the layout buttons make one
     * visible and the other invisible.
     */
    private LinearLayout ll1x1, ll2x2;
    /**
     * vvMerge11 and vvMerge12 preview the two-slot picks. vvMerge21 to vvMerge24 preview the grid
     * picks, whose clips land in the output as top-left, top-right, bottom-left and bottom-right,
     * in that order.
     */
    private VideoView vvMerge11, vvMerge12, vvMerge21, vvMerge22, vvMerge23, vvMerge24;
    /**
     * Each label works as a pick button for the preview beside it and passes its own request code
     * to getVideo.
     */
    private TextView tvMerge11, tvMerge12, tvMerge21, tvMerge22, tvMerge23, tvMerge24;
    /**
     * btnMerge is disabled in init and only turns on when the active layout has every slot filled.
     */
    private Button btnMerge1x1, btnMerge2x2, btnMerge;

    //paths, uris of 4 videos
    private String pathVideo1, pathVideo2, pathVideo3, pathVideo4;
    /**
     * Both layouts use these fields: slots 11 and 21 write video 1, slots 12 and 22 write video 2,
     * and only the grid uses 3 and 4. Each path goes to FFmpeg, and the matching uri is what
     * VideoControl.getDuration reads.
     */
    private Uri uriVideo1, uriVideo2, uriVideo3, uriVideo4;

    //variable process
    private FFmpeg ffmpeg;
    /**
     * Longest input duration in milliseconds, recomputed at the start of every merge attempt.
     */
    private long durationInMs;
    /**
     * Output path of the last command FFmpeg accepted, read by the success and failure callbacks.
     */
    private String outputFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        // The toolbar's back icon closes the screen, the same as the home item in
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // init has to run after setContentView so findViewById can resolve the views, and it
        // leaves the merge button disabled.
        init();

        // Loading the binary starts as soon as the screen opens; if it fails,
        // showUnsupportedExceptionDialog blocks the screen until the user closes it.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }

    /**
     * Shows the up arrow and the merge title on the support action bar, which is the toolbar only
     * after setSupportActionBar has run.
     */
    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.merge));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the activity; any other item goes to the superclass so default menu
        // handling still applies.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        //LinearLayout and videoViews
        ll1x1 = findViewById(R.id.ll_1x1);
        ll2x2 = findViewById(R.id.ll_2x2);
        vvMerge11 = findViewById(R.id.vv_merge11);
        vvMerge12 = findViewById(R.id.vv_merge12);
        vvMerge21 = findViewById(R.id.vv_merge21);
        vvMerge22 = findViewById(R.id.vv_merge22);
        vvMerge23 = findViewById(R.id.vv_merge23);
        vvMerge24 = findViewById(R.id.vv_merge24);

        //Textviews
        tvMerge11 = findViewById(R.id.tv_merge11);
        // Each slot gets its own request code, which onActivityResult matches to decide which path
        // field and preview the result fills.
        tvMerge11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo(MyConstants.VIDEO_MERGE_11);
            }
        });
        tvMerge12 = findViewById(R.id.tv_merge12);
        tvMerge12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo(MyConstants.VIDEO_MERGE_12);
            }
        });
        tvMerge21 = findViewById(R.id.tv_merge21);
        tvMerge21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo(MyConstants.VIDEO_MERGE_21);
            }
        });
        tvMerge22 = findViewById(R.id.tv_merge22);
        tvMerge22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo(MyConstants.VIDEO_MERGE_22);
            }
        });
        tvMerge23 = findViewById(R.id.tv_merge23);
        tvMerge23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo(MyConstants.VIDEO_MERGE_23);
            }
        });
        tvMerge24 = findViewById(R.id.tv_merge24);
        tvMerge24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideo(MyConstants.VIDEO_MERGE_24);
            }
        });

        //Buttons
        btnMerge1x1 = findViewById(R.id.btn_1x1);
        btnMerge1x1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset runs before the switch because both layouts write the same path fields, so
                // a clip picked in one layout would otherwise count toward the other.
                reset();
                ll1x1.setVisibility(View.VISIBLE);
                ll2x2.setVisibility(View.INVISIBLE);
                // isMerge1x1 is what the merge button reads to choose between the two-clip and
                // four-clip commands.
                isMerge1x1 = true;
            }
        });
        btnMerge2x2 = findViewById(R.id.btn_2x2);
        btnMerge2x2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                ll1x1.setVisibility(View.INVISIBLE);
                ll2x2.setVisibility(View.VISIBLE);
                isMerge1x1 = false;
            }
        });
        btnMerge = findViewById(R.id.btn_merge);
        btnMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both merge methods check their paths again and show a toast if any is missing,
                // so a merge never starts with an unset slot.
                if (isMerge1x1) {
                    mergeVideo1x1();
                } else {
                    mergeVideo2x2();
                }
            }
        });
        // The button starts disabled; onActivityResult enables it once the active layout's slots
        // are filled.
        disableMerge();
    }

    /**
     * Clears all four paths, hides every preview and disables merging. The uri fields keep their
     * old values, but a new pick always replaces a uri together with its path, and both merge
     * methods check the paths before they read a uri.
     */
    private void reset() {
        disableMerge();
        pathVideo1 = null;
        pathVideo2 = null;
        pathVideo3 = null;
        pathVideo4 = null;
        vvMerge11.setVisibility(View.INVISIBLE);
        vvMerge12.setVisibility(View.INVISIBLE);
        vvMerge21.setVisibility(View.INVISIBLE);
        vvMerge22.setVisibility(View.INVISIBLE);
        vvMerge23.setVisibility(View.INVISIBLE);
        vvMerge24.setVisibility(View.INVISIBLE);
    }

    private void mergeVideo1x1() {
        // Needs both two-slot paths; otherwise the user gets a toast asking them to pick videos.
        if (pathVideo1 != null && pathVideo2 != null) {
            final long duration1 = VideoControl.getDuration(this, uriVideo1);
            final long duration2 = VideoControl.getDuration(this, uriVideo2);
            // Keeps the longer duration: 4000 and 6000 give 6000. On a tie duration2 is taken,
            // which is the same value.
            if (duration1 > duration2) {
                durationInMs = duration1;
            } else durationInMs = duration2;

            // The command runs only if the output directory exists; otherwise a toast reports it
            // and nothing starts.
            if (FileControl.checkDirectoryIsExist())
            {
                // A time-based name with prefix VID_ and extension .mp4 inside
                // MyConstants.VIDEO_PATH. It must stay the last array element, because execMerge
                // takes outputFile from that position.
                String output = MyConstants.VIDEO_PATH + File.separator +
                        FileControl.createFileNameByTime("VID_", ".mp4");

                // pad doubles the first clip's width and keeps its height, leaving the right half
                // empty; overlay then puts the second clip at x = W/2, y = 0. A 640x360 first clip
                // gives a 1280x360 canvas with the second clip starting at x 640. Only [vid] is
                // mapped, so the output has no audio. It is encoded with libx264 at CRF 23 using
                // the veryfast preset, and -y overwrites any existing file.
                String[] arrayCmd = new String[]{"-y", "-i", pathVideo1, "-i", pathVideo2,
                        "-filter_complex", "[0:v]pad=iw*2:ih[int];[int][1:v]overlay=W/2:0[vid]",
                        "-map", "[vid]", "-c:v", "libx264", "-crf", "23", "-preset", "veryfast", output};
                execMerge(arrayCmd);
            } else {
                Toast.makeText(this, R.string.war_directory_not_exist, Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(this, R.string.war_pick_video, Toast.LENGTH_SHORT).show();
    }

    private void mergeVideo2x2() {
        // The grid needs all four paths; a missing one shows the same toast as the two-slot merge.
        if (pathVideo1 != null && pathVideo2 != null
                && pathVideo3 != null && pathVideo4 != null) {
            final long drt1 = VideoControl.getDuration(this, uriVideo1);
            final long drt2 = VideoControl.getDuration(this, uriVideo2);
            final long drt3 = VideoControl.getDuration(this, uriVideo3);
            final long drt4 = VideoControl.getDuration(this, uriVideo4);
            // Takes two pairwise maxima, then the larger of those. Durations 5000, 8000, 3000 and
            // 7000 give max1 8000 and max2 7000, so durationInMs is 8000. Ties take the later
            // value, which is equal.
            long max1 = drt1;
            if (drt1 <= drt2) max1 = drt2;
            long max2 = drt3;
            if (drt3 <= drt4) max2 = drt4;
            if (max1 <= max2) durationInMs = max2;
            else durationInMs = max1;

            if (FileControl.checkDirectoryIsExist()) {
                // Named the same way as the two-slot output and kept last in the array for
                // execMerge.
                String output = MyConstants.VIDEO_PATH + File.separator +
                        FileControl.createFileNameByTime("VID_", ".mp4");
                // the first video is added again as a fifth input to supply the audio track
                String[] arrayCmd = new String[]{"-y", "-i", pathVideo1, "-i", pathVideo2,
                        "-i", pathVideo3, "-i", pathVideo4, "-i", pathVideo1,
                        "-filter_complex", "[0:v][1:v]hstack[t];[2:v][3:v]hstack[b];[t][b]vstack[v]",
                        "-map", "[v]", "-map", "4:a", "-c:a", "copy", "-shortest", output};
                // hstack joins inputs 0 and 1 into the top row and 2 and 3 into the bottom row,
                // then vstack puts top over bottom. hstack needs equal heights and vstack equal
                // widths, so clips of other sizes end in onFailure. The first clip must have an
                // audio stream for the 4:a map, and that audio is copied unchanged. -shortest ends
                // the file with the shortest mapped stream.
                execMerge(arrayCmd);
            } else {
                Toast.makeText(this, R.string.war_directory_not_exist, Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(this, R.string.war_pick_video, Toast.LENGTH_SHORT).show();
    }

    /**
     * scanFile adds the new file to the media store so other apps can find it, and its callback
     * only logs. The result screen opens without waiting for the scan and gets the path under
     * KEY_INTENT_VIDEO_RESULT.
     */
    private void onSuccessMerge() {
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

    //------------------------FFMPEG-------------------------
    private void execMerge(String[] arrayCmd) {
        try {
            // The command runs asynchronously and its outcome arrives through the handler
            // callbacks. If another command is already running, nothing starts and a message says
            // so.
            ffmpeg.execute(arrayCmd, new ExecuteBinaryResponseHandler() {
                // The progress bar is looked up in the handler's instance initializer, which runs
                // when execMerge creates the handler.
                private ProgressBar progressBar;

                {
                    progressBar = findViewById(R.id.pb_process_merge);
                }

                @Override
                public void onSuccess(String s) {
                    // Shows the toast and hides the bar before handing the finished file to
                    // onSuccessMerge.
                    Toast.makeText(getApplicationContext(), "Merge success", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    onSuccessMerge();
                }

                @Override
                public void onFailure(String s) {
                    Toast.makeText(getApplicationContext(), "Merge failure", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    // Removes whatever the failed run left at the stored output path.
                    FileControl.deleteFile(outputFile);
                }

                @Override
                public void onProgress(final String s) {
                }

                @Override
                public void onStart() {
                    // The bar appears when FFmpeg reports the run has started, not when the merge
                    // button is tapped.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    // Hides the bar when the run ends, whatever the outcome.
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Set only once the command is accepted, so a tap that is refused below can't replace
            // the running command's output path.
            outputFile = arrayCmd[arrayCmd.length - 1];
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The refused command's arguments are dropped; the user has to tap merge again after
            // the current run ends.
            Toast.makeText(getApplicationContext(), "Merge is running", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both ways the load can fail lead to the same blocking dialog: the asynchronous onFailure
     * callback and FFmpegNotSupportedException thrown up front. A successful load needs no action.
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
        new AlertDialog.Builder(MergeActivity.this)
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
    //------------------------FFMPEG-------------------------

    private void getVideo(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        try {
            // Any exception thrown while starting the chooser is caught; the user sees a toast and
            // the stack trace is printed.
            startActivityForResult(Intent.createChooser(intent, "Choose a browser from..."), code);
        } catch (Exception e) {
            Toast.makeText(this, "Please install a file browser first!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // A cancelled pick leaves every slot as it was.
        if (resultCode == RESULT_OK) {

            // Each branch stores the uri and its resolved path. If the file exists, the clip is
            // previewed and merging is enabled only when every other slot of the same layout
            // passes pathIsReady. A missing file disables merging and shows a toast, but its path
            // stays stored.
            if (requestCode == MyConstants.VIDEO_MERGE_11) {
                uriVideo1 = returnedIntent.getData();
                pathVideo1 = FileControl.getFilePath(this, uriVideo1);
                if (new File(pathVideo1).exists()) {
                    VideoControl.injectVideo(this, vvMerge11, pathVideo1);
                    if (FileControl.pathIsReady(pathVideo2)) enableMerge();
                    else disableMerge();
                } else {
                    disableMerge();
                    Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }

            }

            if (requestCode == MyConstants.VIDEO_MERGE_12) {
                uriVideo2 = returnedIntent.getData();
                pathVideo2 = FileControl.getFilePath(this, uriVideo2);
                if (new File(pathVideo2).exists()) {
                    VideoControl.injectVideo(this, vvMerge12, pathVideo2);
                    if (FileControl.pathIsReady(pathVideo1)) enableMerge();
                    else disableMerge();
                } else {
                    disableMerge();
                    Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == MyConstants.VIDEO_MERGE_21) {
                // Slot 21 writes the same fields as slot 11, so the grid's top-left cell is
                // pathVideo1; the reset on each layout switch keeps the two layouts from mixing.
                uriVideo1 = returnedIntent.getData();
                pathVideo1 = FileControl.getFilePath(this, uriVideo1);
                if (new File(pathVideo1).exists()) {
                    VideoControl.injectVideo(this, vvMerge21, pathVideo1);
                    if (FileControl.pathIsReady(pathVideo2)
                            && FileControl.pathIsReady(pathVideo3)
                            && FileControl.pathIsReady(pathVideo4)) enableMerge();
                    else disableMerge();
                } else {
                    disableMerge();
                    Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == MyConstants.VIDEO_MERGE_22) {
                uriVideo2 = returnedIntent.getData();
                pathVideo2 = FileControl.getFilePath(this, uriVideo2);
                if (new File(pathVideo2).exists()) {
                    VideoControl.injectVideo(this, vvMerge22, pathVideo2);
                    if (FileControl.pathIsReady(pathVideo1)
                            && FileControl.pathIsReady(pathVideo3)
                            && FileControl.pathIsReady(pathVideo4)) enableMerge();
                    else disableMerge();
                } else {
                    disableMerge();
                    Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == MyConstants.VIDEO_MERGE_23) {
                uriVideo3 = returnedIntent.getData();
                pathVideo3 = FileControl.getFilePath(this, uriVideo3);
                if (new File(pathVideo3).exists()) {
                    VideoControl.injectVideo(this, vvMerge23, pathVideo3);
                    if (FileControl.pathIsReady(pathVideo2)
                            && FileControl.pathIsReady(pathVideo1)
                            && FileControl.pathIsReady(pathVideo4)) enableMerge();
                    else disableMerge();
                } else {
                    disableMerge();
                    Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == MyConstants.VIDEO_MERGE_24) {
                uriVideo4 = returnedIntent.getData();
                pathVideo4 = FileControl.getFilePath(this, uriVideo4);
                if (new File(pathVideo4).exists()) {
                    VideoControl.injectVideo(this, vvMerge24, pathVideo4);
                    if (FileControl.pathIsReady(pathVideo2)
                            && FileControl.pathIsReady(pathVideo3)
                            && FileControl.pathIsReady(pathVideo1)) enableMerge();
                    else disableMerge();
                } else {
                    disableMerge();
                    Toast.makeText(this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * The enabled state and the background change together: orange when merging can run, gray when
     * it can't.
     */
    private void enableMerge() {
        btnMerge.setEnabled(true);
        btnMerge.setBackgroundResource(R.drawable.bg_orange);
    }

    private void disableMerge() {
        btnMerge.setEnabled(false);
        btnMerge.setBackgroundResource(R.drawable.bg_gray);
    }
}
