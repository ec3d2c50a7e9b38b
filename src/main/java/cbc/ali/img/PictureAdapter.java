/*
 * Grid adapter for the pictures of one album. Each cell keeps its views in a PhotoHolder tag, and
 * pictures load through AlbumLoader.load on this adapter's own executor. The selection mark is
 * shown only when imgNum is above 1, and it is chosen by whether the cell's position is in
 * selected.
 */
package cbc.ali.img;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ui.JhPictureActivity;
import paipaile.sokuba.zj.R;

/**
 * 图片格子的适配器，多选时显示选中标记
 */
public class PictureAdapter extends BaseAdapter {

    private final JhPictureActivity activity;

    private final List<String> paths;

    private final List<Integer> selected;

    private final int imgNum;

    // 空闲时线程自行结束
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public PictureAdapter(JhPictureActivity activity, List<String> paths, List<Integer> selected, int imgNum) {
        this.activity = activity;
        this.paths = paths;
        this.selected = selected;
        this.imgNum = imgNum;
        // Without this, the single core thread would never time out.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.wm_photo_item, parent, false);
            holder = new PhotoHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo_item_image);
            holder.image = (ImageView) convertView.findViewById(R.id.photo_item_mark);
            // The row view carries the holder, while AlbumLoader.load tags the inner photo view
            // with its path, so the two tags never collide.
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        if (imgNum > 1) {
            holder.image.setVisibility(View.VISIBLE);
            // position is boxed, and contains compares by value. Example: with selected [0, 3],
            // cell 3 gets photo_sel.
            holder.image.setImageResource(selected.contains(position) ? R.drawable.photo_sel : R.drawable.photo_unsel);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // Requested on every bind. Earlier requests for a reused view are dropped by the path tag.
        AlbumLoader.load(activity, executor, holder.photo, paths.get(position));
        return convertView;
    }
}
