/*
 * Drives Merge, Mute and Rotate from the home screen with one-second clips that the machine's
 * ffmpeg makes in a temporary folder, so VIDEO_PATH holds only what the tools write. The tools run
 * ffmpeg off the main thread. Each test therefore taps a button, then runs the main looper through
 * Screens.waitUntil until a result screen is asked for or a toast appears. It then reads the
 * output's streams with ffprobe. The tests expect failure when the ffmpeg.program system property
 * names a path that does not exist.
 */
package com.solranex.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;

import com.solranex.videoeditor.util.MyConstants;
import com.solranex.videoeditor.view.MainActivity;
import com.solranex.videoeditor.view.MergeActivity;
import com.solranex.videoeditor.view.MuteActivity;
import com.solranex.videoeditor.view.RotateActivity;
import com.solranex.videoeditor.view.VideoResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Merge, Mute and Rotate, each opened from the home screen, on clips that ffmpeg makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Inputs live here, outside VIDEO_PATH, so result() can require that folder to hold exactly
     * one file.
     */
    @Rule
    public TemporaryFolder picks = new TemporaryFolder();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Screens.emptyVideoFolder();
    }

    private File clip(String name, boolean audio) throws Exception {
        // 160x120 pixels, one second at 10 frames per second, with a sine tone when audio is true.
        return Screens.makeVideo(picks.getRoot(), name, "160x120", audio);
    }

    /** Waits for the result screen, checks that the output in VIDEO_PATH is what it plays, and probes it. */
    private String result(Activity tool) throws Exception {
        // Peeks rather than takes the started intent, so Screens.next below can still take it and
        // build the result screen.
        Screens.waitUntil(() -> shadowOf(tool).peekNextStartedActivity() != null);
        String path = shadowOf(tool).peekNextStartedActivity().getStringExtra(MyConstants.KEY_INTENT_VIDEO_RESULT);
        // VIDEO_PATH must hold the output alone, with nothing left from earlier presses or
        // intermediate steps.
        assertArrayEquals(new String[]{new File(path).getName()}, dir.list());
        // The name must match the VID_…mp4 shape that FileControl.createFileNameByTime gives for
        // that prefix and extension.
        assertTrue(new File(path).getName().matches("VID_.*\\.mp4"));
        VideoResultActivity shown = Screens.next(tool, VideoResultActivity.class);
        assertEquals(path, shadowOf((VideoView) shown.findViewById(R.id.vv_result)).getVideoPath());
        return Screens.probe(path);
    }

    @Test
    public void merge1x1PutsTwoVideosSideBySide() throws Exception {
        MergeActivity merge = Screens.fromHome(R.id.btn_main_merge, MergeActivity.class, null);
        Screens.pick(merge, R.id.tv_merge11, clip("a.mp4", false));
        Screens.pick(merge, R.id.tv_merge12, clip("b.mp4", false));
        merge.findViewById(R.id.btn_merge).performClick();
        // a second tap while the first merge runs changes nothing
        merge.findViewById(R.id.btn_merge).performClick();
        assertEquals("video,320,120", result(merge));
    }

    @Test
    public void merge2x2MakesGridWithFirstAudio() throws Exception {
        MergeActivity merge = Screens.fromHome(R.id.btn_main_merge, MergeActivity.class, null);
        merge.findViewById(R.id.btn_2x2).performClick();
        Screens.pick(merge, R.id.tv_merge21, clip("a.mp4", true));
        Screens.pick(merge, R.id.tv_merge22, clip("b.mp4", false));
        Screens.pick(merge, R.id.tv_merge23, clip("c.mp4", false));
        Screens.pick(merge, R.id.tv_merge24, clip("d.mp4", false));
        merge.findViewById(R.id.btn_merge).performClick();
        assertEquals("video,320,240\naudio", result(merge));
    }

    @Test
    public void mergeRefusesMissingFileAndEmptySlot() throws Exception {
        MergeActivity merge = Screens.fromHome(R.id.btn_main_merge, MergeActivity.class, null);
        Screens.pick(merge, R.id.tv_merge11, clip("a.mp4", false));
        Screens.pick(merge, R.id.tv_merge12, new File(picks.getRoot(), "gone.mp4"));
        assertEquals(merge.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(merge.findViewById(R.id.btn_merge).isEnabled());

        merge.findViewById(R.id.btn_2x2).performClick();
        Screens.pick(merge, R.id.tv_merge21, clip("b.mp4", false));
        merge.findViewById(R.id.btn_merge).performClick();
        assertEquals(merge.getString(R.string.war_pick_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(merge).peekNextStartedActivity());
    }

    @Test
    public void muteDropsAudio() throws Exception {
        MuteActivity mute = Screens.fromHome(R.id.btn_main_mute, MuteActivity.class, clip("a.mp4", true));
        mute.findViewById(R.id.btn_mute).performClick();
        // a second tap while the first mute runs changes nothing
        mute.findViewById(R.id.btn_mute).performClick();
        assertEquals("video,160,120", result(mute));
    }

    @Test
    public void ffmpegFailureLeavesNoOutput() throws Exception {
        File broken = picks.newFile("broken.mp4");
        Files.writeString(broken.toPath(), "not a video");
        MuteActivity mute = Screens.fromHome(R.id.btn_main_mute, MuteActivity.class, broken);
        mute.findViewById(R.id.btn_mute).performClick();
        Screens.waitUntil(() -> "Mute failure".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dir.list().length);
    }

    /**
     * Counts toasts before the tap, waits for one more, and requires it to be the success message.
     */
    private void rotateOnce(RotateActivity rotate) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        rotate.findViewById(R.id.btn_rotate).performClick();
        Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Rotate success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateTurnsFurtherOnEachPressAndKeepsLast() throws Exception {
        RotateActivity rotate = Screens.fromHome(R.id.btn_main_rotate, RotateActivity.class, clip("a.mp4", false));
        rotateOnce(rotate);
        assertEquals("video,120,160", Screens.probe(dir.listFiles()[0].getPath()));
        rotateOnce(rotate);
        rotate.findViewById(R.id.btn_finish).performClick();
        assertEquals("video,160,120", result(rotate));
    }

    @Test
    public void finishKeepsLastGoodRotationWhileRunningOrAfterFailure() throws Exception {
        RotateActivity rotate = Screens.fromHome(R.id.btn_main_rotate, RotateActivity.class, clip("a.mp4", false));
        rotate.findViewById(R.id.btn_rotate).performClick();
        rotate.findViewById(R.id.btn_rotate).performClick();
        rotate.findViewById(R.id.btn_finish).performClick();
        assertNull(shadowOf(rotate).peekNextStartedActivity());
        Screens.waitUntil(() -> "Rotate success".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared in finally so that later tests find ffmpeg again.
        System.setProperty("ffmpeg.program", new File(dir, "no-ffmpeg").getPath());
        try {
            rotate.findViewById(R.id.btn_rotate).performClick();
            Screens.waitUntil(() -> "Rotate failure".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("ffmpeg.program");
        }
        rotate.findViewById(R.id.btn_finish).performClick();
        assertEquals("video,120,160", result(rotate));
    }

    @Test
    public void finishWithoutRotationCloses() throws Exception {
        RotateActivity rotate = Screens.fromHome(R.id.btn_main_rotate, RotateActivity.class, clip("a.mp4", false));
        rotate.findViewById(R.id.btn_finish).performClick();
        assertTrue(rotate.isFinishing());
    }

    @Test
    public void cancelledPickOpensNothing() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_main_rotate).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The chooser also sits in the plain started list; taking it off here keeps the peek below
        // from seeing it.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void missingFfmpegShowsDialogWhoseOkCloses() {
        System.setProperty("ffmpeg.program", new File(dir, "no-ffmpeg").getPath());
        try {
            MergeActivity merge = Screens.fromHome(R.id.btn_main_merge, MergeActivity.class, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(merge.getString(R.string.device_not_supported), shadowOf(dialog).getTitle());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.waitUntil(merge::isFinishing);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            System.clearProperty("ffmpeg.program");
        }
    }
}
