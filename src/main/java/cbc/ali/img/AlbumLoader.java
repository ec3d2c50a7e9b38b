/*
 * List adapter for albums. Covers are decoded on one background thread through load, which
 * PictureAdapter also uses with its own executor. Each ImageView is tagged with the path it should
 * show, so a result that arrives after the row was reused is dropped. After stop, getView no
 * longer starts loads.
 */
package cbc.ali.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.JhAlbumActivity;
import paipaile.sokuba.zj.R;

/**
 * 相册列表的适配器，封面在后台线程中缩小解码
 */
public class AlbumLoader extends BaseAdapter {

    private final JhAlbumActivity activity;

    private final List<AlbumInfo> list;

    /**
     * One thread decodes the covers one at a time, in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AlbumLoader(JhAlbumActivity activity, List<AlbumInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    /** 停止加载封面 */
    public void stop() {
        // Drops queued decodes and interrupts the running one. Later execute calls would be
        // rejected, which is why getView checks isShutdown.
        executor.shutdownNow();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.wm_album_item, parent, false);
        }
        AlbumInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.album_item_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.album_item_count)).setText("(" + info.getCount() + ")");
        ImageView cover = (ImageView) convertView.findViewById(R.id.album_item_cover);
        if (!executor.isShutdown()) {
            load(activity, executor, cover, info.getCoverPath());
        }
        return convertView;
    }

    /**
     * 后台解码图片，解码完成时若 view 仍显示该图片则设置上去
     */
    static void load(final Activity activity, ExecutorService executor, final ImageView view, final String path) {
        // Clears the picture so a reused row does not show its previous cover while loading.
        view.setImageDrawable(null);
        // A later load on the same view replaces this tag, which marks earlier tasks as stale.
        view.setTag(path);
        // The target side is a quarter of the screen width; example: 1080 px gives 270.
        final int size = activity.getResources().getDisplayMetrics().widthPixels / 4;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the decode entirely when the view was rebound before this task started.
                if (!path.equals(view.getTag())) {
                    return;
                }
                final Bitmap bitmap = decode(path, size);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the view may have been rebound
                        // while decoding.
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** 按目标边长缩小解码 */
    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves only while both sides stay at least size. Example: 4000x3000 with size 270 stops
        // at sample 8, because 4000/16 = 250 < 270, giving 500x375.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of the default config.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
