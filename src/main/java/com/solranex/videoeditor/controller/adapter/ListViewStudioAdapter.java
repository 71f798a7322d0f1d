/*
 * Binds a list of VideoFile entries to list rows that show a thumbnail, name, modified date and
 * duration, and lets the user open, rename, delete or share each file. getView reuses row views
 * through a ViewHolder kept as the view's tag. Tapping the thumbnail or the info area calls play.
 * The settings icon opens a popup menu that leads to dialogNewName and then rename, to delete, or
 * to share. The constructor keeps the caller's list itself rather than a copy, so rename and
 * delete change that list in place and call notifyDataSetChanged so the rows redraw.
 */
package com.solranex.videoeditor.controller.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.solranex.videoeditor.R;
import com.solranex.videoeditor.controller.FileControl;
import com.solranex.videoeditor.controller.VideoControl;
import com.solranex.videoeditor.util.VideoFile;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ListViewStudioAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Row positions index straight into this list, and every per-row action looks its item up here
     * by that position.
     */
    private ArrayList<VideoFile> listItems;

    public ListViewStudioAdapter(Context context, ArrayList<VideoFile> listItems) {
        this.listItems = listItems;
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so after a deletion every later row gets a new id.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated, not on
     * each rebind.
     */
    static class ViewHolder {
        ImageView iv_studio_thumb, iv_studio_settings;
        LinearLayout ll_studio_info;
        TextView tv_studio_name, tv_studio_date, tv_studio_duration;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_studio_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_studio_thumb = convertView.findViewById(R.id.iv_studio_thumb);
            viewHolder.ll_studio_info = convertView.findViewById(R.id.ll_studio_info);
            viewHolder.tv_studio_name = convertView.findViewById(R.id.tv_studio_name);
            viewHolder.tv_studio_date = convertView.findViewById(R.id.tv_studio_date);
            viewHolder.tv_studio_duration = convertView.findViewById(R.id.tv_studio_duration);
            viewHolder.iv_studio_settings = convertView.findViewById(R.id.iv_studio_settings);
            // The tag carries the holder so the else branch can recover it when Android hands back
            // a recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind and capture this item, so a recycled row always
        // acts on the item it currently shows.
        final VideoFile file = listItems.get(position);

        // Audio and GIF rows get a fixed icon; every other type has its thumbnail loaded by Glide
        // from the file path. A load still pending from the row's previous use is cleared first.
        Glide.clear(viewHolder.iv_studio_thumb);
        if (file.getType().equals("mp3")) {
            viewHolder.iv_studio_thumb.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.iv_studio_thumb.setImageResource(R.drawable.ic_audio_file);
        } else if (file.getType().equals("gif")) {
            viewHolder.iv_studio_thumb.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.iv_studio_thumb.setImageResource(R.drawable.ic_gif_file);
        } else {
            viewHolder.iv_studio_thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(listItems.get(position).getPath()).into(viewHolder.iv_studio_thumb);
        }

        viewHolder.tv_studio_name.setText(file.getName());
        viewHolder.tv_studio_date.setText(file.getLastModifiedString());
        // GIF rows show an empty duration; all other types format their duration through
        // VideoControl.getDurationInSecond.
        if (!file.getType().equals("gif")) {
            viewHolder.tv_studio_duration.setText(VideoControl.getDurationInSecond(listItems.get(position).getDuration()));
        } else {
            viewHolder.tv_studio_duration.setText("");
        }

        viewHolder.iv_studio_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(file);
            }
        });


        viewHolder.ll_studio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(file);
            }
        });

        viewHolder.iv_studio_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, and the menu action reads listItems at
                // that index when an item is picked.
                showPopupMenu(viewHolder, position);
            }
        });

        return convertView;
    }

    private void showPopupMenu(ViewHolder viewHolder, final int position) {

        // The menu is anchored to the settings icon of the row that was tapped.
        PopupMenu popupMenu = new PopupMenu(context, viewHolder.iv_studio_settings);
        popupMenu.getMenuInflater().inflate(R.menu.menu_studio_setting, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_rename:
                        dialogNewName(position);
                        break;
                    case R.id.item_delete:
                        delete(position);
                        break;
                    case R.id.item_share:
                        share(position);
                        break;
                    default:
                        break;
                }

                // True is returned for every item, so the click counts as handled even for ids the
                // switch does not match.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Renames the file on disk and then updates the list entry's name and path. For example,
     * oldPath "/storage/emulated/0/MoviesMaker/clip.mp4" with type "mp4" and newName "trip" gives
     * "/storage/emulated/0/MoviesMaker/trip.mp4". The type is reused as the extension, so the user
     * never types one.
     */
    private void rename(int position, String newName) {
        String oldName = listItems.get(position).getName();
        String oldPath = listItems.get(position).getPath();
        String type = listItems.get(position).getType();
        File fileOld = new File(oldPath);

        // Keep the file in its directory and its extension
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1)
                + newName + "." + type;
        Log.i("myLog", newPath);
        File fileNew = new File(newPath);

        // The list entry is updated only when the rename on disk succeeds; on failure, or when
        // another file already has the new name, the item is left as it was.
        if (!fileNew.exists() && fileOld.renameTo(fileNew)) {

            listItems.get(position).setName(newName);
            listItems.get(position).setPath(newPath);
            notifyDataSetChanged();

            Toast.makeText(context, context.getResources().getString(R.string.rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();
            // Scanning both paths lets the media store drop the entry for the old name and index
            // the file under the new one.
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.can_not_rename) + " " + oldName + " to " + newName, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds the input field in code and shows it in a dialog. Confirming with text calls rename.
     * Confirming with empty input only shows a warning. Both buttons close the dialog.
     */
    private void dialogNewName(final int position) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(10, 15, 10, 15);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText etRename = new EditText(context);
        etRename.setHint("New name...");
        etRename.setBackgroundResource(R.drawable.bg_edittext);
        etRename.setTextColor(context.getResources().getColor(R.color.black));
        etRename.setPadding(5, 10, 5, 10);
        linearLayout.addView(etRename);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(linearLayout);
        builder.setPositiveButton(context.getResources().getString(R.string.rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Trimming makes input of only spaces count as empty, so it never reaches rename.
                String newName = etRename.getText().toString().trim();
                if (!newName.equals("")) {
                    rename(position, newName);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.war_new_name), Toast.LENGTH_SHORT).show();
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The entry is removed from the list only after FileControl.deleteFile reports success.
     * Removing it shifts every later item down one position. Scanning the now-missing path lets
     * the media store drop its entry.
     */
    private void delete(int position) {
        String name = listItems.get(position).getName();
        String path = listItems.get(position).getPath();

        if (FileControl.deleteFile(path)) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            listItems.remove(position);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.delete) + " " + name, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.can_not_delete) + name, Toast.LENGTH_SHORT).show();
        }
    }

    private void share(int position) {
        String path = listItems.get(position).getPath();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        File file = new File(path);
        Uri uri = FileControl.getUriFromFile(context, file);

        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, "Share using..."));
    }

    private void play(VideoFile file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Below API 24 a file URI of the path is handed over.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (file.getType().equals("gif")) {
                intent.setDataAndType(Uri.fromFile(new File(file.getPath())), "image/gif");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(file.getPath())), "video/*");
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.d("jLog", e.getMessage());
            }
        } else {
            // From API 24 on, files must be shared through a content URI
            if (file.getType().equals("gif")) {
                // The read-permission flag lets the receiving app open the content URI for the
                // lifetime of this intent.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.chebuny.videotrim.videoconverter.videojoiner.fileprovider", new File(file.getPath())), "image/gif");
            } else {
                Uri uri = FileProvider.getUriForFile(context, "com.chebuny.videotrim.videoconverter.videojoiner.fileprovider", new File(file.getPath()));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "video/*");
            }

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Log.d("jLog", e.getMessage());
            }
        }


    }
}
