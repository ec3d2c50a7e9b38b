/*
 * Shows the device's photo albums and lets the user take a photo. onCreate sizes the title bar
 * from the screen width and, when external storage is mounted, starts an AlbumLoadTask thread
 * behind a progress dialog. It then reads the image name, count and request code from the intent.
 * buildAlbumList turns a directory-to-images map into AlbumInfo rows. Any non-cancelled child
 * result, from the camera or another picker, is returned to the caller and closes this screen.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.Constants;

import cbc.ali.img.AlbumInfo;
import cbc.ali.img.AlbumLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

public class JhAlbumActivity extends BaseActivity {

    ListView listView;

    AlbumLoader loader;

    HashMap<String, List<String>> albumMap = new HashMap<String, List<String>>();

    List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

    /**
     * Maps a directory path to its display name; buildAlbumList uses it once and then sets it to
     * null.
     */
    Map<String, String> pathNames = new HashMap<String, String>();

    Handler handler = new AlbumHandler(this);

    /**
     * 根据目录与图片列表生成相册列表
     */
    static List<AlbumInfo> buildAlbumList(JhAlbumActivity activity, HashMap<String, List<String>> map) {
        List<AlbumInfo> list;
        // An empty map yields null rather than an empty list. Directories without images are
        // skipped, and each row takes its first image as cover; because the map is a HashMap, the
        // rows come in no fixed order.
        if (map.size() == 0) {
            list = null;
        } else {
            list = new ArrayList<AlbumInfo>();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                AlbumInfo info = new AlbumInfo();
                String path = entry.getKey();
                List<String> images = entry.getValue();
                if (images.size() > 0) {
                    info.setPath(path);
                    info.setName(activity.pathNames.get(path));
                    info.setCount(images.size());
                    info.setCoverPath(images.get(0));
                    list.add(info);
                }
            }
            // pathNames is released here, so the names serve a single build.
            activity.pathNames = null;
        }
        return list;
    }

    public void doMyBack(View v) {
        finish();
    }

    @Override
    public void finish() {
        if (loader != null) {
            loader.stop();
        }
        super.finish();
    }

    /**
     * 拍照或选图返回之后进行图片传值的处理
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Unlike BaseActivity this does not call super, so 10103 results are not passed to
        // QqShareManager here. The child's request code becomes this activity's result code, for
        // example 102 after a camera shot for request 101.
        if (resultCode != RESULT_CANCELED) {
            setResult(requestCode, data);
            finish();
        }
    }

    /**
     * 选择相片界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局文件, 引用控件
        setContentView(R.layout.wm_album);
        View top = findViewById(R.id.top_album);
        TextView titlebar_tv = (TextView) top.findViewById(R.id.second_title);
        ImageView back = (ImageView) findViewById(R.id.back_white);

        // Sizes scale from a 360-unit-wide design. On a 1080 px screen the bar is 144 px tall, the
        // padding and back icon width are 33 px, the icon's parent is 177 px wide and the title
        // text is 54 px.
        int height = TycApplication.screenWidth * 48 / 360;
        ViewGroup.LayoutParams params = top.getLayoutParams();
        params.height = height;
        top.setLayoutParams(params);

        int padding = TycApplication.screenWidth * 11 / 360;
        ViewGroup parent = (ViewGroup) back.getParent();
        params = parent.getLayoutParams();
        params.width = height + padding;
        parent.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) back.getLayoutParams();
        params1.width = TycApplication.screenWidth * 11/ 360;
        params1.leftMargin = padding;
        back.setLayoutParams(params1);

        titlebar_tv.setMaxWidth(TycApplication.screenWidth / 2);
        titlebar_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 18 / 360);

        listView = (ListView) findViewById(R.id.listview_album);

        // sd卡是否存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            showProgressBar("正在加载...");
            // Loading runs on its own thread while the progress dialog shows; without mounted
            // storage nothing loads and the list stays empty.
            Thread task = new Thread(new AlbumLoadTask(this));
            task.start();
        }
        listView.setOnItemClickListener(new AlbumItemClickListener(this));

        // The extras are read after the load thread has started. An absent imgName falls back to
        // TycApplication.tempPhotoName, imgNum to 1 and requestCode to 101.
        Intent intent = getIntent();
        if (intent != null) {
            imgName = intent.getStringExtra("imgName");
            if (TextUtils.isEmpty(imgName)) {
                imgName = TycApplication.tempPhotoName;
            }
            imgNum = intent.getIntExtra("imgNum", 1);
            requestCode = intent.getIntExtra("requestCode", 101);
        }
    }

    /**
     * 调用相机拍照
     */
    public void toCapture(View v) {
        try {
            // The camera request is 102 for requestCode 101 and 202 for any other value, such as
            // 201.
            int request = requestCode == 101 ? 102 : 202;
            final String imgName = this.imgName;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File SDCardRoot = Environment.getExternalStorageDirectory();
                File photoDir = new File(SDCardRoot + "/" + Constants.PHOTO_DIR);

                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }
                // The camera writes the full image to PHOTO_DIR/imgName under external storage
                // rather than returning only a thumbnail.
                File photoFile = new File(photoDir, imgName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, request);
            } else {
                Toast.makeText(this, "未找到存储卡，无法使用相机功能", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, such as no app able to handle the capture intent, ends in this toast.
            Toast.makeText(getApplicationContext(), "相机无法调用", Toast.LENGTH_SHORT).show();
        }
    }

    String imgDir = "";

    private String imgName = "";

    int imgNum = 1;

    int requestCode = 101;
}
