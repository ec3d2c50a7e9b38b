/*
 * Drives the picture-picking paths end to end under Robolectric: a fake media store provider, real
 * JPEG files on emulated external storage, and the backend stub that receives uploads. Each test
 * calls the page's JavaScript interface, then walks the started activities by hand with next and
 * back, feeding each finished screen's result to its starter. Finally it reads the uploadMyImg
 * script the page was given to see what the stub received. Request codes 101 and 103 belong to the
 * main tab, 201 to MyH5Activity and 202 to the camera.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.BitmapEncoder;
import cbc.ali.img.PhotoHolder;
import cn.elveza.frame.TyBaseFragment;
import cn.elveza.view.H5View;
import paipaile.sokuba.zj.R;

/** Picking pictures from the album or the camera, cropping, and uploading them for the page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFlowTest extends AppTestBase {

    /** The media store: the rows the tests insert, answered grouped by bucket, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Row arrays follow this order: index 1 is bucket_id, 3 mime_type and 4 date_modified,
         * which query relies on.
         */
        static final String[] COLUMNS = {"_data", "bucket_id", "_display_name", "mime_type", "date_modified"};
        final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.length];
            // Columns absent from the values become null.
            for (int i = 0; i < row.length; i++) row[i] = values.get(COLUMNS[i]);
            // query copies the list under the same lock and sorts the copy outside it.
            synchronized (rows) { rows.add(row); }
            return uri;
        }

        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            List<Object[]> sorted;
            synchronized (rows) { sorted = new ArrayList<>(rows); }
            // reversed applies to the whole chain, so buckets come in descending string order and,
            // within a bucket, the larger date comes first: rows (bucket "5", time 1), ("5", 2),
            // ("3", 3) come out as ("5", 2), ("5", 1), ("3", 3).
            sorted.sort(Comparator.comparing((Object[] r) -> (String) r[1]).thenComparing(r -> (Long) r[4]).reversed());
            // The selection text is ignored; a row passes when no arguments are given or when its
            // mime type is one of them.
            for (Object[] r : sorted) if (args == null || Arrays.asList(args).contains(r[3])) cursor.addRow(r);
            return cursor;
        }
    }

    @Before
    public void mediaStore() {
        // Registers the provider under the media authority, so the app's MediaStore queries and
        // the inserts in picture reach it.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Writes a real JPEG under external storage and enters it in the media store. */
    private static String picture(String folder, String name, int w, int h, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        jpeg(file, w, h);
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        // Pictures in one folder share a bucket id, the string of the folder path's hash.
        v.put("bucket_id", String.valueOf(dir.getPath().hashCode()));
        v.put("_display_name", name);
        v.put("mime_type", "image/jpeg");
        v.put("date_modified", time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    private static void jpeg(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour and quality 90 give a real, decodable JPEG of the asked size.
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private String uploadUrl() {
        return "http://127.0.0.1:" + backend.port() + "/pai/upload/img";
    }

    private MyH5Activity openPage() {
        // The main screen is launched first so the started flag is set before MyH5Activity opens.
        launch();
        Intent intent = new Intent(main, MyH5Activity.class).putExtra("url", "http://127.0.0.1:" + backend.port() + "/pai/h5");
        return Robolectric.buildActivity(MyH5Activity.class, intent).setup().get();
    }

    /** Starts the activity the host asked a result of, as Android would. */
    private static <T extends Activity> T next(Activity host, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Fails unless the host asked for exactly this screen with this request code.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished activity's result to the activity that started it. */
    private static void back(Activity child, Activity host) {
        assertTrue(child.isFinishing());
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static JhAlbumActivity loaded(JhAlbumActivity album) {
        // Waits for the loader field to be set, then runs the looper once more so work queued for
        // the main thread is done.
        waitFor(() -> album.loader != null);
        idle();
        return album;
    }

    /** Taps the album row with that folder name and opens the picture grid it starts. */
    private static JhPictureActivity tapAlbum(JhAlbumActivity album, String folder, int requestCode) {
        // Only rows the list has laid out are children, so the folder must be among them; the
        // click position is the child index.
        for (int i = 0; i < album.listView.getChildCount(); i++) {
            View row = album.listView.getChildAt(i);
            if (folder.equals(((TextView) row.findViewById(R.id.album_item_name)).getText().toString())) {
                album.listView.performItemClick(row, i, i);
                return next(album, JhPictureActivity.class, requestCode);
            }
        }
        throw new AssertionError("no album row " + folder);
    }

    /** The stand-in's answer the page got in uploadMyImg: one entry per file received. */
    private static JSONArray uploaded(H5View view) throws Exception {
        waitFor(() -> String.valueOf(lastScript(view)).startsWith("javascript:uploadMyImg("));
        String script = lastScript(view);
        // Cuts the prefix and the closing parenthesis: javascript:uploadMyImg({...}) leaves {...}
        // for JSONObject.
        JSONObject answer = new JSONObject(script.substring("javascript:uploadMyImg(".length(), script.length() - 1));
        assertTrue(answer.getBoolean("success"));
        return answer.getJSONArray("files");
    }

    private static void assertSent(JSONObject file, String path) throws Exception {
        // The stub's answer names the form field, the file name and the byte size it received,
        // checked against the file on disk.
        assertEquals("img[]", file.getString("field"));
        assertEquals(new File(path).getName(), file.getString("name"));
        assertEquals(new File(path).length(), file.getLong("size"));
    }

    @Test
    public void albumListShowsOneRowPerFolderAndClosesCleanly() throws Exception {
        picture("DCIM/Camera", "a.jpg", 40, 30, 1);
        picture("DCIM/Camera", "b.jpg", 40, 30, 2);
        picture("Pictures/Shots", "c.jpg", 40, 30, 3);
        launch();
        ((TyBaseFragment.H5Interface) pageApi(main.homeFragment.getWebView())).selectFromAlbum(uploadUrl(), 1, true);
        // Request code 101 is what the main tab uses for an album pick.
        JhAlbumActivity album = loaded(next(main, JhAlbumActivity.class, 101));
        ListView list = album.listView;
        // Three pictures in two folders give two rows.
        assertEquals(2, list.getChildCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            ImageView cover = row.findViewById(R.id.album_item_cover);
            // Covers load after the rows appear, so each is awaited before the texts are read.
            waitFor(() -> cover.getDrawable() != null);
            rows.add(((TextView) row.findViewById(R.id.album_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.album_item_count)).getText());
        }
        // Row order follows bucket ids, which come from path hashes, so the texts are sorted
        // before comparing.
        rows.sort(null);
        assertEquals(Arrays.asList("Camera (2)", "Shots (1)"), rows);
        ((View) album.findViewById(R.id.back_white).getParent()).performClick();
        assertTrue(album.isFinishing());

        // Back while the pictures are still being read.
        JhAlbumActivity early = Robolectric.buildActivity(JhAlbumActivity.class).setup().get();
        // Back is pressed before the loader exists; loaded then waits for it, and the screen must
        // still be finishing.
        early.doMyBack(null);
        loaded(early);
        assertTrue(early.isFinishing());

        // No external storage: a notice, nothing read, and back still closes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        JhAlbumActivity none = Robolectric.buildActivity(JhAlbumActivity.class).setup().get();
        // With storage removed the screen only shows a notice and never creates a loader.
        idle();
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        assertNull(none.loader);
        none.doMyBack(null);
        assertTrue(none.isFinishing());
    }

    @Test
    public void onePickedPictureIsCroppedSquareAndUploadedForTheTab() throws Exception {
        // 600 by 400, so the crop starts from a non-square source.
        picture("DCIM/Camera", "a.jpg", 600, 400, 1);
        launch();
        H5View page = main.homeFragment.getWebView();
        ((TyBaseFragment.H5Interface) pageApi(page)).selectFromAlbum(uploadUrl(), 1, true);
        JhAlbumActivity album = loaded(next(main, JhAlbumActivity.class, 101));
        JhPictureActivity grid = tapAlbum(album, "Camera", 101);
        // With a limit of one, a single tap returns the pick without the confirm button.
        grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
        waitFor(grid::isFinishing);
        back(grid, album);
        back(album, main);

        // With the last argument true, the main screen sends the picture to TyeClipPicActivity
        // with request code 103 instead of uploading it at once.
        ShadowActivity.IntentForResult toClip = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, toClip.requestCode);
        assertTrue(new File(toClip.intent.getStringExtra("photoTempPath")).isFile());
        // Kept to show that discarding leaves the page's last script unchanged.
        String before = lastScript(page);
        TyeClipPicActivity discard = Robolectric.buildActivity(TyeClipPicActivity.class, toClip.intent).setup().get();
        idle();
        // Discard answers result code 3, and nothing is uploaded.
        discard.findViewById(R.id.discard).performClick();
        assertEquals(3, shadowOf(discard).getResultCode());
        back(discard, main);
        assertEquals(before, lastScript(page));

        // The same start intent serves a second clip screen, this time confirmed.
        TyeClipPicActivity clip = Robolectric.buildActivity(TyeClipPicActivity.class, toClip.intent).setup().get();
        idle();
        clip.findViewById(R.id.sure).performClick();
        // Confirming answers result code 2 with the cropped file's path, which must decode to a
        // square bitmap.
        assertEquals(2, shadowOf(clip).getResultCode());
        String cropped = shadowOf(clip).getResultIntent().getStringExtra("filePath");
        Bitmap square = BitmapFactory.decodeFile(cropped);
        assertTrue(square.getWidth() > 0);
        assertEquals(square.getWidth(), square.getHeight());
        back(clip, main);
        JSONArray files = uploaded(page);
        assertEquals(1, files.length());
        // The file sent is the cropped one, not the original picture.
        assertSent(files.getJSONObject(0), cropped);
    }

    private static int mark(JhPictureActivity grid, int position) {
        // Each grid cell's tag holds its PhotoHolder; the mark is the resource its image drawable
        // was made from, photo_sel or photo_unsel.
        PhotoHolder holder = (PhotoHolder) grid.gridView.getChildAt(position).getTag();
        return shadowOf(holder.image.getDrawable()).getCreatedFromResId();
    }

    private static void tap(JhPictureActivity grid, int position) {
        grid.gridView.performItemClick(grid.gridView.getChildAt(position), position, position);
    }

    @Test
    public void severalPickedPicturesUpToTheLimitAreUploadedForThePageAndNoneIsRefused() throws Exception {
        // Four pictures against a limit of three.
        for (int i = 0; i < 4; i++) picture("Pictures/Trip", "p" + i + ".jpg", 60, 40, i);
        MyH5Activity page = openPage();
        ((H5Interface) pageApi(page.h5View)).selectFromAlbum(uploadUrl(), 3, false);
        // MyH5Activity uses request code 201 for the album pick.
        JhAlbumActivity album = loaded(next(page, JhAlbumActivity.class, 201));
        JhPictureActivity grid = tapAlbum(album, "Trip", 201);
        String before = lastScript(page.h5View);
        // Confirming with nothing selected only shows a notice: the grid stays open and the page
        // gets no script.
        grid.findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isFinishing());
        assertEquals(before, lastScript(page.h5View));
        for (int i = 0; i < 3; i++) tap(grid, i);
        // A fourth pick over the limit of three is refused and stays unmarked.
        tap(grid, 3);
        assertEquals("你最多只能选择3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.photo_unsel, mark(grid, 3));
        // Unselecting position 1 frees a place, so position 3 can then be taken.
        tap(grid, 1);
        assertEquals(R.drawable.photo_unsel, mark(grid, 1));
        tap(grid, 3);
        assertEquals(R.drawable.photo_sel, mark(grid, 0));
        assertEquals(R.drawable.photo_sel, mark(grid, 3));

        grid.findViewById(R.id.btn_right).performClick();
        waitFor(grid::isFinishing);
        // The picked paths come back in the result intent, and the stub's answer lists the files
        // in the same order.
        String[] picked = shadowOf(grid).getResultIntent().getStringArrayExtra("filePaths");
        assertEquals(3, picked.length);
        back(grid, album);
        back(album, page);
        JSONArray files = uploaded(page.h5View);
        assertEquals(3, files.length());
        for (int i = 0; i < 3; i++) assertSent(files.getJSONObject(i), picked[i]);
    }

    /** Lets the camera write its photo where the intent asks and answers RESULT_OK. */
    private static void shoot(Activity host, int requestCode) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(requestCode, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to the path the app named in EXTRA_OUTPUT, and the result carries no
        // data, so the app must read the file it named.
        jpeg(new File(output.getPath()), 80, 60);
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void cameraPhotoIsUploadedFromTheTabAndFromTheAlbumScreen() throws Exception {
        launch();
        H5View tab = main.homeFragment.getWebView();
        ((TyBaseFragment.H5Interface) pageApi(tab)).selectFromCamera(uploadUrl(), false);
        idle();
        // The main tab asks for the camera with request code 202.
        shoot(main, 202);
        assertEquals(1, uploaded(tab).length());

        MyH5Activity page = openPage();
        ((H5Interface) pageApi(page.h5View)).selectFromAlbum(uploadUrl(), 3, false);
        JhAlbumActivity album = loaded(next(page, JhAlbumActivity.class, 201));
        ((ViewGroup) album.listView.getParent()).getChildAt(2).performClick();
        // The album screen asks for the camera with request code 202 too, and after the shot it
        // finishes with the result for the page.
        shoot(album, 202);
        back(album, page);
        JSONArray files = uploaded(page.h5View);
        assertEquals(1, files.length());
        // Only a non-zero size is checked, since the test never learns the uploaded file's path.
        assertTrue(files.getJSONObject(0).getLong("size") > 0);
    }

    @Test
    public void picturesAreScaledForUploadAndAFailedUploadGivesThePageNothing() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        jpeg(big, 3000, 40);
        // A 3000-pixel-wide picture comes back scaled to 750 wide.
        assertEquals(750, BitmapFactory.decodeFile(BitmapEncoder.encode(big.getPath())).getWidth());
        File small = new File(big.getParent(), "small.jpg");
        jpeg(small, 200, 100);
        String encoded = BitmapEncoder.encode(small.getPath());
        // A small picture keeps its 200 by 100 size but is still written to a new path.
        assertNotEquals(small.getPath(), encoded);
        Bitmap readable = BitmapFactory.decodeFile(encoded);
        assertEquals(200, readable.getWidth());
        assertEquals(100, readable.getHeight());

        launch();
        H5View tab = main.homeFragment.getWebView();
        ((TyBaseFragment.H5Interface) pageApi(tab)).selectFromCamera("http://127.0.0.1:1/pai/upload/img", false);
        idle();
        shoot(main, 202);
        waitFor(() -> String.valueOf(lastScript(tab)).startsWith("javascript:uploadMyImg("));
        // The upload to port 1 fails, and the page is called with no argument.
        assertEquals("javascript:uploadMyImg()", lastScript(tab));

        // an answer in plain text, not JSON, reaches the page as a string, not as script
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole body, then answers status 200 with the two bytes ok as plain text.
        plain.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        plain.start();
        try {
            // Replaces the last loaded URL so the wait below cannot match the earlier
            // uploadMyImg() call.
            tab.loadUrl("about:blank");
            ((TyBaseFragment.H5Interface) pageApi(tab)).selectFromCamera("http://127.0.0.1:" + plain.getAddress().getPort() + "/up", false);
            idle();
            shoot(main, 202);
            waitFor(() -> String.valueOf(lastScript(tab)).startsWith("javascript:uploadMyImg("));
            // The non-JSON answer is passed to the page as a quoted JavaScript string.
            assertEquals("javascript:uploadMyImg(\"ok\")", lastScript(tab));
        } finally {
            plain.stop(0);
        }
    }
}
