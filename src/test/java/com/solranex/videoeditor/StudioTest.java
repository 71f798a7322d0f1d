/*
 * Opens the studio screen from the home button over a VIDEO_PATH that setUp empties, and checks
 * its list, its warnings and each row action. The files are empty, so durations come only from
 * metadata registered with Robolectric's ShadowMediaMetadataRetriever. Rows are taken straight
 * from the list's adapter rather than from drawn views.
 */
package com.solranex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solranex.videoeditor.util.VideoFile;
import com.solranex.videoeditor.view.MyStudioActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * Starts with FileControl's AUTHORITY, so the two must change together; the rest is the path
     * that the provider gives for files in VIDEO_PATH.
     */
    private static final String URI_PREFIX =
            "content://com.chebuny.videotrim.videoconverter.videojoiner.fileprovider/external/MoviesMaker/";

    private File dir;
    private MyStudioActivity studio;

    @Before
    public void setUp() throws Exception {
        dir = Screens.emptyVideoFolder();
    }

    /**
     * Fails if the name already exists; the file is created empty, with no video data in it.
     */
    private File file(String name) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private void openStudio() {
        studio = Screens.fromHome(R.id.btn_main_studio, MyStudioActivity.class, null);
    }

    /** The row of the file with this name, bound by the studio's adapter. */
    private View row(String name) {
        ListView list = studio.findViewById(R.id.lv_studio);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((VideoFile) adapter.getItem(i)).getName().equals(name)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row's settings icon, then calls the latest popup menu's listener directly with the
     * chosen item instead of clicking on screen.
     */
    private void menu(String name, int item) {
        row(name).findViewById(R.id.iv_studio_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listsStudioFilesWithNameDateAndDuration() throws Exception {
        File clip = file("clip.mp4");
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, 17, 23, 5);
        assertTrue(clip.setLastModified(time.getTimeInMillis()));
        // Gives only the clip a duration: 65000 ms shows as "01:05", while the gif has no entry
        // and its duration text stays empty.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(clip)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        file("anim.gif");
        file("notes.txt");
        file("upper.MP4");
        assertTrue(new File(dir, "sub").mkdir());
        file("sub/inner.mp4");

        openStudio();
        // Only clip.mp4 and anim.gif count; the text file, the upper-case MP4 and the file in the
        // sub folder are all left out.
        assertEquals(2, ((ListView) studio.findViewById(R.id.lv_studio)).getAdapter().getCount());
        View row = row("clip");
        assertEquals("clip", text(row, R.id.tv_studio_name));
        assertEquals("17/12/2026 23:05", text(row, R.id.tv_studio_date));
        assertEquals("01:05", text(row, R.id.tv_studio_duration));
        assertEquals("", text(row("anim"), R.id.tv_studio_duration));
    }

    @Test
    public void emptyOrMissingFolderWarns() throws Exception {
        openStudio();
        assertEquals("You do not have any project!", ShadowToast.getTextOfLatestToast());
        // Replacing the folder with a plain file makes it neither a directory nor creatable, so
        // the second opening shows the missing-directory warning instead.
        assertTrue(dir.delete());
        assertTrue(dir.createNewFile());
        openStudio();
        assertEquals(studio.getString(R.string.war_directory_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playSendsContentUriWithType() throws Exception {
        file("clip.mp4");
        file("anim.gif");
        openStudio();
        row("clip").findViewById(R.id.iv_studio_thumb).performClick();
        Intent view = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URI_PREFIX + "clip.mp4", view.getData().toString());
        assertEquals("video/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row("anim").findViewById(R.id.ll_studio_info).performClick();
        view = shadowOf(studio).getNextStartedActivity();
        assertEquals(URI_PREFIX + "anim.gif", view.getData().toString());
        assertEquals("image/gif", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Sets the text of the rename dialog's field and presses OK, then runs the main looper so that
     * work posted by the rename ends before the checks.
     */
    private void renameTo(String name) {
        menu("clip", R.id.item_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the dialog's view tree for its first EditText; null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Blank input is refused with war_new_name, and a name whose .mp4 already exists with a
     * message starting with can_not_rename; both leave clip.mp4 in place. "holiday" moves it to
     * holiday.mp4, keeping the extension, and renames the row.
     */
    @Test
    public void renameMovesFileAndRowAndRefusesEmptyName() throws Exception {
        File clip = file("clip.mp4");
        file("other.mp4");
        openStudio();
        renameTo("   ");
        assertEquals(studio.getString(R.string.war_new_name), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());

        renameTo("other");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(studio.getString(R.string.can_not_rename)));
        assertTrue(clip.exists());

        renameTo("holiday");
        assertFalse(clip.exists());
        assertTrue(new File(dir, "holiday.mp4").exists());
        assertEquals("holiday", text(row("holiday"), R.id.tv_studio_name));
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File clip = file("clip.mp4");
        file("other.mp4");
        openStudio();
        menu("clip", R.id.item_delete);
        assertFalse(clip.exists());
        ListView list = studio.findViewById(R.id.lv_studio);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("other", ((VideoFile) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void shareSendsFileUri() throws Exception {
        file("clip.mp4");
        openStudio();
        menu("clip", R.id.item_share);
        // Share opens a chooser whose wrapped ACTION_SEND carries the file's content uri as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(URI_PREFIX + "clip.mp4", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
