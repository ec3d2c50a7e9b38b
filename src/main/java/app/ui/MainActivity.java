/*
 * Runs the app's main screen: a header, a five-tab footer and a content area in which each tab is
 * a fragment hosting an H5View web page. switchTab hides the visible fragments, then creates or
 * shows the selected one, points currentH5View at its page and refreshes the header title and
 * right button. The back key, the right button, redirects, network changes and image uploads all
 * act on that currentH5View. Background threads handle the welcome image, effect fetch and report,
 * uploads and payments, and they hand results back through the handler's message queue; the
 * broadcast receiver registered in onCreate forwards outside actions. onCreate must run first, and
 * it quits the app at once when TycApplication.started is false.
 */
package app.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elveza.frame.ActivityFragment;
import cn.elveza.frame.CashbackFragment;
import cn.elveza.frame.CustomerFragment;
import cn.elveza.frame.H5Delegate;
import cn.elveza.frame.HomeFragment;
import cn.elveza.frame.MoneyFragment;
import cn.elveza.view.H5View;

import com.umeng.analytics.MobclickAgent;

import app.common.ActivityHolder;
import app.common.AesDecryptor;
import app.common.AppInstallChecker;
import app.common.Constants;
import app.common.DeviceParams;
import app.common.HttpClient;
import app.dialog.ExitHelper;
import app.dialog.FeedbackCallback;
import app.dialog.FeedbackDialog;
import app.model.FeedbackRequest;
import app.qqshare.QqShareManager;
import app.wechat.WxApiManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

public class MainActivity extends BaseActivity {
    private TextView titleView;
    private TextView rightButton;
    View menuMask;
    private Resources res;
    /**
     * Right-button settings per tab, keyed by tab index 0 to 4; each is an object with optional
     * "name" and "color". onCreate seeds only tab 3.
     */
    Map<Integer, JSONObject> rightButtonConfigs;
    /**
     * The "first_pref" preferences, which hold the first-launch flag and the stored effect id for
     * each channel.
     */
    SharedPreferences preferences;
    /**
     * Marker searched for in the clipboard text; the effect id is whatever follows it, up to the
     * first space.
     */
    String effectPrefix;
    /**
     * Number of attempts made by the latest reportEffect call; reportEffect resets it to zero at
     * its start.
     */
    int reportRetryCount;
    int counter;
    /**
     * Page that receives the JavaScript calls. switchTab sets it only when it shows a fragment
     * that already exists, so after a fragment is first added it keeps its old value until
     * setH5View is called.
     */
    H5View currentH5View;
    private ExitHelper exitToast;
    public MoneyFragment cashbackFragment;
    public CustomerFragment customerFragment;
    /**
     * Upload target; uploadImages starts an upload thread only when this is non-blank.
     */
    String uploadUrl;
    String defaultBackScript;
    /**
     * One-shot back-key scripts: backScript is tried before defaultBackScript, and each is cleared
     * after it runs, so the next press falls through to the next step.
     */
    String backScript;
    ImageView welcomeImage;
    boolean loaded;
    public HomeFragment homeFragment;
    long startTime;
    boolean splashDismissed;
    boolean splashShown;
    public CashbackFragment meFragment;
    Bitmap welcomeBitmap;
    private FragmentManager fragmentManager;
    private ImageView homeIcon;
    private ImageView activityIcon;
    public ActivityFragment activityFragment;
    private ImageView cashbackIcon;
    private ImageView customerIcon;
    private ImageView meIcon;
    private TextView homeText;
    private TextView activityText;
    private TextView cashbackText;
    private TextView customerText;
    private TextView meText;
    /**
     * Index of the selected tab, 0 to 4, matching switchTab's cases and the keys of
     * rightButtonConfigs.
     */
    int currentTab;
    long welcomeDuration = 100000L;
    /**
     * An empty value makes loadWelcomeImage fall back to the bundled welcome drawable.
     */
    String welcomeImageUrl = "";
    /**
     * The handler, receiver, bridge and callback are created when the activity object is built, so
     * they exist before onCreate runs; each one holds this activity.
     */
    Handler handler = new MainHandler(this);
    private final BroadcastReceiver receiver = new MainBroadcastReceiver(this);
    private H5Delegate h5Delegate = new JsBridge(this);
    FeedbackCallback reportCallback = new ReportCallback(this);

    static void startInitThread(MainActivity activity) {
        // Starts the same WelcomeFetchTask that onCreate starts, on a new thread.
        new Thread(new WelcomeFetchTask(activity)).start();
    }

    // Shows the header's right button as configured for the current tab
    final void updateRightButton() {
        // A tab without a config leaves name and color empty, so the button is hidden. Tab 3's
        // seeded config has a name but no color, so it gets black text.
        JSONObject object = rightButtonConfigs.get(currentTab);
        String name;
        String color;
        if (object != null) {
            name = object.optString("name");
            color = object.optString("color");
        } else {
            color = "";
            name = "";
        }
        if (TextUtils.isEmpty(name)) {
            rightButton.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(color)) {
                rightButton.setTextColor(res.getColor(R.color.font_all_black));
            } else {
                try {
                    // Color.parseColor throws IllegalArgumentException for text it cannot read,
                    // such as "#12"; the catch falls back to the default black.
                    rightButton.setTextColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    rightButton.setTextColor(res.getColor(R.color.font_all_black));
                }
            }
            rightButton.setText(name);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void switchTab(int tab) {
        // Sets all five tabs to the unselected icon and color first, so exactly one tab looks
        // selected when the switch below finishes.
        int color = res.getColor(R.color.main_tab_unselected);
        homeIcon.setImageResource(R.drawable.menu_home1);
        homeText.setTextColor(color);
        activityIcon.setImageResource(R.drawable.menu_activity1);
        activityText.setTextColor(color);
        cashbackIcon.setImageResource(R.drawable.menu_money1);
        cashbackText.setTextColor(color);
        customerIcon.setImageResource(R.drawable.menu_customer1);
        customerText.setTextColor(color);
        meIcon.setImageResource(R.drawable.menu_me1);
        meText.setTextColor(color);
        // The right button is hidden here and shown again by updateRightButton at the end, once
        // currentTab holds the new index.
        rightButton.setVisibility(View.GONE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // When the tab already selected is tapped again, nothing is hidden and the page receives
        // onTabClick with true.
        boolean sameTab = this.currentTab == tab;
        if (!sameTab) {
            if (homeFragment != null && !homeFragment.isHidden()) {
                transaction.hide(homeFragment);
            }
            if (activityFragment != null && !activityFragment.isHidden()) {
                transaction.hide(activityFragment);
            }
            if (cashbackFragment != null && !cashbackFragment.isHidden()) {
                transaction.hide(cashbackFragment);
            }
            if (customerFragment != null && !customerFragment.isHidden()) {
                transaction.hide(customerFragment);
            }
            if (meFragment != null && !meFragment.isHidden()) {
                transaction.hide(meFragment);
            }
        }
        // Assigned before the switch so that updateRightButton reads the new tab's config.
        this.currentTab = tab;
        switch (tab) {
            case 0:
                titleView.setText(R.string.menu_text_home);
                homeIcon.setImageResource(R.drawable.menu_home2);
                homeText.setTextColor(res.getColor(R.color.main_tab_selected));
                // On the first visit the fragment is only added: currentH5View is not changed and
                // the page gets no onTabClick call.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment(this);
                    transaction.add(R.id.content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                    currentH5View = homeFragment.getWebView();
                    notifyTabClick(sameTab);
                }
                break;
            case 1:
                titleView.setText(R.string.menu_text_activity);
                activityIcon.setImageResource(R.drawable.menu_activity2);
                activityText.setTextColor(res.getColor(R.color.main_tab_selected));
                if (activityFragment == null) {
                    activityFragment = new ActivityFragment(this);
                    transaction.add(R.id.content, activityFragment);
                } else {
                    transaction.show(activityFragment);
                    currentH5View = activityFragment.getWebView();
                    notifyTabClick(sameTab);
                }
                break;
            case 2:
                titleView.setText(R.string.menu_text_cashback);
                cashbackIcon.setImageResource(R.drawable.menu_money2);
                cashbackText.setTextColor(res.getColor(R.color.main_tab_selected));
                if (cashbackFragment == null) {
                    cashbackFragment = new MoneyFragment(this);
                    transaction.add(R.id.content, cashbackFragment);
                } else {
                    transaction.show(cashbackFragment);
                    currentH5View = cashbackFragment.getWebView();
                    notifyTabClick(sameTab);
                }
                break;
            case 3:
                titleView.setText(R.string.menu_text_customer);
                customerIcon.setImageResource(R.drawable.menu_customer2);
                customerText.setTextColor(res.getColor(R.color.main_tab_selected));
                if (customerFragment == null) {
                    customerFragment = new CustomerFragment(this);
                    transaction.add(R.id.content, customerFragment);
                } else {
                    transaction.show(customerFragment);
                    currentH5View = customerFragment.getWebView();
                    notifyTabClick(sameTab);
                }
                break;
            case 4:
                titleView.setText(R.string.menu_text_me);
                meIcon.setImageResource(R.drawable.menu_me2);
                meText.setTextColor(res.getColor(R.color.main_tab_selected));
                if (meFragment == null) {
                    meFragment = new CashbackFragment(this);
                    transaction.add(R.id.content, meFragment);
                } else {
                    transaction.show(meFragment);
                    currentH5View = meFragment.getWebView();
                    notifyTabClick(sameTab);
                }
                break;
            // An index outside 0 to 4 still updates currentTab and hides the other fragments, so
            // no tab content is shown.
            default:
                break;
        }
        updateRightButton();
        // commitAllowingStateLoss lets this run after the activity's state has been saved, for
        // example from onNewIntent; the change may then be lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void notifyTabClick(boolean sameTab) {
        if (currentH5View != null) {
            // Calls syncPageContent('onTabClick', true|false) in the page; true means the tab was
            // already selected.
            currentH5View.loadUrl(new StringBuilder("javascript:syncPageContent('onTabClick',")
                    .append(sameTab ? "true" : "false").append(")").toString());
        }
    }

    private void uploadImages(String[] paths, boolean fromCamera) {
        // An upload needs at least one path and a non-blank uploadUrl. It then runs
        // UploadImagesTask on a new thread behind a progress bar and returns; in every other case
        // the page's uploadMyImg() is called directly.
        if (paths != null && paths.length != 0) {
            String url = uploadUrl;
            if (url != null && url.trim().length() != 0) {
                showProgressBar("上传中...", true);
                new Thread(new UploadImagesTask(this, paths, fromCamera)).start();
                return;
            }
        }
        currentH5View.loadUrl("javascript:uploadMyImg()");
    }

    // Sizes header, footer and tab items relative to the screen width
    private void initViews() {
        // Sizes scale against a design 360 units wide. On a 1080 px screen, barHeight =
        // 1080*48/360 = 144 px. Integer division truncates, so 700*11/360 gives 21.
        int barHeight = TycApplication.screenWidth * 48 / 360;
        View header = findViewById(R.id.main_header);
        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        headerParams.height = barHeight;
        header.setLayoutParams(headerParams);
        int buttonPadding = TycApplication.screenWidth * 11 / 360;
        rightButton = (TextView) header.findViewById(R.id.btn_right);
        // The right button is at least as wide as the bar is tall and at most one third of the
        // screen width.
        rightButton.setMinWidth(barHeight);
        rightButton.setMaxWidth(TycApplication.screenWidth / 3);
        rightButton.setPadding(buttonPadding, 0, buttonPadding, 0);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 16 / 360);
        View footer = findViewById(R.id.main_footer);
        ViewGroup.LayoutParams footerParams = footer.getLayoutParams();
        footerParams.height = barHeight;
        footer.setLayoutParams(footerParams);
        menuMask = findViewById(R.id.menu_mask);
        titleView = (TextView) findViewById(R.id.main_header_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TycApplication.screenWidth * 18 / 360);
        homeIcon = (ImageView) findViewById(R.id.menu_image_home);
        activityIcon = (ImageView) findViewById(R.id.menu_image_activity);
        cashbackIcon = (ImageView) findViewById(R.id.menu_image_cashback);
        customerIcon = (ImageView) findViewById(R.id.menu_image_customer);
        meIcon = (ImageView) findViewById(R.id.menu_image_me);
        homeText = (TextView) findViewById(R.id.menu_text_home);
        activityText = (TextView) findViewById(R.id.menu_text_activity);
        cashbackText = (TextView) findViewById(R.id.menu_text_cashback);
        customerText = (TextView) findViewById(R.id.menu_text_customer);
        meText = (TextView) findViewById(R.id.menu_text_me);
        int margin = TycApplication.screenWidth * 4 / 360;
        int iconHeight = TycApplication.screenWidth * 22 / 360;
        // Only four tabs are sized here; the activity tab's icon and text keep the sizes from the
        // layout.
        ImageView[] icons = {homeIcon, cashbackIcon, customerIcon, meIcon};
        for (int index = 0; index < 4; index++) {
            ImageView icon = icons[index];
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconParams.height = iconHeight;
            // Icons get margin-2 below them and texts margin+2. On 1080 px, margin is 12, giving
            // 10 and 14 px.
            iconParams.bottomMargin = margin - 2;
            icon.setLayoutParams(iconParams);
        }
        int textSize = TycApplication.screenWidth * 11 / 360;
        TextView[] texts = {homeText, cashbackText, customerText, meText};
        for (int index = 0; index < 4; index++) {
            TextView text = texts[index];
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Each label's height equals its text size, so the label is exactly one line tall.
            text.setHeight(textSize);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text.getLayoutParams();
            textParams.bottomMargin = margin + 2;
            text.setLayoutParams(textParams);
        }
    }

    private void startClipPic(String photoPath) {
        try {
            // Creates the clip directory under external storage if it is missing, then opens
            // TyeClipPicActivity with the photo path. The result returns to onActivityResult as
            // request 103. Any exception is only printed, and no clip screen opens.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + Constants.CLIP_PIC_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            Intent intent = new Intent(this, TyeClipPicActivity.class);
            intent.putExtra("photoTempPath", photoPath);
            startActivityForResult(intent, 103);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    final Bitmap decodeWelcomeBitmap() {
        // Decodes the bundled welcome image at full size (sample size 1) in RGB_565.
        // inJustDecodeBounds is false again when decoding starts, so pixel data is loaded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        return BitmapFactory.decodeResource(getResources(), R.drawable.welcome, options);
    }

    static void hideMenuMask(MainActivity activity) {
        // Runs the out animation only while the mask is not already gone. This method never
        // changes the mask's visibility; HideViewAnimationListener receives the animation's
        // events.
        if (activity.menuMask.getVisibility() != View.GONE) {
            activity.menuMask.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shareout_0);
            animation.setAnimationListener(new HideViewAnimationListener(activity));
            activity.menuMask.setAnimation(animation);
        }
    }

    static void showMenuMask(MainActivity activity) {
        if (activity.menuMask.getVisibility() != View.VISIBLE) {
            // clearAnimation stops any hide animation still running. The mask is made visible
            // before the in animation is attached, so the animation plays on a visible view.
            activity.menuMask.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.sharein_0);
            animation.setAnimationListener(new ShowViewAnimationListener(activity));
            activity.menuMask.setVisibility(View.VISIBLE);
            activity.menuMask.setAnimation(animation);
        }
    }

    static void wxLogin(MainActivity activity, String obj) {
        // A sendAuth result of 1 counts as success. Any other result is posted as message 61, with
        // the code in arg1 and the original request in obj.
        int result = WxApiManager.getInstance().sendAuth(obj, activity.toString());
        if (result != 1) {
            Message message = new Message();
            message.what = 61;
            message.arg1 = result;
            message.obj = obj;
            activity.handler.sendMessage(message);
        }
    }

    static void wxPay(MainActivity activity, String data) {
        // If pay returns false, message 71 with arg1 1 is posted. Otherwise the activity is marked
        // paused and message 12 is posted.
        if (!WxApiManager.getInstance().pay(data, activity.toString())) {
            Message message = new Message();
            message.what = 71;
            message.arg1 = 1;
            activity.handler.sendMessage(message);
        } else {
            activity.paused = true;
            activity.handler.sendEmptyMessage(12);
        }
    }

    static boolean setSplashDismissed(MainActivity activity) {
        // Always returns true.
        activity.splashDismissed = true;
        return true;
    }

    static void aliPay(MainActivity activity, String data) {
        // Runs AlipayTask on a new thread; this method does not handle its result.
        AlipayTask task = new AlipayTask(activity, data);
        new Thread(task).start();
    }

    static void wxShare(MainActivity activity, String data) {
        // Empty data does nothing. A shareMessage result of 0 is posted as message 71 with arg1 1,
        // the same message as a failed payment.
        if (!TextUtils.isEmpty(data) && WxApiManager.getInstance().shareMessage(activity, activity.toString(), data) == 0) {
            Message message = new Message();
            message.what = 71;
            message.arg1 = 1;
            activity.handler.sendMessage(message);
        }
    }

    static void qqShare(MainActivity activity, String data) {
        // Empty data is ignored; any other data goes to QqShareManager together with this
        // activity's toString() value.
        if (!TextUtils.isEmpty(data)) {
            QqShareManager.getInstance().share(activity, activity.toString(), data);
        }
    }

    static void showReportDialog(MainActivity activity) {
        // Opens a FeedbackDialog of kind "report" with an empty FeedbackRequest; the outcome goes
        // to reportCallback.
        new FeedbackDialog(activity, activity.reportCallback).show("report", new FeedbackRequest());
    }

    static boolean setSplashShown(MainActivity activity) {
        // Always returns true.
        activity.splashShown = true;
        return true;
    }

    static void showWelcomeImage(MainActivity activity) {
        // Does nothing until welcomeBitmap has been decoded or loaded. An exception from
        // setImageBitmap is printed and ignored.
        if (activity.welcomeBitmap != null) {
            try {
                activity.welcomeImage.setImageBitmap(activity.welcomeBitmap);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // Takes the effect id that follows the known prefix in the clipboard text
    static void readEffectIdFromClipboard(MainActivity activity) {
        // Nothing happens when the prefix is empty, the clipboard has no text, or nothing follows
        // the prefix's first occurrence. With prefix "ab:", "x ab:123 45" yields "123", while "x
        // ab: 9" yields an empty id because the split's first part is empty.
        if (!TextUtils.isEmpty(activity.effectPrefix)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    CharSequence text = clipboard.getText();
                    if (text != null) {
                        String content = text.toString();
                        if (!TextUtils.isEmpty(content)) {
                            String prefix = activity.effectPrefix;
                            int length = prefix.length();
                            int indexOf = content.indexOf(prefix);
                            if (indexOf >= 0) {
                                String rest = content.substring(indexOf + length);
                                if (!TextUtils.isEmpty(rest)) {
                                    TycApplication.effectId = rest.split(" ")[0];
                                    // The id is stored under "effectId_" plus the channel, and
                                    // commit() writes it synchronously before ReloadTask starts on
                                    // a new thread.
                                    activity.preferences.edit()
                                            .putString("effectId_" + TycApplication.channel, TycApplication.effectId)
                                            .commit();
                                    new Thread(new ReloadTask(activity)).start();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // Posts the effect report, trying up to three times in total
    static void reportEffect(MainActivity activity) {
        String url;
        Map<String, Object> params;
        // Runs on the caller's thread and blocks for every attempt. It stops as soon as
        // HttpClient.post returns non-empty text or the third attempt ends, so it makes 1 to 3
        // requests.
        activity.reportRetryCount = 0;
        do {
            activity.reportRetryCount++;
            // The host comes from AesDecryptor.decryptDefault(). Version, channel, effect type,
            // package, device query and SDK level go in the query string; only effectId is sent as
            // a post parameter.
            String base = "http://" + AesDecryptor.decryptDefault() + "/pai/";
            String withChannel = base + "iploc/effect?vncode=" + TycApplication.versionCode + "&channel="
                    + TycApplication.channel;
            String withType = withChannel + "&effectType=1";
            String withPackage = withType + "&pkg=" + TycApplication.packageName;
            String withDevice = withPackage + DeviceParams.buildDeviceQuery();
            url = withDevice + "&sdkint=" + Build.VERSION.SDK_INT;
            params = new HashMap<>();
            params.put("effectId", TycApplication.effectId);
        } while (TextUtils.isEmpty(HttpClient.post(url, params)) && activity.reportRetryCount < 3);
    }

    static void loadWelcomeImage(MainActivity activity) {
        // A non-empty welcomeImageUrl loads the image on a CachedImageLoadTask thread. Otherwise,
        // if the splash has been neither dismissed nor shown, the bundled image is decoded on this
        // thread and message 1000 is posted.
        if (!TextUtils.isEmpty(activity.welcomeImageUrl)) {
            new Thread(new CachedImageLoadTask(activity)).start();
        } else if (!activity.splashDismissed && !activity.splashShown) {
            activity.welcomeBitmap = activity.decodeWelcomeBitmap();
            activity.handler.sendEmptyMessage(1000);
        }
    }

    public void doFooterMenuClick(View view) {
        // Ignored while the activity is finishing. The footer ids map to tabs 0 to 4 in the same
        // order as switchTab's cases.
        if (!isFinishing()) {
            switch (view.getId()) {
                case R.id.main_menu_home:
                    switchTab(0);
                    break;
                case R.id.main_menu_activity:
                    switchTab(1);
                    break;
                case R.id.main_menu_cashback:
                    switchTab(2);
                    break;
                case R.id.main_menu_customer:
                    switchTab(3);
                    break;
                case R.id.main_menu_me:
                    switchTab(4);
                    break;
                default:
                    break;
            }
        }
    }

    public void doMyRightClick(View view) {
        // Forwards the right-button tap to the page as syncPageContent('onRightBtnTap'); does
        // nothing if there is no page.
        if (currentH5View != null) {
            currentH5View.loadUrl("javascript:syncPageContent('onRightBtnTap')");
        }
    }

    public void exit() {
        // Destroys only the current page's web view; pages in hidden tabs are left alone.
        if (currentH5View != null) {
            currentH5View.destroyWebView();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the pending message 2, posted with a delay in onCreate, so it is not handled
        // once finishing has begun.
        handler.removeMessages(2);
    }

    public H5Delegate getH5Delegate() {
        return h5Delegate;
    }

    @Override
    public void netStateChanged() {
        super.netStateChanged();
        // After the base class handles the change, the current page receives the new network
        // state.
        if (currentH5View != null) {
            currentH5View.syncNetworkState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requests 101, 102, 103, 201 and 202 with a result other than RESULT_CANCELED are
        // handled. A result of 102 or 202 redirects a request to the branches below regardless of
        // the request code.
        if ((requestCode == 101 || requestCode == 102 || requestCode == 103 || requestCode == 201
                || requestCode == 202) && resultCode != RESULT_CANCELED) {
            // Request 101 with any result but 102 sends the returned "filePath" to the clip
            // screen; an empty path does nothing.
            if (requestCode == 101 && resultCode != 102) {
                if (data != null) {
                    String filePath = data.getStringExtra("filePath");
                    if (!TextUtils.isEmpty(filePath)) {
                        startClipPic(filePath);
                    }
                }
            } else if (requestCode != 102 && resultCode != 102) {
                if (requestCode == 103) {
                    // The clip screen's result 2 carries the clipped file. An empty path becomes a
                    // null array, so uploadImages falls back to the page's uploadMyImg().
                    if (resultCode == 2) {
                        String filePath = data.getStringExtra("filePath");
                        uploadImages(TextUtils.isEmpty(filePath) ? null : new String[]{filePath}, false);
                    }
                } else if (requestCode == 201 && resultCode != 202) {
                    if (data != null) {
                        uploadImages(data.getStringArrayExtra("filePaths"), false);
                    }
                } else if (requestCode == 202 || resultCode == 202) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String photoPath = Environment.getExternalStorageDirectory() + "/" + Constants.PHOTO_DIR + "/"
                                + TycApplication.tempPhotoName;
                        uploadImages(TextUtils.isEmpty(photoPath) ? null : new String[]{photoPath}, true);
                    } else {
                        Toast.makeText(this,
                                "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Clips the temporary photo, but only when external storage is mounted; otherwise
                // a toast is shown.
                startClipPic(Environment.getExternalStorageDirectory() + "/" + Constants.PHOTO_DIR + "/"
                        + TycApplication.tempPhotoName);
            } else {
                Toast.makeText(this,
                        "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must be called before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The activity is registered with ActivityHolder even when the app has not started, before
        // exit(99) is called.
        ActivityHolder.mainActivity = this;
        if (!TycApplication.started) {
            ActivityHolder.getInstance().exit(99);
        } else {
            setContentView(R.layout.main_activity);
            preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
            fragmentManager = getFragmentManager();
            res = getResources();
            welcomeImage = (ImageView) findViewById(R.id.img_welcome);
            rightButtonConfigs = new HashMap<>();
            // Tab 3 gets a fixed right-button label with the default color. It is seeded before
            // switchTab(0) so the map exists when updateRightButton first reads it.
            JSONObject object = new JSONObject();
            try {
                object.put("name", "常见问题");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            rightButtonConfigs.put(3, object);
            // initViews and switchTab(0) read TycApplication.screenWidth as it is at this point;
            // the display metrics are stored into it further down.
            initViews();
            switchTab(0);
            // startTime records the moment the welcome fetch thread is started.
            startTime = System.currentTimeMillis();
            new Thread(new WelcomeFetchTask(this)).start();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            TycApplication.screenWidth = metrics.widthPixels;
            TycApplication.screenHeight = metrics.heightPixels;
            TycApplication.screenDensityDpi = metrics.densityDpi;
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplicationContext(),
                    "YOUR_UMENG_APP_KEY", "ppl_" + TycApplication.channel));
            // Takes the status bar height from the platform's dimen resource. When the resource is
            // missing or gives 0, it falls back to the top of the window's visible display frame.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight;
            if (identifier > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(identifier);
            } else {
                statusBarHeight = 0;
            }
            if (statusBarHeight == 0) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                statusBarHeight = rect.top;
            }
            TycApplication.statusBarHeight = statusBarHeight;
            // Created only once; it is the toast the back key uses to confirm exit.
            if (exitToast == null) {
                exitToast = new ExitHelper(this, 1);
            }
            // The receiver listens for the JavaScript-call action and the three WxApiManager
            // actions; onDestroy unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.ACTION_CALL_JS);
            filter.addAction(Constants.ACTION_WX_LOGIN);
            filter.addAction(Constants.ACTION_WX_PAY);
            filter.addAction(Constants.ACTION_WX_SHARE);
            registerReceiver(receiver, filter);
            // Message 2 is posted after 3 s and 1001 after 1 s; finish() removes a pending 2.
            handler.sendEmptyMessageDelayed(2, 3000L);
            handler.sendEmptyMessageDelayed(1001, 1000L);
            AppInstallChecker.checkVersion(false, false, null);
            // On first launch the effect is fetched in the background and the flag is cleared at
            // once. Later launches read the stored id for the current channel, which defaults to
            // "".
            if (preferences.getBoolean("isFirstIn", true)) {
                new Thread(new EffectFetchTask(this)).start();
                preferences.edit().putBoolean("isFirstIn", false).commit();
            } else {
                TycApplication.effectId = preferences.getString("effectId_" + TycApplication.channel, "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering can throw when onCreate returned early without registering; the exception
        // is printed so that exit(0) still runs.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        ActivityHolder.getInstance().exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Each press performs only one step. backScript runs first, then defaultBackScript; with
        // neither set, the first press shows the toast and a press while it is still showing
        // exits. The back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key: page callbacks first, then the press-again-to-exit toast
            if (currentH5View != null && !TextUtils.isEmpty(backScript)) {
                currentH5View.loadUrl("javascript:" + backScript);
                backScript = null;
            } else if (currentH5View != null && !TextUtils.isEmpty(defaultBackScript)) {
                currentH5View.loadUrl("javascript:" + defaultBackScript);
                defaultBackScript = null;
            } else if (exitToast != null) {
                if (exitToast.isShowing()) {
                    exitToast.cancel();
                    ActivityHolder.getInstance().exit(0);
                } else {
                    exitToast.show(getString(R.string.exitapp), 0);
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Starts at 1, so "home/activity" keeps tab 1. "home/cashback" or "home/money" gives 2,
        // "home/customer" 3, "home/mecashback" or "home/me" 4, and any other or empty url gives 0.
        int tab = 1;
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isRedirect = intent.getBooleanExtra("isRedirect", false);
            String data = intent.getStringExtra("data");
            // Acts only on redirects that carry JSON data while a page exists. Bad JSON is caught
            // and printed below.
            if (isRedirect && !TextUtils.isEmpty(data) && currentH5View != null) {
                try {
                    JSONObject object = new JSONObject(data);
                    int type = object.optInt("type");
                    if (type == 1) {
                        String url = object.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            if (!url.equals("home/activity")) {
                                if (url.equals("home/cashback") || url.equals("home/money")) {
                                    tab = 2;
                                } else if (url.equals("home/customer")) {
                                    tab = 3;
                                } else if (url.equals("home/mecashback") || url.equals("home/me")) {
                                    tab = 4;
                                } else {
                                    tab = 0;
                                }
                            }
                        } else {
                            tab = 0;
                        }
                        // Switches only when the target differs, so a redirect to the current tab
                        // does not send onTabClick.
                        if (tab != currentTab) {
                            switchTab(tab);
                        }
                    } else if (type == 2) {
                        // Type 2 runs the given method text as JavaScript in the current page;
                        // other types are ignored.
                        String method = object.optString("method");
                        if (!TextUtils.isEmpty(method) && currentH5View != null) {
                            currentH5View.loadUrl("javascript:" + method);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session for this screen, paired with onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen, paired with onPause.
        MobclickAgent.onResume(this);
    }

    public void setH5View(H5View h5View) {
        // Replaces the page that switchTab chose; every later page-bound call goes to this view.
        this.currentH5View = h5View;
    }
}
