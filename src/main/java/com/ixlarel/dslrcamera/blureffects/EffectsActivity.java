/*
 * Loads a picture given by the intent's data Uri and its "imageCropPoints" extra, and lets the
 * user blur parts of it with six overlay tools and five blur styles, then saves and shares the
 * result. The chain runs LoadImageTask, then PreviewTask, then ApplyBlurTask, all sharing one
 * loadingDialog: first the cropped, scaled original is shown, then the five blurred variants are
 * built, then a mask is computed for the auto tool. Every tool view is handed the same
 * currentBitmap and effectView, and the currentMode string decides which of them is visible, how
 * seek bars change alpha and how saving restores the screen. Saving captures canvasLayout, adds a
 * watermark for non-premium users, writes a JPEG on a worker thread, then shows an interstitial
 * whose ShareCallback opens the share screen. The chosen blur style and the "don't show again" tip
 * flags persist in the "MY_PREFS_NAME" SharedPreferences.
 */
package com.ixlarel.dslrcamera.blureffects;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ixlarel.dslrcamera.MainApplication;
import com.ixlarel.dslrcamera.utils.AutoResizeTextView;

import res.AnimRes;
import res.AnimatorRes;
import res.DimenRes;
import res.DrawableRes;
import common.ErrorReporter;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import gpu.BoxFilter;
import gpu.GlassFilter;
import gpu.ImageRenderer;
import gpu.PixelFilter;

import imaging.FilterAdjuster;
import imaging.FontHelper;
import imaging.RadialBlur;

import java.io.Serializable;
import java.util.Map;

import callbacks.ShareCallback;
import helpers.BitmapScaler;
import utils.DeviceUtils;
import utils.MediaTypes;
import helpers.PermissionHelper;

/**
 * The activity registers itself as the click and seek-bar listener of its controls, as the touch
 * listener of all six drawer views, and as the ShareCallback passed to showInterstitial, whose
 * onAdClosed opens the share screen once a save has produced a Uri.
 */
public class EffectsActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        DrawerBlurEraserView.TouchListener, DrawerEraserView.TouchDownListener, DrawerRectView.TouchDownListener,
        DrawerCutBlurView.TouchListener, DrawerCircleView.TouchListener, DrawerAutoBlurView.TouchListener, ShareCallback {
    ImageView originalPreview;
    TextView cutRedoCount;
    /**
     * effectView shows currentBitmap, the blurred picture, under the tool overlays; each drawer
     * view gets it in its configure or setup call, and applyAlpha changes its alpha as the effect
     * seek bars move.
     */
    ImageView effectView;
    TextView titleText;
    TextView subtitleText;
    /**
     * Watermark image made by setupCanvas to the width of the original; it is shown in hintImage
     * and passed to FontHelper.addWatermark when a non-premium save is captured.
     */
    private Bitmap hintBitmap;
    Animation saveAnimation;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Built in onCreate and released in onDestroy; ApplyBlurTask calls createMask on it from a
     * background thread.
     */
    EffectProcessor effectProcessor;
    Typeface appFont;
    private AutoResizeTextView hintText;
    Button showPanelButton;
    DrawerAutoBlurView autoBlurView;
    Button hidePanelButton;
    DrawerCircleView circleView;
    SeekBar lineSeek;
    DrawerRectView rectView;
    SeekBar simpleSeek;
    DrawerEraserView eraserView;
    SeekBar glassSeek;
    DrawerBlurEraserView blurEraserView;
    SeekBar boxSeek;
    DrawerCutBlurView cutBlurView;
    SeekBar pixelSeek;
    private MainApplication application;
    /**
     * Written by the save worker thread and read on the UI thread by the dismiss listener in
     * saveBitmap and by onAdClosed; it is null after a failed save, so onAdClosed relies on the
     * listener testing it first.
     */
    private MediaTypes.SaveResult saveResult;
    /**
     * simpleBitmap, lineBitmap, glassBitmap, boxBitmap and pixelBitmap hold the five full-size
     * blurred variants built by PreviewTask; the effect buttons pass one of them to
     * refreshEffects, and onDestroy recycles each.
     */
    Bitmap simpleBitmap;
    private ActivityResultLauncher permissionLauncher;
    Bitmap lineBitmap;
    Bitmap glassBitmap;
    Bitmap boxBitmap;
    Bitmap pixelBitmap;
    ImageView autoTabIcon;
    ImageView circleTabIcon;
    private Button backButton;
    ImageView rectTabIcon;
    private Button saveButton;
    ImageView eraserTabIcon;
    ImageView blurTabIcon;
    ImageView cutTabIcon;
    ImageView simpleEffectView;
    ImageView lineEffectView;
    ImageView glassEffectView;
    ImageView boxEffectView;
    ImageView pixelEffectView;
    /**
     * screenWidth and screenHeight bound every BitmapScaler.scaleToFit call, so the original and
     * each blurred variant are fitted to the same area.
     */
    float screenWidth;
    SharedPreferences.Editor prefsEditor;
    float screenHeight;
    SharedPreferences prefs;
    RelativeLayout canvasLayout;
    RelativeLayout toolPanel;
    RelativeLayout eraserOptionsLayout;
    Button eraserUndoButton;
    RelativeLayout blurOptionsLayout;
    Button eraserRedoButton;
    RelativeLayout cutTabLayout;
    Button blurUndoButton;
    RelativeLayout hintLayout;
    Button blurRedoButton;
    LinearLayout cutOptionsLayout;
    Button cutUndoButton;
    SeekBar eraserSizeSeek;
    Button cutRedoButton;
    SeekBar blurSizeSeek;
    TextView eraserUndoCount;
    SeekBar eraserStrengthSeek;
    TextView eraserRedoCount;
    SeekBar blurStrengthSeek;
    TextView blurUndoCount;
    /**
     * Cropped and scaled source picture; it is the input of every blur and of the auto mask, and
     * the blur-eraser and cut views draw it directly.
     */
    Bitmap originalBitmap;
    TextView blurRedoCount;
    /**
     * The blurred picture currently in use, scaled to fit the screen; right after loading it is
     * the same object as originalBitmap, and PreviewTask and refreshEffects replace it with a
     * scaled blurred variant.
     */
    Bitmap currentBitmap;
    TextView cutUndoCount;
    ImageView hintImage;
    /**
     * Added to every effect seek bar progress before it goes to setAlpha, so a progress of 0 to
     * 254 becomes 1 to 255; onCreate also derives sizeDivisor from it.
     */
    int alphaOffset = 1;
    /**
     * Set in onCreate to 65 dp in pixels and passed as the first argument to circleView.setCircle
     * and rectView.configure.
     */
    int radius = 2;
    /**
     * Set in onCreate to alphaOffset + 1, which is 2; computeScale divides a picture side by it.
     */
    int sizeDivisor = 4;
    int imageWidth = 0;
    int imageHeight = 0;
    /**
     * Value returned by computeScale in onCreate, passed to every drawer view's configure or setup
     * call.
     */
    float brushSize = 60.0F;
    /**
     * Tells animateHint which of hintImage and hintText flips in next; it toggles on each call.
     */
    private boolean hintFlipped = false;
    /**
     * Starts true; cleared when the user is premium or a reward video for the watermark was
     * earned, and read by setupCanvas, captureAndSave and the save dismiss listener.
     */
    boolean showWatermark = true;
    /**
     * tabButtons and tabLabels share indexes: slot i of each is the same tab, which selectTab
     * relies on to colour the label of the chosen button.
     */
    private View[] tabButtons = new View[6];
    private TextView[] tabLabels = new TextView[6];
    /**
     * effectButtons and effectSeekBars share indexes in the order line, simple, glass, box, pixel;
     * selectEffect shows only the seek bar whose slot matches the chosen button.
     */
    private View[] effectButtons = new View[5];
    private View[] effectSeekBars = new View[5];
    /**
     * Names the active tool: "auto", "circle", "Ract", "Erase", "BlurErase" or "cutePasteErase";
     * the show-panel handler, captureAndSave and applyAlpha each branch on these exact strings, so
     * a new mode must be added to all three.
     */
    String currentMode = "circle";
    /**
     * Every assignment in this class sets "no", so the tests on it in captureAndSave and the save
     * dismiss listener always pass.
     */
    String cutePasteMode = "no";
    /**
     * Lets onImageLoaded start PreviewTask; it is set false once the task is started and back to
     * true when the previews are ready.
     */
    boolean needsPreview = true;
    /**
     * Makes PreviewTask build the four non-selected variants once; after the first build only the
     * selected style is recomputed.
     */
    boolean needsEffects = true;
    private boolean lowMemory = false;
    /**
     * One progress dialog shared by the three AsyncTasks: LoadImageTask creates it, PreviewTask
     * and ApplyBlurTask reuse it while it is showing, and only onBlurred or a failure path
     * dismisses it.
     */
    ProgressDialog loadingDialog = null;
    /**
     * Id of the tab last passed to selectTab; the tab click handlers compare against it so that
     * clicking the active tab again does not reset its tool.
     */
    int selectedTabId = 0;
    /**
     * 8 dp in pixels, set in onCreate and passed to autoBlurView.configure.
     */
    int cornerRadius = 0;
    /**
     * SystemClock.elapsedRealtime() of the last accepted click on the watermark hint;
     * isClickAllowed compares against it.
     */
    private long lastClickTime = 0L;
    /**
     * Stack trace text of the last failed save, shown in the error dialog and put in the report
     * mail when saveResult is null.
     */
    private String saveError = "";
    /**
     * False until a rationale dialog has been shown once; it is passed to
     * PermissionHelper.showRationaleDialog on each later call.
     */
    private boolean permissionRequested = false;

    /**
     * Binds the effect thumbnails, effect buttons and seek bars, tab buttons, tab icons, undo and
     * redo buttons and their counters, then restores the effect chosen last time from preferences;
     * onCreate calls it after the drawer views are bound.
     */
    private void bindViews() {
        cutTabLayout = findViewById(IdRes.imgAmount21);

        simpleEffectView = findViewById(IdRes.imgSrcPath);
        lineEffectView = findViewById(IdRes.imgBackgroud);
        glassEffectView = findViewById(IdRes.imgPrevEff);
        boxEffectView = findViewById(IdRes.imgAdjustments);
        pixelEffectView = findViewById(IdRes.imgFCashBg);

        // The order here fixes the pairing with effectSeekBars below; swapping one entry without
        // the other would show the wrong seek bar for a button.
        effectButtons[0] = findViewById(IdRes.imgLogLine);
        effectButtons[1] = findViewById(IdRes.imgLogSimple);
        effectButtons[2] = findViewById(IdRes.imgLogGlass);
        effectButtons[3] = findViewById(IdRes.imgLogBox);
        effectButtons[4] = findViewById(IdRes.imgLogPixel);

        effectSeekBars[0] = findViewById(IdRes.seekErrorLine);
        effectSeekBars[1] = findViewById(IdRes.seekErrorSimple);
        effectSeekBars[2] = findViewById(IdRes.seekErrorGlass);
        effectSeekBars[3] = findViewById(IdRes.seekErrorBox);
        effectSeekBars[4] = findViewById(IdRes.seekErrorPixel);

        RelativeLayout autoTabButton = findViewById(IdRes.imgspan);
        RelativeLayout circleTabButton = findViewById(IdRes.imgAdditionalzer);
        RelativeLayout rectTabButton = findViewById(IdRes.imgAmount247);
        RelativeLayout eraserTabButton = findViewById(IdRes.imgAnimFrames);
        RelativeLayout blurTabButton = findViewById(IdRes.imgAmount1);

        // The sixth tab, cutTabLayout, gets its listener separately further down; every tab click
        // lands in onClick and is told apart by view id.
        autoTabButton.setOnClickListener(this);
        circleTabButton.setOnClickListener(this);
        rectTabButton.setOnClickListener(this);
        eraserTabButton.setOnClickListener(this);
        blurTabButton.setOnClickListener(this);

        showPanelButton = findViewById(IdRes.btnExport);
        hidePanelButton = findViewById(IdRes.btnDownloadResume);

        showPanelButton.setOnClickListener(this);
        hidePanelButton.setOnClickListener(this);

        cutTabLayout.setOnClickListener(this);

        // These lookups reuse the ids of the tab buttons bound above, so each array slot is the
        // same view that got a click listener; selectTab matches on getId().
        tabButtons[0] = findViewById(IdRes.imgspan);
        tabButtons[1] = findViewById(IdRes.imgAdditionalzer);
        tabButtons[2] = findViewById(IdRes.imgAmount247);
        tabButtons[3] = findViewById(IdRes.imgAnimFrames);
        tabButtons[4] = findViewById(IdRes.imgAmount1);
        tabButtons[5] = findViewById(IdRes.imgAmount21);

        tabLabels[0] = findViewById(IdRes.txtPropertyLine);
        tabLabels[1] = findViewById(IdRes.txtColors);
        tabLabels[2] = findViewById(IdRes.txtEffect);
        tabLabels[3] = findViewById(IdRes.txtPixel);
        tabLabels[4] = findViewById(IdRes.txtErase);
        tabLabels[5] = findViewById(IdRes.txtBlur);

        autoTabIcon = findViewById(IdRes.imgpathchecker);
        circleTabIcon = findViewById(IdRes.imgMarkerFF);
        rectTabIcon = findViewById(IdRes.imgAntialiasing);
        eraserTabIcon = findViewById(IdRes.imgBgCol);
        blurTabIcon = findViewById(IdRes.imgpathpreview);
        cutTabIcon = findViewById(IdRes.imgCacheLocation);

        // The three undo and redo pairs belong to the eraser, blur-eraser and cut tools; onClick
        // maps each id to undo or redo on the matching drawer view, and the count views are filled
        // in by updateUndoButton.
        eraserUndoButton = findViewById(IdRes.Yes);
        eraserRedoButton = findViewById(IdRes.btnGoogledrive);
        blurUndoButton = findViewById(IdRes.imgMaybe);
        blurRedoButton = findViewById(IdRes.btnDropbox);
        cutUndoButton = findViewById(IdRes.No);
        cutRedoButton = findViewById(IdRes.btnMega);

        eraserUndoCount = findViewById(IdRes.txtValueBottomLarge);
        eraserRedoCount = findViewById(IdRes.txtValueBottomCol7);
        blurUndoCount = findViewById(IdRes.txtValueBottomNoParse);
        blurRedoCount = findViewById(IdRes.txtValueBottomCol10);
        cutUndoCount = findViewById(IdRes.txtValueBottomMedium);
        cutRedoCount = findViewById(IdRes.txtValueBottomCol8);

        // These are the same five views stored in effectSeekBars; the fields give named access for
        // applyAlpha calls in onClick.
        lineSeek = findViewById(IdRes.seekErrorLine);
        simpleSeek = findViewById(IdRes.seekErrorSimple);
        glassSeek = findViewById(IdRes.seekErrorGlass);
        boxSeek = findViewById(IdRes.seekErrorBox);
        pixelSeek = findViewById(IdRes.seekErrorPixel);

        // Each seek bar runs from 0 to 254 and starts full; with alphaOffset added, the starting
        // value passed to setAlpha is 255.
        lineSeek.setMax(254);
        lineSeek.setProgress(254);
        simpleSeek.setMax(254);
        simpleSeek.setProgress(254);
        glassSeek.setMax(254);
        glassSeek.setProgress(254);
        boxSeek.setMax(254);
        boxSeek.setProgress(254);
        pixelSeek.setMax(254);
        pixelSeek.setProgress(254);

        // The listener is attached only after setProgress above, so the initial setProgress(254)
        // calls do not reach applyAlpha.
        lineSeek.setOnSeekBarChangeListener(this);
        simpleSeek.setOnSeekBarChangeListener(this);
        glassSeek.setOnSeekBarChangeListener(this);
        boxSeek.setOnSeekBarChangeListener(this);
        pixelSeek.setOnSeekBarChangeListener(this);

        // The editor and the reader point at the same "MY_PREFS_NAME" file; the editor is kept in
        // a field and reused for every later write with commit.
        prefsEditor = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();

        prefs = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        // The first key set to "yes" wins, in the order line, simple, glass, box, pixl. With none
        // set, glass is selected and stored.
        String line = prefs.getString("line", "");
        if (line.equals("yes")) {
            selectEffect(IdRes.imgLogLine);
        } else if (prefs.getString("simple", "").equals("yes")) {
            selectEffect(IdRes.imgLogSimple);
        } else if (prefs.getString("glass", "").equals("yes")) {
            selectEffect(IdRes.imgLogGlass);
        } else if (prefs.getString("box", "").equals("yes")) {
            selectEffect(IdRes.imgLogBox);
        } else if (prefs.getString("pixl", "").equals("yes")) {
            selectEffect(IdRes.imgLogPixel);
        } else {
            selectEffect(IdRes.imgLogGlass);
            prefsEditor.putString("glass", "yes");
            prefsEditor.commit();
        }
    }

    /**
     * Order matters here: the window feature and fullscreen flag are requested before
     * setContentView, the permission launcher is registered before the activity starts, and views
     * are bound before bindViews and the image load use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutRes.ops_snackbar_timed);

        // application stays null when the Application is of another type; the premium checks below
        // test it for null before calling isPremium.
        if (this.getApplication() instanceof MainApplication) {
            application = (MainApplication) this.getApplication();
        }

        // The Activity Result API needs registration before the activity is started, so this is
        // done in onCreate; grant results arrive in onPermissionResult.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                EffectsActivity.this::onPermissionResult
        );

        if (application == null || !application.isPremium()) {
            showWatermark = true;
        } else {
            showWatermark = false;
        }

        // lowMemory is never changed in this class, so the processor is always built with false.
        effectProcessor = new EffectProcessor(
                this.getApplicationContext(),
                lowMemory
        );

        cornerRadius = DeviceUtils.dpToPx(this, 8.0F);
        radius = DeviceUtils.dpToPx(this, 65.0F);

        backButton = findViewById(IdRes.btnActionProunounceChange);
        backButton.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The area given to image scaling is the full display width and the display height less
        // 111 dp.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels - DeviceUtils.dpToPx(this, 111.0F);

        effectView = findViewById(IdRes.imgLowerSegment);
        canvasLayout = findViewById(IdRes.relCanvasContainer);

        hintLayout = findViewById(IdRes.imgCacheClean);
        hintImage = findViewById(IdRes.txtProgressBottom);
        hintText = findViewById(IdRes.txtCurrentFile);

        // Loaded from the app's assets; here it is applied only to the header text.
        appFont = Typeface.createFromAsset(getAssets(), "ARLRDBD.ttf");
        TextView headerText = findViewById(IdRes.txtValueBottomNegSmall);
        headerText.setTypeface(appFont);

        // With alphaOffset at 1, sizeDivisor is 2; at this point no picture is loaded, so
        // computeScale takes its else branch and returns imageHeight / 2, which is 0 / 2 = 0.
        sizeDivisor = alphaOffset + 1;
        brushSize = computeScale();

        saveButton = findViewById(IdRes.imgDocsPathChecker);
        saveButton.setOnClickListener(this);

        autoBlurView = findViewById(IdRes.relJob2);
        circleView = findViewById(IdRes.imgColors);
        rectView = findViewById(IdRes.imgAuthorLocalization);
        eraserView = findViewById(IdRes.imgBg);
        blurEraserView = findViewById(IdRes.imgBlurType);
        cutBlurView = findViewById(IdRes.imgContentDiff);

        // All six drawer views report touches to this activity, whose onTouchStarted closes the
        // tool panel.
        autoBlurView.setTouchListener(this);
        circleView.setTouchListener(this);
        rectView.setTouchListener(this);
        eraserView.setTouchListener(this);
        blurEraserView.setTouchListener(this);
        cutBlurView.setTouchListener(this);

        cutBlurView.setOffset(0);

        originalPreview = findViewById(IdRes.imgDecompression);

        eraserOptionsLayout = findViewById(IdRes.relLoading);
        blurOptionsLayout = findViewById(IdRes.relVoiceStatus);
        toolPanel = findViewById(IdRes.relSoundPrivacy);
        cutOptionsLayout = findViewById(IdRes.optionCutPaste);

        eraserSizeSeek = findViewById(IdRes.seekbarThumbLocalization);
        blurSizeSeek = findViewById(IdRes.seekbarThumbKillPlayer);
        eraserStrengthSeek = findViewById(IdRes.seekBrush);
        blurStrengthSeek = findViewById(IdRes.seekBlur);

        // The listeners are set before setMax and setProgress below, so setProgress(15) already
        // runs onProgressChanged and copies 15 into eraserView.brushSize and
        // blurEraserView.brushSize.
        eraserSizeSeek.setOnSeekBarChangeListener(this);
        blurSizeSeek.setOnSeekBarChangeListener(this);
        eraserStrengthSeek.setOnSeekBarChangeListener(this);
        blurStrengthSeek.setOnSeekBarChangeListener(this);

        // Brush size bars run from 0 to 50 and start at 15; strength bars run from 0 to 15 and
        // start full. Both values are read when the eraser and blur-eraser views are configured.
        eraserSizeSeek.setMax(50);
        eraserSizeSeek.setProgress(15);
        blurSizeSeek.setMax(50);
        blurSizeSeek.setProgress(15);
        eraserStrengthSeek.setMax(15);
        eraserStrengthSeek.setProgress(15);
        blurStrengthSeek.setMax(15);
        blurStrengthSeek.setProgress(15);
        // Played on the title and subtitle when a save is held back by the "saveCheck" tip, and
        // cancelled by that tip's OK button.
        saveAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), AnimRes.ops_snackbar_timed);
        titleText = findViewById(IdRes.txtValueBottomCol13);
        subtitleText = findViewById(IdRes.txtValueBottomCol16);

        // These two buttons choose whether the cut area is drawn above or below the blurred layer;
        // onClick handles them through setCutOnTop.
        RelativeLayout pasteAboveButton = findViewById(IdRes.imgPassword);
        RelativeLayout pasteBelowButton = findViewById(IdRes.circle_below);

        pasteAboveButton.setOnClickListener(this);
        pasteBelowButton.setOnClickListener(this);

        // bindViews also restores the stored effect selection, so it must run after the effect
        // buttons exist in the layout.
        bindViews();

        RelativeLayout tabBar = findViewById(IdRes.imgAnswer);
        // Any touch on the tab bar closes the tool panel; returning false lets the touch go on to
        // the tabs themselves.
        tabBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EffectsActivity.this.hidePanel();
                return false;
            }
        });

        // The load starts only when the intent carries extras; without them no picture is loaded
        // and no progress dialog is shown.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            Uri imageUri = this.getIntent().getData();
            String cropPoints = extras.getString("imageCropPoints");

            new LoadImageTask(imageUri, cropPoints).execute(new String[]{""});
        }

        // A premium user seen at creation time never sees the watermark hint.
        if (!showWatermark) {
            try {
                hintLayout.clearAnimation();
                hintLayout.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");

            }
        }

    }

    /**
     * Recycles every bitmap this activity owns, then releases the processor. currentBitmap can be
     * the same object as originalBitmap; the try block reports any failure, and release runs after
     * it either way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (originalBitmap != null) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            if (simpleBitmap != null) {
                simpleBitmap.recycle();
                simpleBitmap = null;
            }
            if (lineBitmap != null) {
                lineBitmap.recycle();
                lineBitmap = null;
            }
            if (glassBitmap != null) {
                glassBitmap.recycle();
                glassBitmap = null;
            }
            if (boxBitmap != null) {
                boxBitmap.recycle();
                boxBitmap = null;
            }
            if (pixelBitmap != null) {
                pixelBitmap.recycle();
                pixelBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
        }
        effectProcessor.release();

        // These calls only ask the runtime to finalize and collect the bitmaps just recycled.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Premium status is checked again each time the activity comes back, for instance after a
     * purchase on another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (application != null && application.isPremium()) {
            hintLayout.clearAnimation();
            hintLayout.setVisibility(View.GONE);
            showWatermark = false;
        }
    }

    /**
     * Only request 1018 is handled: the premium screen started by a click on the watermark hint.
     * The hint is removed when the user is now premium, or when the result says a reward was
     * earned for the WATERMARK dialog type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1018) {
            Serializable serializableExtra;
            PremiumActivity.RewardVideoDialogType dialogType;
            // The dialog type is read only if it arrives as a
            // PremiumActivity.RewardVideoDialogType; any other extra value counts as null and
            // cannot unlock the watermark.
            if (data != null
                    && (serializableExtra = data.getSerializableExtra("rewardVideoDialogType")) instanceof PremiumActivity.RewardVideoDialogType) {
                dialogType = (PremiumActivity.RewardVideoDialogType) serializableExtra;
            } else {
                dialogType = null;
            }
            if (application != null && application.isPremium()) {
                // The consent manager is told the new premium status before the watermark is
                // hidden.
                application.consentManager.updatePremiumStatus(application.isPremium());
                showWatermark = false;
                hintLayout.clearAnimation();
                hintLayout.setVisibility(View.GONE);
            } else if (data != null && data.getBooleanExtra("isGetRewarded", false)
                    && dialogType == PremiumActivity.RewardVideoDialogType.WATERMARK) {
                showWatermark = false;
                hintLayout.clearAnimation();
                hintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back first closes an open tool panel; only when it is closed does it ask, in a dialog,
     * whether to leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (toolPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
        } else {
            Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.dialog_message);
            dialog.setCancelable(true);
            TextView titleView = dialog.findViewById(IdRes.txtDialogTitle);
            TextView messageView = dialog.findViewById(IdRes.txtDialogMessage);
            titleView.setText(getResources().getString(StringRes.exit_title));
            messageView.setText(getResources().getString(StringRes.exit_message));
            messageView.setTypeface(Typeface.DEFAULT);
            View positiveButton = dialog.findViewById(IdRes.btnDialogPositive);
            dialog.findViewById(IdRes.btnDialogNegative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish is called before dismiss so the dialog closes together with the
                    // activity.
                    EffectsActivity.this.finish();
                    dialog.dismiss();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
            dialog.show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Size bars resize the eraser brushes, the strength bars are handled elsewhere, and the five
     * effect bars all set the blur layer's alpha through applyAlpha.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();

        if (id == IdRes.seekbarThumbLocalization) {
            // A progress of 0 is ignored, so dragging the size bar to the left end keeps the last
            // non-zero size, for example 1.
            if (progress != 0) {
                eraserView.brushSize = progress;
                eraserView.invalidate();
            }
        } else if (id == IdRes.seekbarThumbKillPlayer) {
            // Same rule for the blur-eraser brush.
            if (progress != 0) {
                blurEraserView.brushSize = progress;
                blurEraserView.invalidate();
            }
        } else if (id == IdRes.seekBrush) {

        } else if (id == IdRes.seekBlur) {

        } else if (id == IdRes.seekErrorLine) {
            // Which view changes depends on currentMode, not on which effect bar was moved; only
            // the visible bar of the selected effect can be dragged.
            applyAlpha(progress);
        } else if (id == IdRes.seekErrorSimple) {
            applyAlpha(progress);
        } else if (id == IdRes.seekErrorGlass) {
            applyAlpha(progress);
        } else if (id == IdRes.seekErrorBox) {
            applyAlpha(progress);
        } else if (id == IdRes.seekErrorPixel) {
            applyAlpha(progress);
        }
    }

    /**
     * Called by the drawer views when a touch begins, so drawing on the picture closes the tool
     * panel.
     */
    @Override
    public void onTouchStarted() {
        hidePanel();
    }

    /**
     * Reached from the interstitial callback or directly from the save dismiss listener, both only
     * after a save produced a non-null saveResult. onActivityResult acts only on 1018, so nothing
     * runs when the share screen returns with code 3.
     */
    @Override
    public void onAdClosed() {
        if (saveResult.uri != null) {
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.setData(saveResult.uri);
            intent.putExtra("activity", "Effect");
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Dispatches every click by view id: save, back, watermark hint, undo and redo, paste order,
     * the six tool tabs, the panel buttons and the five effect buttons.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == IdRes.imgDocsPathChecker) {
            // Save needs image storage permission; with it, the capture starts now, and without it
            // the request goes through permissionLauncher and continues in onPermissionResult.
            PermissionHelper.MediaType mediaType = PermissionHelper.MediaType.IMAGE;
            boolean imagePermissionGranted = PermissionHelper.hasPermission(this, mediaType);

            if (imagePermissionGranted) {
                hidePanel();
                // In cut mode with a cut path still in progress, as reported by getPathIs, the
                // save is held back: the title texts are animated and the "saveCheck" tip is shown
                // instead.
                if (cutBlurView.getPathIs() && currentMode.equals("cutePasteErase")) {
                    titleText.startAnimation(saveAnimation);
                    subtitleText.startAnimation(saveAnimation);
                    showTipDialog("saveCheck");
                } else {
                    captureAndSave();

                }

            } else {
                // A rationale dialog is shown when the platform asks for one; permissionRequested
                // is set after passing its old value, so the first call sees false and later calls
                // see true.
                if (PermissionHelper.shouldShowRationale(this, mediaType)) {
                    PermissionHelper.showRationaleDialog(this, getApplication().getString(StringRes.inappropriate_prompt_a), permissionRequested, mediaType, permissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.request(permissionLauncher, mediaType);
                }
            }
        } else if (id == IdRes.btnActionProunounceChange) {
            onBackPressed();

        } else if (id == IdRes.imgCacheClean) {
            // The 1.5 second guard stops a double tap from opening the premium screen twice.
            if (isClickAllowed()) {
                Intent premiumBannerIntent = new Intent(this, PremiumActivity.class);
                premiumBannerIntent.putExtra("showRewardVideoDialog", true);
                premiumBannerIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                startActivityForResult(premiumBannerIntent, 1018);
            }
        } else if (id == IdRes.Yes) {
            // The undo itself runs on the UI thread through runOnUiThread; the worker only keeps
            // the non-cancelable progress dialog up for about 500 ms before dismissing it, and the
            // dismiss sits after the catch so an interruption still closes it.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(StringRes.btn_undo) + " " + getResources().getString(StringRes.app_name) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eraserView.undo();
                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().report(e, "Exception");

                    }
                    progressDialog.dismiss();
                }
            }).start();

        } else if (id == IdRes.btnGoogledrive) {
            // Same pattern as eraser undo, calling redo on eraserView.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringRes.btn_undo) + " " + getResources().getString(StringRes.app_name) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eraserView.redo();
                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().report(e, "Exception");

                    }
                    progressDialog.dismiss();
                }
            }).start();

        } else if (id == IdRes.imgMaybe) {
            // Same pattern, calling undo on blurEraserView.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringRes.btn_undo) + " " + getResources().getString(StringRes.app_name) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blurEraserView.undo();

                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().report(e, "Exception");

                    }
                    progressDialog.dismiss();
                }
            }).start();

        } else if (id == IdRes.btnDropbox) {
            // Same pattern, calling redo on blurEraserView.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringRes.btn_undo) + " " + getResources().getString(StringRes.app_name) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blurEraserView.redo();
                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().report(e, "Exception");

                    }
                    progressDialog.dismiss();
                }
            }).start();

        } else if (id == IdRes.No) {
            // Same pattern, calling undo on cutBlurView.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringRes.btn_undo) + " " + getResources().getString(StringRes.app_name) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cutBlurView.undo();
                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().report(e, "Exception");

                    }
                    progressDialog.dismiss();
                }
            }).start();


        } else if (id == IdRes.btnMega) {
            // Same pattern, calling redo on cutBlurView, with the btn_reset string in the progress
            // message.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringRes.btn_reset) + " " + getResources().getString(StringRes.app_name) + "...", true);
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cutBlurView.redo();
                            }
                        });
                        Thread.sleep(500);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReporter().report(e, "Exception");

                    }
                    progressDialog.dismiss();
                }
            }).start();

        } else if (id == IdRes.imgPassword) {
            // Draws the cut area over the blurred layer; effectView is made visible first so the
            // layer being ordered against is on screen.
            try {
                effectView.setVisibility(View.VISIBLE);
                cutBlurView.setCutOnTop(true);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");

            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");

            }
        } else if (id == IdRes.circle_below) {
            // Same as above with the cut area placed beneath the blurred layer.
            try {
                effectView.setVisibility(View.VISIBLE);
                cutBlurView.setCutOnTop(false);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");

            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");

            }
        } else if (id == IdRes.imgspan) {

            // The panel closes on every click here, but the auto tool is reset only when another
            // tab was active.
            hidePanel();

            if (selectedTabId != IdRes.imgspan) {
                selectAutoMode();
            }
        } else if (id == IdRes.imgAdditionalzer) {

            // Switching to the circle tool: hides the option panels and every other drawer view,
            // shows currentBitmap in effectView under the circle, and restores the circle paints
            // to full opacity.
            if (selectedTabId != IdRes.imgAdditionalzer) {
                currentMode = "circle";
                cutePasteMode = "no";
                hidePanel();

                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                cutOptionsLayout.setVisibility(View.GONE);

                effectView.setImageBitmap(currentBitmap);
                effectView.setVisibility(View.VISIBLE);

                autoTabIcon.setBackgroundResource(DrawableRes.ops_root_full);
                circleTabIcon.setBackgroundResource(DrawableRes.ic_circle_selected);
                rectTabIcon.setBackgroundResource(DrawableRes.ops_root_upper);
                eraserTabIcon.setBackgroundResource(DrawableRes.ic_eraser_normal);
                blurTabIcon.setBackgroundResource(DrawableRes.ops_root_color);
                cutTabIcon.setBackgroundResource(DrawableRes.ops_root_lower);

                // selectTab records this id, so the guard above skips the setup when the circle
                // tab is clicked again.
                selectTab(IdRes.imgAdditionalzer);

                autoBlurView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);

                // Any running fadeAnimator on either shape view is cancelled before the circle's
                // three paints are reset to alpha 255.
                if (rectView.fadeAnimator != null) {
                    rectView.fadeAnimator.cancel();
                }

                if (circleView.fadeAnimator != null) {
                    circleView.fadeAnimator.cancel();
                }
                circleView.setVisibility(View.VISIBLE);
                circleView.innerStrokePaint.setAlpha(255);
                circleView.fillPaint.setAlpha(255);
                circleView.outerStrokePaint.setAlpha(255);
                circleView.invalidate();
                // The tip shows on each visit until its checkbox has been ticked, which stores
                // "yes" under "circle"; an absent key reads as "" through the getString default.
                if (prefs.getString("circle", "").equals("")) {
                    showTipDialog("circle");
                }
            }

        } else if (id == IdRes.imgAmount247) {

            if (selectedTabId != IdRes.imgAmount247) {
                // The rectangle tool works like the circle tool, with its tip flag stored under
                // "ract".
                currentMode = "Ract";
                cutePasteMode = "no";
                hidePanel();

                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                cutOptionsLayout.setVisibility(View.GONE);

                autoTabIcon.setBackgroundResource(DrawableRes.ops_root_full);
                circleTabIcon.setBackgroundResource(DrawableRes.ops_root_sub);
                rectTabIcon.setBackgroundResource(DrawableRes.ops_root_ularge);
                eraserTabIcon.setBackgroundResource(DrawableRes.ic_eraser_normal);
                blurTabIcon.setBackgroundResource(DrawableRes.ops_root_color);
                cutTabIcon.setBackgroundResource(DrawableRes.ops_root_lower);

                selectTab(IdRes.imgAmount247);

                if (rectView.fadeAnimator != null) {
                    rectView.fadeAnimator.cancel();
                }

                if (circleView.fadeAnimator != null) {
                    circleView.fadeAnimator.cancel();
                }
                effectView.setImageBitmap(currentBitmap);
                effectView.setVisibility(View.VISIBLE);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
                rectView.setVisibility(View.VISIBLE);
                rectView.strokePaint.setAlpha(255);
                rectView.fillPaint.setAlpha(255);
                rectView.linePaint.setAlpha(255);
                rectView.invalidate();
                if (prefs.getString("ract", "").equals("")) {
                    showTipDialog("ract");
                }
            }
        } else if (id == IdRes.imgAnimFrames) {

            // Switching to the eraser tool resets its history and attaches a fresh undo and redo
            // listener that updates the eraser buttons and counters; entering the tab again clears
            // earlier strokes.
            if (selectedTabId != IdRes.imgAnimFrames) {
                hidePanel();
                eraserView.reset();
                eraserView.invalidate();
                // Undo uses the ops_btn_back_color background and redo ops_btn_back_main; the same
                // pairing is used for the blur-eraser and cut tools below.
                eraserView.setUndoRedoListener(new DrawerEraserView.UndoRedoListener() {
                    @Override
                    public void onUndoChanged(boolean enable, int count) {
                        if (enable) {
                            updateUndoButton(eraserUndoCount, count, eraserUndoButton,
                                    DrawableRes.ops_btn_back_color, enable);
                        } else {
                            updateUndoButton(eraserUndoCount, count, eraserUndoButton,
                                    DrawableRes.ops_btn_back_color, enable);
                        }
                    }

                    @Override
                    public void onRedoChanged(boolean enable, int count) {
                        if (enable) {
                            updateUndoButton(eraserRedoCount, count, eraserRedoButton,
                                    DrawableRes.ops_btn_back_main, enable);
                        } else {
                            updateUndoButton(eraserRedoCount, count, eraserRedoButton,
                                    DrawableRes.ops_btn_back_main, enable);
                        }
                    }
                });


                autoTabIcon.setBackgroundResource(DrawableRes.ops_root_full);
                circleTabIcon.setBackgroundResource(DrawableRes.ops_root_sub);
                rectTabIcon.setBackgroundResource(DrawableRes.ops_root_upper);
                eraserTabIcon.setBackgroundResource(DrawableRes.ops_punct_full);
                blurTabIcon.setBackgroundResource(DrawableRes.ops_root_color);
                cutTabIcon.setBackgroundResource(DrawableRes.ops_root_lower);
                // The eraser view is given currentBitmap itself, so effectView is hidden below and
                // applyAlpha in "Erase" mode sets the alpha on eraserView instead.
                eraserView.setImageBitmap(currentBitmap);

                currentMode = "Erase";
                cutePasteMode = "no";

                effectView.setVisibility(View.GONE);

                eraserOptionsLayout.setVisibility(View.VISIBLE);
                blurOptionsLayout.setVisibility(View.GONE);
                cutOptionsLayout.setVisibility(View.GONE);
                selectTab(IdRes.imgAnimFrames);
                circleView.setVisibility(View.GONE);
                autoBlurView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);


                eraserView.setVisibility(View.VISIBLE);
                Log.e("s3", "" + prefs.getString("pfocus", ""));
                if (prefs.getString("pfocus", "").equals("")) {
                    showTipDialog("pfocus");
                }
            }
        } else if (id == IdRes.imgAmount1) {

            // Switching to the blur-eraser tool: history is reset, the view draws originalBitmap,
            // and effectView stays visible with currentBitmap underneath.
            if (selectedTabId != IdRes.imgAmount1) {
                hidePanel();
                blurEraserView.reset();
                blurEraserView.setImageBitmap(originalBitmap);
                blurEraserView.invalidate();
                blurEraserView.setUndoRedoListener(new DrawerBlurEraserView.UndoRedoListener() {
                    @Override
                    public void setUndoState(boolean enable, int count) {
                        if (enable) {
                            updateUndoButton(blurUndoCount, count, blurUndoButton,
                                    DrawableRes.ops_btn_back_color, enable);
                        } else {
                            updateUndoButton(blurUndoCount, count, blurUndoButton,
                                    DrawableRes.ops_btn_back_color, enable);
                        }
                    }

                    @Override
                    public void setRedoState(boolean enable, int count) {
                        if (enable) {
                            updateUndoButton(blurRedoCount, count, blurRedoButton,
                                    DrawableRes.ops_btn_back_main, enable);
                        } else {
                            updateUndoButton(blurRedoCount, count, blurRedoButton,
                                    DrawableRes.ops_btn_back_main, enable);
                        }
                    }
                });

                autoTabIcon.setBackgroundResource(DrawableRes.ops_root_full);
                circleTabIcon.setBackgroundResource(DrawableRes.ops_root_sub);
                rectTabIcon.setBackgroundResource(DrawableRes.ops_root_upper);
                eraserTabIcon.setBackgroundResource(DrawableRes.ic_eraser_normal);
                blurTabIcon.setBackgroundResource(DrawableRes.ops_root_below);
                cutTabIcon.setBackgroundResource(DrawableRes.ops_root_lower);
                currentMode = "BlurErase";
                cutePasteMode = "no";
                effectView.setImageBitmap(currentBitmap);
                effectView.setVisibility(View.VISIBLE);

                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.VISIBLE);
                cutOptionsLayout.setVisibility(View.GONE);
                selectTab(IdRes.imgAmount1);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.VISIBLE);
                cutBlurView.setVisibility(View.GONE);
                Log.e("s4", "" + prefs.getString("pblur", ""));
                if (prefs.getString("pblur", "").equals("")) {
                    showTipDialog("pblur");
                }
            }
        } else if (id == IdRes.imgAmount21) {

            // Switching to the cut tool: history is reset, MODE is set to 3 with originalBitmap,
            // and editing is turned on; onPreviewsReady and onImageLoaded leave editing off until
            // this tab is chosen.
            if (selectedTabId != IdRes.imgAmount21) {
                hidePanel();
                cutBlurView.reset();
                // MODE 3 is the value captureAndSave switches away from, to 0, while capturing,
                // and the save dismiss listener switches back to 3 afterwards.
                cutBlurView.setMODE(3);
                cutBlurView.setImageBitmap(originalBitmap);
                cutBlurView.invalidate();
                cutBlurView.setUndoRedoListener(new DrawerCutBlurView.UndoRedoListener() {
                    @Override
                    public void onUndoChanged(boolean enable, int count) {
                        if (enable) {
                            updateUndoButton(cutUndoCount, count, cutUndoButton,
                                    DrawableRes.ops_btn_back_color, enable);
                        } else {
                            updateUndoButton(cutUndoCount, count, cutUndoButton,
                                    DrawableRes.ops_btn_back_color, enable);
                        }
                    }

                    @Override
                    public void onRedoChanged(boolean enable, int count) {
                        if (enable) {
                            updateUndoButton(cutRedoCount, count, cutRedoButton,
                                    DrawableRes.ops_btn_back_main, enable);
                        } else {
                            updateUndoButton(cutRedoCount, count, cutRedoButton,
                                    DrawableRes.ops_btn_back_main, enable);
                        }
                    }
                });

                effectView.setImageBitmap(currentBitmap);
                effectView.setVisibility(View.VISIBLE);
                currentMode = "cutePasteErase";
                cutePasteMode = "no";

                autoTabIcon.setBackgroundResource(DrawableRes.ops_root_full);
                circleTabIcon.setBackgroundResource(DrawableRes.ops_root_sub);
                rectTabIcon.setBackgroundResource(DrawableRes.ops_root_upper);
                eraserTabIcon.setBackgroundResource(DrawableRes.ic_eraser_normal);
                blurTabIcon.setBackgroundResource(DrawableRes.ops_root_color);
                cutTabIcon.setBackgroundResource(DrawableRes.ic_cut_selected);

                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                cutOptionsLayout.setVisibility(View.VISIBLE);
                selectTab(IdRes.imgAmount21);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.VISIBLE);
                cutBlurView.setEditing(true);
                Log.e("s5", "" + prefs.getString("cut", ""));
                if (prefs.getString("cut", "").equals("")) {
                    showTipDialog("cut");
                }
            }
        } else if (id == IdRes.btnDownloadResume) {
            hidePanel();

        } else if (id == IdRes.btnExport) {
            // Opening the tool panel first puts back the overlay of the active mode, since a save
            // may have hidden it, and then slides the panel in.
            if (currentMode.equals("auto")) {
                cutOptionsLayout.setVisibility(View.GONE);
                effectView.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                autoBlurView.setVisibility(View.VISIBLE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
                autoBlurView.invalidate();
            } else if (currentMode.equals("Erase")) {
                cutOptionsLayout.setVisibility(View.GONE);
                effectView.setVisibility(View.GONE);
                eraserOptionsLayout.setVisibility(View.VISIBLE);
                eraserView.setImageBitmap(currentBitmap);
                eraserView.setVisibility(View.VISIBLE);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);

            } else if (currentMode.equals("BlurErase")) {
                cutOptionsLayout.setVisibility(View.GONE);
                effectView.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.VISIBLE);
                eraserView.setVisibility(View.GONE);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.VISIBLE);
                cutBlurView.setVisibility(View.GONE);

            } else if (currentMode.equals("circle")) {
                cutOptionsLayout.setVisibility(View.GONE);

                if (rectView.fadeAnimator != null) {
                    rectView.fadeAnimator.cancel();
                }

                if (circleView.fadeAnimator != null) {
                    circleView.fadeAnimator.cancel();
                }
                circleView.setVisibility(View.VISIBLE);
                autoBlurView.setVisibility(View.GONE);

                circleView.innerStrokePaint.setAlpha(255);
                circleView.fillPaint.setAlpha(255);
                circleView.outerStrokePaint.setAlpha(255);
                circleView.invalidate();

                effectView.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);

            } else if (currentMode.equals("Ract")) {
                cutOptionsLayout.setVisibility(View.GONE);

                if (rectView.fadeAnimator != null) {
                    rectView.fadeAnimator.cancel();
                }

                if (circleView.fadeAnimator != null) {
                    circleView.fadeAnimator.cancel();
                }

                rectView.strokePaint.setAlpha(255);
                rectView.fillPaint.setAlpha(255);
                rectView.linePaint.setAlpha(255);
                rectView.invalidate();

                effectView.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                rectView.setVisibility(View.VISIBLE);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);

            } else if (currentMode.equals("cutePasteErase")) {
                cutOptionsLayout.setVisibility(View.VISIBLE);
                cutePasteMode = "no";
                effectView.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                blurOptionsLayout.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.VISIBLE);
            }

            // The blur-style tip shows each time the panel opens until its checkbox has been
            // ticked.
            if (prefs.getString("blurtype", "").equals("")) {
                showTipDialog("blurtype");
            }

            // The panel only animates in when it is fully hidden; translationX goes to its
            // getLeft() over 200 ms.
            if (toolPanel.getVisibility() == View.GONE) {
                toolPanel.setVisibility(View.VISIBLE);
                showPanelButton.setVisibility(View.GONE);
                toolPanel.animate()
                        .translationX(toolPanel.getLeft())
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

                // After the 200 ms slide, the visibility is set again, after any hidePanel
                // callback posted just before has run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPanelButton.setVisibility(View.GONE);
                        toolPanel.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        } else if (id == IdRes.imgLogSimple) {
            // Choosing an effect stores it as the single "yes" among the five keys, which
            // bindViews and PreviewTask read next time, swaps currentBitmap to that variant and
            // reapplies its seek bar alpha.
            selectEffect(IdRes.imgLogSimple);

            prefsEditor.putString("simple", "yes");
            prefsEditor.putString("line", "no");
            prefsEditor.putString("glass", "no");
            prefsEditor.putString("box", "no");
            prefsEditor.putString("pixl", "no");

            prefsEditor.commit();

            refreshEffects(simpleBitmap);

            applyAlpha(simpleSeek.getProgress());

        } else if (id == IdRes.imgLogLine) {
            // Same as the simple effect, storing "line".
            selectEffect(IdRes.imgLogLine);

            prefsEditor.putString("simple", "no");
            prefsEditor.putString("line", "yes");
            prefsEditor.putString("glass", "no");
            prefsEditor.putString("box", "no");
            prefsEditor.putString("pixl", "no");

            prefsEditor.commit();

            refreshEffects(lineBitmap);

            applyAlpha(lineSeek.getProgress());

        } else if (id == IdRes.imgLogGlass) {

            // Same as the simple effect, storing "glass".
            selectEffect(IdRes.imgLogGlass);

            prefsEditor.putString("simple", "no");
            prefsEditor.putString("line", "no");
            prefsEditor.putString("glass", "yes");
            prefsEditor.putString("box", "no");
            prefsEditor.putString("pixl", "no");

            prefsEditor.commit();

            refreshEffects(glassBitmap);

            applyAlpha(glassSeek.getProgress());

        } else if (id == IdRes.imgLogBox) {
            // Same as the simple effect, storing "box".
            selectEffect(IdRes.imgLogBox);

            prefsEditor.putString("simple", "no");
            prefsEditor.putString("line", "no");
            prefsEditor.putString("glass", "no");
            prefsEditor.putString("box", "yes");
            prefsEditor.putString("pixl", "no");

            prefsEditor.commit();

            refreshEffects(boxBitmap);

            applyAlpha(boxSeek.getProgress());

        } else if (id == IdRes.imgLogPixel) {
            // Same as the simple effect, storing "pixl".
            selectEffect(IdRes.imgLogPixel);

            prefsEditor.putString("simple", "no");
            prefsEditor.putString("line", "no");
            prefsEditor.putString("glass", "no");
            prefsEditor.putString("box", "no");
            prefsEditor.putString("pixl", "yes");

            prefsEditor.commit();

            refreshEffects(pixelBitmap);

            applyAlpha(pixelSeek.getProgress());
        }
    }

    /**
     * Each call swaps which view flips in and which flips out. The listener on hideAnimator calls
     * this again one second after each flip, so the flipping keeps going until the activity is
     * destroyed.
     */
    public void animateHint() {
        if (!hintFlipped) {
            showAnimator.setTarget(hintImage);
            hideAnimator.setTarget(hintText);
            showAnimator.start();
            hideAnimator.start();
            hintFlipped = true;
        } else {
            showAnimator.setTarget(hintText);
            hideAnimator.setTarget(hintImage);
            showAnimator.start();
            hideAnimator.start();
            hintFlipped = false;
        }
    }

    /**
     * Sets the background, enabled state and count of one undo or redo button; the work is posted
     * with runOnUiThread, so callers on any thread can use it.
     */
    public void updateUndoButton(final TextView countView, final int count, final Button button, final int backgroundRes, final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundResource(backgroundRes);
                button.setEnabled(enabled);
                countView.setText(String.valueOf(count));
            }
        });
    }

    /**
     * Colours the tab whose id matches with the ops_punct_sub background and black label, and all
     * others with ops_punct and white labels; an id matching no tab leaves every tab unselected.
     */
    public void selectTab(int tabId) {
        selectedTabId = tabId;

        for (int i = 0; i < tabButtons.length; i++) {
            if (tabButtons[i].getId() == tabId) {
                tabButtons[i].setBackgroundResource(DrawableRes.ops_punct_sub);
                tabLabels[i].setTextColor(Color.BLACK);
            } else {
                tabButtons[i].setBackgroundResource(DrawableRes.ops_punct);
                tabLabels[i].setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * The matching effect button gets the ops_punct background and its seek bar is shown; every
     * other seek bar is hidden, so at most one effect bar is visible.
     */
    public void selectEffect(int effectId) {
        for (int i = 0; i < effectButtons.length; i++) {
            if (effectButtons[i].getId() == effectId) {
                effectButtons[i].setBackgroundResource(DrawableRes.ops_punct);
                effectSeekBars[i].setVisibility(View.VISIBLE);
            } else {
                effectButtons[i].setBackgroundResource(DrawableRes.ops_punct_color);
                effectSeekBars[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Accepts a click only if 1500 ms have passed since the last accepted one; a rejected click
     * does not move lastClickTime. With a click accepted at 10000 ms, one at 11000 is refused and
     * one at 11600 is accepted.
     */
    private boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();

        if (now - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Slides the panel out to its getRight() over 200 ms, then hides it and shows the open-panel
     * button after the same delay; when the panel is not visible nothing happens.
     */
    private void hidePanel() {
        if (toolPanel.getVisibility() == View.VISIBLE) {
            toolPanel.animate()
                    .translationX(toolPanel.getRight())
                    .setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolPanel.setVisibility(View.GONE);
                    showPanelButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * The grant map is not read; permission is checked again through PermissionHelper, and on
     * success the same save branch as the save button runs. On refusal the rationale dialog is
     * offered again.
     */
    private void onPermissionResult(Map map) {
        PermissionHelper.MediaType mediaType = PermissionHelper.MediaType.IMAGE;
        if (PermissionHelper.hasPermission(this, mediaType)) {
            hidePanel();
            if (cutBlurView.getPathIs() && currentMode.equals("cutePasteErase")) {
                titleText.startAnimation(saveAnimation);
                subtitleText.startAnimation(saveAnimation);
                showTipDialog("saveCheck");
            } else {
                captureAndSave();
            }
        } else {
            PermissionHelper.showRationaleDialog(this, getString(StringRes.inappropriate_prompt_a), permissionRequested, mediaType, permissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Builds the output image from what canvasLayout shows: overlays that must not appear in the
     * file are hidden, the layout is captured, a watermark is added for non-premium users, the
     * active mode's overlay is shown again, and saveBitmap writes the file.
     */
    private void captureAndSave() {
        // In cut mode the view is switched to MODE 0 for the capture; the save dismiss listener
        // puts MODE 3 back.
        if (currentMode.equals("cutePasteErase") && cutePasteMode.equals("no")) {
            cutBlurView.setMODE(0);
            cutBlurView.invalidate();
        }
        // The circle and rectangle outlines and the on-screen watermark hint are hidden so they
        // are not captured; the watermark is added to the bitmap itself below.
        circleView.setVisibility(View.GONE);
        rectView.setVisibility(View.GONE);
        hintLayout.setVisibility(View.GONE);
        Bitmap bitmap = null;
        try {
            try {
                // The drawing cache is read into a new bitmap and then turned off again; any
                // failure, including an out-of-memory Error, falls through to the manual draw
                // below.
                canvasLayout.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                canvasLayout.setDrawingCacheEnabled(false);
            } catch (Exception | Error e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");
            }
            // Without a drawing cache, draw the canvas layout onto a fresh bitmap
            if (bitmap == null) {
                try {
                    bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvasLayout.draw(canvas);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    new ErrorReporter().report(e, "Exception");
                }
            }
            // When neither capture worked, the method returns without saving or showing any
            // dialog.
            if (bitmap == null) {
                return;
            }
            // A null application skips the watermark here, even though showWatermark is true for
            // it.
            if (application != null && !application.isPremium() && showWatermark) {
                bitmap = FontHelper.addWatermark(this, bitmap, hintBitmap);
            }
            // Puts back the visibility of the active mode's drawer view after the capture.
            if (currentMode.equals("auto")) {
                autoBlurView.setVisibility(View.VISIBLE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
            } else if (currentMode.equals("circle")) {
                circleView.setVisibility(View.VISIBLE);
                autoBlurView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
            } else if (currentMode.equals("Ract")) {
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.VISIBLE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
            } else if (currentMode.equals("Eraser")) {
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.VISIBLE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.GONE);
            } else if (currentMode.equals("BlurErase")) {
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.VISIBLE);
                cutBlurView.setVisibility(View.GONE);
            } else if (currentMode.equals("cutePasteErase")) {
                effectView.setVisibility(View.VISIBLE);
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
                eraserView.setVisibility(View.GONE);
                blurEraserView.setVisibility(View.GONE);
                cutBlurView.setVisibility(View.VISIBLE);
            } else {
                autoBlurView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                rectView.setVisibility(View.GONE);
            }
            // Saving continues on a worker thread inside saveBitmap, and this method returns at
            // once.
            saveBitmap(bitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
        }
    }

    /**
     * Writes the bitmap with MediaTypes.saveImage on a worker thread behind a non-cancelable
     * dialog; when the dialog closes, the screen is restored and either an error dialog or the
     * interstitial and share screen follow.
     */
    private void saveBitmap(Bitmap bitmap) {
        ProgressDialog savingDialog = ProgressDialog.show(this, "", getString(StringRes.btn_generate), true);
        savingDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is "Photo_" followed by the current time in milliseconds and
                    // ".jpg", so two saves a millisecond or more apart get different names.
                    String fileName = "Photo_" + System.currentTimeMillis() + ".jpg";
                    saveResult = MediaTypes.saveImage(EffectsActivity.this, bitmap, fileName,
                            getResources().getString(StringRes.save_folder), new ErrorReporter());
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter().report(e, "Exception");
                    // The stack trace is kept for the error dialog and the report mail; an earlier
                    // save's result is dropped.
                    saveError = Log.getStackTraceString(e);
                    saveResult = null;
                }
                // The dismiss sits after the try and catch, so the listener below runs on success
                // and on failure alike.
                savingDialog.dismiss();
            }
        }).start();
        // Runs on the UI thread once the worker has dismissed the dialog: the watermark hint comes
        // back for non-premium users, cut mode returns to MODE 3, and saveResult decides what the
        // user sees next.
        savingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (application != null && !application.isPremium()) {
                    if (showWatermark) {
                        hintLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Undoes the switch to MODE 0 made by captureAndSave before the capture.
                if (cutBlurView.getMODE() == 0 && cutePasteMode.equals("no")) {
                    cutBlurView.setMODE(3);
                    cutBlurView.invalidate();
                }
                // A null result means saveImage threw, so saveError is shown; a result without a
                // Uri carries its own error text.
                if (saveResult == null) {
                    showErrorDialog(saveError);
                } else if (saveResult.uri == null) {
                    showErrorDialog(saveResult.error);
                } else if (application != null) {
                    // The interstitial calls back into onAdClosed through ShareCallback. Without
                    // an application, the share screen opens at once.
                    application.consentManager.showInterstitial(EffectsActivity.this, EffectsActivity.this);
                } else {
                    onAdClosed();
                }
            }
        });
    }

    /**
     * Run through canvasLayout.post after the picture loads: sizes the canvas to originalBitmap,
     * shows both image views, and for non-premium users places the flipping watermark hint at the
     * picture's bottom-right corner.
     */
    private void setupCanvas() {
        canvasLayout.getLayoutParams().width = originalBitmap.getWidth();
        canvasLayout.getLayoutParams().height = originalBitmap.getHeight();
        canvasLayout.requestLayout();
        canvasLayout.postInvalidate();
        originalPreview.setVisibility(View.VISIBLE);
        effectView.setVisibility(View.VISIBLE);
        // The hint's top-left corner is set so its bottom-right edge sits hint_margin inside the
        // picture; for a picture 1080 by 1440 with a 300 by 100 hint and a margin of 16, it lands
        // at x 764, y 1324.
        if (showWatermark) {
            hintBitmap = FontHelper.createWatermark(this, originalBitmap.getWidth(), 1.0F);
            hintImage.setImageBitmap(hintBitmap);
            hintLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hintBitmap.getWidth(), hintBitmap.getHeight());
            hintLayout.setLayoutParams(params);
            hintLayout.setX(originalBitmap.getWidth() - hintBitmap.getWidth() - getResources().getDimension(DimenRes.hint_margin));
            hintLayout.setY(originalBitmap.getHeight() - hintBitmap.getHeight() - getResources().getDimension(DimenRes.hint_margin));
            hintText.setText(getResources().getString(StringRes.hint_label));
            // Both animator sets are loaded here and retargeted by animateHint on each flip.
            showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, AnimatorRes.flip_in);
            hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, AnimatorRes.flip_out);
            // Flip between the image and the text again one second after each flip ends
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                animateHint();
                            }
                        }
                    }, 1000L);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            // The first flip is started here and later ones follow from the listener above; clicks
            // on the hint reach onClick and open the premium screen.
            animateHint();
            hintLayout.setOnClickListener(this);
        } else {
            hintLayout.clearAnimation();
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a cancelable error dialog whose report button opens a mail app with the error details
     * and device info; the dialog layout's positive and negative buttons are relabelled as report
     * and cancel.
     */
    private void showErrorDialog(String errorDetails) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_message);
        dialog.setCancelable(true);
        TextView titleView = dialog.findViewById(IdRes.txtDialogTitle);
        TextView messageView = dialog.findViewById(IdRes.txtDialogMessage);
        TextView reportView = dialog.findViewById(IdRes.btnDialogPositive);
        TextView cancelView = dialog.findViewById(IdRes.btnDialogNegative);
        Resources resources = getResources();
        titleView.setText(resources.getString(StringRes.error_title));
        messageView.setText(getResources().getString(StringRes.error_message_start) + " "
                + getResources().getString(StringRes.error_message_save) + ". "
                + getResources().getString(StringRes.error_message_report));
        cancelView.setText(resources.getString(StringRes.btn_cancel));
        reportView.setText(resources.getString(StringRes.btn_report));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_SENDTO with a "mailto:" Uri offers only apps that handle mail; if none
                // exists, the ActivityNotFoundException is reported and nothing else happens.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(StringRes.support_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(StringRes.inappropriate_prompt_a) + " V2.2 17");
                intent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(StringRes.error_message_start) + " "
                                + getResources().getString(StringRes.error_message_save) + ".\n\n" + errorDetails + "\n\n"
                                + getResources().getString(StringRes.device_info_label) + "\n"
                                + DeviceUtils.getDeviceInfo(EffectsActivity.this));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    new ErrorReporter().report(e, "Exception");
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
        dialog.show();
    }

    /**
     * Non-cancelable dialog shown when the auto mask could not be computed; the negative button is
     * hidden, so the close button is the only way out.
     */
    public void showFailureDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_message);
        dialog.setCancelable(false);
        TextView titleView = dialog.findViewById(IdRes.txtDialogTitle);
        TextView messageView = dialog.findViewById(IdRes.txtDialogMessage);
        messageView.setTypeface(Typeface.DEFAULT);
        titleView.setTypeface(Typeface.DEFAULT);
        messageView.setText(getResources().getString(StringRes.blur_failed_message) + " "
                + getResources().getString(StringRes.blur_failed_hint));
        titleView.setText(getResources().getString(StringRes.error_title));
        Button closeButton = dialog.findViewById(IdRes.btnDialogPositive);
        dialog.findViewById(IdRes.btnDialogNegative).setVisibility(View.GONE);
        closeButton.setTypeface(Typeface.DEFAULT);
        closeButton.setText(getResources().getString(StringRes.btn_close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
        dialog.show();
    }

    /**
     * Shows one tip for the given type with at most one "don't show again" checkbox visible; the
     * OK button stores the flag for a ticked box, except for "saveCheck", which only stops the
     * save animation.
     */
    public void showTipDialog(String tipType) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_tip);
        dialog.setCancelable(false);
        TextView messageView = dialog.findViewById(IdRes.txtTipMessage);
        messageView.setTypeface(Typeface.DEFAULT);
        CheckBox cutCheck = dialog.findViewById(IdRes.chkCut);
        CheckBox circleCheck = dialog.findViewById(IdRes.chkCircle);
        CheckBox rectCheck = dialog.findViewById(IdRes.chkRect);
        CheckBox focusCheck = dialog.findViewById(IdRes.chkFocus);
        CheckBox blurCheck = dialog.findViewById(IdRes.chkBlur);
        CheckBox blurTypeCheck = dialog.findViewById(IdRes.chkBlurType);
        Button okButton = dialog.findViewById(IdRes.btnTipOk);
        cutCheck.setTypeface(Typeface.DEFAULT);
        circleCheck.setTypeface(Typeface.DEFAULT);
        rectCheck.setTypeface(Typeface.DEFAULT);
        focusCheck.setTypeface(Typeface.DEFAULT);
        blurCheck.setTypeface(Typeface.DEFAULT);
        blurTypeCheck.setTypeface(Typeface.DEFAULT);
        okButton.setTypeface(Typeface.DEFAULT);
        // Each known type sets its message and makes only its own checkbox visible; an unknown
        // type keeps the layout's default message and checkbox visibility.
        if (tipType.equals("circle")) {
            messageView.setText(getResources().getString(StringRes.tip_shape) + " (" + getResources().getString(StringRes.shape_circle) + ").");
            cutCheck.setVisibility(View.GONE);
            circleCheck.setVisibility(View.VISIBLE);
            rectCheck.setVisibility(View.GONE);
            focusCheck.setVisibility(View.GONE);
            blurCheck.setVisibility(View.GONE);
            blurTypeCheck.setVisibility(View.GONE);
        } else if (tipType.equals("ract")) {
            messageView.setText(getResources().getString(StringRes.tip_shape) + " (" + getResources().getString(StringRes.shape_rect) + ").");
            cutCheck.setVisibility(View.GONE);
            circleCheck.setVisibility(View.GONE);
            rectCheck.setVisibility(View.VISIBLE);
            focusCheck.setVisibility(View.GONE);
            blurCheck.setVisibility(View.GONE);
            blurTypeCheck.setVisibility(View.GONE);
        } else if (tipType.equals("pfocus")) {
            messageView.setText(getResources().getString(StringRes.tip_focus) + ".");
            cutCheck.setVisibility(View.GONE);
            circleCheck.setVisibility(View.GONE);
            rectCheck.setVisibility(View.GONE);
            focusCheck.setVisibility(View.VISIBLE);
            blurCheck.setVisibility(View.GONE);
            blurTypeCheck.setVisibility(View.GONE);
        } else if (tipType.equals("pblur")) {
            messageView.setText(getResources().getString(StringRes.tip_blur) + ".");
            cutCheck.setVisibility(View.GONE);
            circleCheck.setVisibility(View.GONE);
            rectCheck.setVisibility(View.GONE);
            focusCheck.setVisibility(View.GONE);
            blurCheck.setVisibility(View.VISIBLE);
            blurTypeCheck.setVisibility(View.GONE);
        } else if (tipType.equals("cut")) {
            messageView.setText(getResources().getString(StringRes.tip_cut) + ", " + getResources().getString(StringRes.tip_save_check));
            cutCheck.setVisibility(View.VISIBLE);
            circleCheck.setVisibility(View.GONE);
            rectCheck.setVisibility(View.GONE);
            focusCheck.setVisibility(View.GONE);
            blurCheck.setVisibility(View.GONE);
            blurTypeCheck.setVisibility(View.GONE);
        } else if (tipType.equals("blurtype")) {
            messageView.setText(getResources().getString(StringRes.tip_blur_type) + ".");
            cutCheck.setVisibility(View.GONE);
            circleCheck.setVisibility(View.GONE);
            rectCheck.setVisibility(View.GONE);
            focusCheck.setVisibility(View.GONE);
            blurCheck.setVisibility(View.GONE);
            blurTypeCheck.setVisibility(View.VISIBLE);
        } else if (tipType.equals("saveCheck")) {
            messageView.setText(getResources().getString(StringRes.tip_save_check));
            cutCheck.setVisibility(View.GONE);
            circleCheck.setVisibility(View.GONE);
            rectCheck.setVisibility(View.GONE);
            focusCheck.setVisibility(View.GONE);
            blurCheck.setVisibility(View.GONE);
            blurTypeCheck.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ticked checkbox writes its key; since hidden boxes cannot be ticked, one
                // tip dismissal stores at most one flag.
                if (tipType.equals("saveCheck")) {
                    saveAnimation.cancel();
                } else {
                    // A checked box stops the tip from showing again
                    if (cutCheck.isChecked()) {
                        prefsEditor.putString("cut", "yes");
                        prefsEditor.commit();
                    }
                    if (circleCheck.isChecked()) {
                        prefsEditor.putString("circle", "yes");
                        prefsEditor.commit();
                    }
                    if (rectCheck.isChecked()) {
                        prefsEditor.putString("ract", "yes");
                        prefsEditor.commit();
                    }
                    if (focusCheck.isChecked()) {
                        prefsEditor.putString("pfocus", "yes");
                        prefsEditor.commit();
                    }
                    if (blurCheck.isChecked()) {
                        prefsEditor.putString("pblur", "yes");
                        prefsEditor.commit();
                    }
                    if (blurTypeCheck.isChecked()) {
                        prefsEditor.putString("blurtype", "yes");
                        prefsEditor.commit();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
        dialog.show();
    }

    /**
     * Computes the mask for the auto tool from originalBitmap in the background and, on success,
     * hands it with currentBitmap to autoBlurView and enters auto mode. It is started only at the
     * end of onPreviewsReady.
     */
    private class ApplyBlurTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // loadingDialog is assumed to exist from LoadImageTask; a new one is made only when
            // the old one is no longer showing, and either way its message is set.
            if (!loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(
                        EffectsActivity.this
                );
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
            loadingDialog.setMessage(getResources().getString(StringRes.btn_generate));
        }

        /**
         * Any exception or OutOfMemoryError is reported and turned into a null result, which
         * onBlurred treats as failure.
         */
        protected Bitmap computeBlur(String... params) {
            try {
                return effectProcessor.createMask(originalBitmap);
            } catch (Exception |
                     OutOfMemoryError e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");
                return null;
            }
        }

        /**
         * Closes the shared progress dialog that LoadImageTask opened and PreviewTask kept open.
         */
        protected void onBlurred(Bitmap mask) {
            loadingDialog.dismiss();
            if (mask != null) {

                autoBlurView.setMaskAndSource(currentBitmap, mask);

                selectAutoMode();

            } else {
                showFailureDialog();
            }
        }

        /**
         * The cast works because every execute call in this class passes a String array; any other
         * argument type would throw ClassCastException here.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return computeBlur((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onBlurred((Bitmap) o);
        }
    }

    /**
     * Builds the blurred variants in the background, then switches the screen to the chosen one,
     * reconfigures every drawer view with it and starts ApplyBlurTask.
     */
    private class PreviewTask extends AsyncTask {
        Bitmap resultBitmap = null;

        @Override
        protected void onPreExecute() {
            if (!loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(
                        EffectsActivity.this
                );
                loadingDialog.setMessage(getResources().getString(StringRes.btn_generate));
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        }

        /**
         * Reads the stored effect choice and builds that variant first as resultBitmap; on the
         * first run, while needsEffects is true, it also builds the other four for the thumbnails.
         */
        protected Bitmap computePreviews(String... params) {
            String simpleSelected = prefs.getString("simple", "");
            String lineSelected = prefs.getString("line", "");
            String boxSelected = prefs.getString("box", "");
            String glassSelected = prefs.getString("glass", "");

            try {
                // The selected effect is built first; the others follow once
                if (simpleSelected.equals("yes")) {
                    simpleBitmap = FontHelper.blur(originalBitmap, 1.0F, 60);
                    resultBitmap = simpleBitmap;

                    if (needsEffects) {
                        // The radial blur is centred on the picture's middle by integer division;
                        // for a 1081 by 1920 picture the centre is 540, 960.
                        lineBitmap = RadialBlur.apply(
                                originalBitmap,
                                originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f
                        );

                        glassBitmap = applyLightBlur();

                        boxBitmap = applyStrongBlur();

                        pixelBitmap = applyPixelation();

                        needsEffects = false;
                    }

                } else if (lineSelected.equals("yes")) {
                    lineBitmap = RadialBlur.apply(
                            originalBitmap,
                            originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f
                    );
                    resultBitmap = lineBitmap;

                    if (needsEffects) {
                        simpleBitmap = FontHelper.blur(originalBitmap, 1.0F, 60);

                        glassBitmap = applyLightBlur();

                        boxBitmap = applyStrongBlur();

                        pixelBitmap = applyPixelation();

                        needsEffects = false;
                    }

                } else if (glassSelected.equals("yes")) {
                    glassBitmap = applyLightBlur();
                    resultBitmap = glassBitmap;

                    if (needsEffects) {
                        simpleBitmap = FontHelper.blur(originalBitmap, 1.0F, 60);

                        lineBitmap = RadialBlur.apply(
                                originalBitmap,
                                originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f
                        );

                        boxBitmap = applyStrongBlur();

                        pixelBitmap = applyPixelation();

                        needsEffects = false;
                    }

                } else if (boxSelected.equals("yes")) {
                    boxBitmap = applyStrongBlur();
                    resultBitmap = boxBitmap;

                    if (needsEffects) {
                        simpleBitmap = FontHelper.blur(originalBitmap, 1.0F, 60);

                        lineBitmap = RadialBlur.apply(
                                originalBitmap,
                                originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f
                        );

                        glassBitmap = applyLightBlur();

                        pixelBitmap = applyPixelation();

                        needsEffects = false;
                    }

                } else {
                    pixelBitmap = applyPixelation();
                    resultBitmap = pixelBitmap;

                    if (needsEffects) {
                        simpleBitmap = FontHelper.blur(originalBitmap, 1.0F, 60);

                        lineBitmap = RadialBlur.apply(
                                originalBitmap,
                                originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, 0.02f
                        );

                        glassBitmap = applyLightBlur();

                        boxBitmap = applyStrongBlur();

                        needsEffects = false;
                    }

                }

            } catch (Exception |
                     Error e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");

            }

            // If a build threw, resultBitmap is whatever was assigned before the failure, possibly
            // null, and onPreviewsReady then only closes the dialog.
            return resultBitmap;
        }

        /**
         * Runs on the UI thread with the selected variant: scales it into currentBitmap, refreshes
         * thumbnails and every drawer view, and chains into ApplyBlurTask while the progress
         * dialog stays open.
         */
        protected void onPreviewsReady(Bitmap preview) {
            if (preview != null) {
                try {
                    currentBitmap = BitmapScaler.scaleToFit(preview, (int) screenWidth, (int) screenHeight, new ErrorReporter());

                    // The layout size is applied in a posted runnable, after the current layout
                    // pass, so the canvas matches the scaled blurred picture.
                    canvasLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            canvasLayout.getLayoutParams().width = currentBitmap.getWidth();
                            canvasLayout.getLayoutParams().height = currentBitmap.getHeight();
                            canvasLayout.requestLayout();
                            canvasLayout.postInvalidate();
                        }
                    });

                    simpleEffectView.setImageBitmap(simpleBitmap);
                    lineEffectView.setImageBitmap(lineBitmap);
                    glassEffectView.setImageBitmap(glassBitmap);
                    boxEffectView.setImageBitmap(boxBitmap);
                    pixelEffectView.setImageBitmap(pixelBitmap);

                    // Reset to true so a later image load in this activity would build previews
                    // again.
                    needsPreview = true;
                    blurEraserView.setImageBitmap(originalBitmap);


                    // The drawer views were configured with the unblurred picture on load; they
                    // are configured again here with the blurred currentBitmap.
                    autoBlurView.configure(originalBitmap, effectView, cornerRadius);

                    circleView.setCircle(
                            radius, currentBitmap,
                            effectView, brushSize, screenWidth
                    );

                    rectView.configure(
                            radius, currentBitmap,
                            effectView, brushSize, screenWidth
                    );

                    eraserView.configure(
                            currentBitmap, effectView, brushSize,
                            eraserSizeSeek.getProgress(), eraserStrengthSeek.getProgress(), true
                    );

                    blurEraserView.setup(
                            currentBitmap, effectView, brushSize,
                            blurSizeSeek.getProgress(), blurStrengthSeek.getProgress(), false
                    );

                    cutBlurView.setImageBitmap(originalBitmap);
                    cutBlurView.setEditing(false);
                    cutBlurView.setMODE(3);
                    cutBlurView.setRadius(20);
                    cutBlurView.setOffset(0);

                    cutBlurView.invalidate();
                    autoBlurView.invalidate();
                    circleView.invalidate();
                    blurEraserView.invalidate();
                    rectView.invalidate();
                    eraserView.invalidate();
                    cutBlurView.invalidate();

                    // The auto tab is made visible and chosen before the mask exists;
                    // ApplyBlurTask finishes the auto setup.
                    tabButtons[0].setVisibility(View.VISIBLE);
                    currentMode = "auto";
                    selectTab(IdRes.imgspan);

                    new ApplyBlurTask().execute(new String[]{""});

                } catch (Exception |
                         Error e) {
                    e.printStackTrace();
                    new ErrorReporter().report(e, "Exception");
                    // On failure the shared dialog is closed here because ApplyBlurTask, which
                    // would close it, is not started.
                    loadingDialog.dismiss();
                }
            } else {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return computePreviews((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPreviewsReady((Bitmap) o);
        }
    }

    /**
     * Loads and crops the picture off the UI thread and sets up every view with it; onPreExecute
     * opens the progress dialog that PreviewTask and ApplyBlurTask keep using.
     */
    private class LoadImageTask extends AsyncTask {
        Uri imageUri;
        String cropPoints;

        public LoadImageTask(Uri uri, String points) {
            imageUri = uri;
            cropPoints = points;
        }

        /**
         * Crops with the given points, then scales to the screen bounds; any exception or Error,
         * including running out of memory, makes the load count as failed.
         */
        protected Boolean loadImage(String... params) {
            boolean success = true;
            try {
                originalBitmap = FontHelper.loadCroppedBitmap(imageUri, cropPoints, EffectsActivity.this);

                originalBitmap = BitmapScaler.scaleToFit(originalBitmap, (int) screenWidth, (int) screenHeight, new ErrorReporter());

            } catch (Exception |
                     Error e) {
                e.printStackTrace();
                new ErrorReporter().report(e, "Exception");
                success = false;
            }

            return success;
        }

        /**
         * On success the canvas is set up, the unblurred picture is shown and every drawer view is
         * configured with it before PreviewTask replaces it; on failure the user gets a toast and
         * the activity finishes.
         */
        protected void onImageLoaded(Boolean success) {
            if (success && originalBitmap != null) {
                // setupCanvas is posted so it runs after the current layout pass has given
                // canvasLayout its layout params.
                canvasLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setupCanvas();
                    }
                });

                // currentBitmap and originalBitmap are the same object until PreviewTask assigns
                // the blurred variant.
                currentBitmap = originalBitmap;
                effectView.setImageBitmap(currentBitmap);
                originalPreview.setImageBitmap(originalBitmap);

                autoBlurView.configure(originalBitmap, effectView, cornerRadius);

                circleView.setCircle(
                        radius, currentBitmap, effectView,
                        brushSize, screenWidth
                );

                rectView.configure(
                        radius, currentBitmap, effectView,
                        brushSize, screenWidth
                );

                eraserView.configure(
                        currentBitmap, effectView, brushSize,
                        eraserSizeSeek.getProgress(), eraserStrengthSeek.getProgress(), true
                );

                blurEraserView.setup(
                        currentBitmap, effectView, brushSize,
                        eraserSizeSeek.getProgress(), blurStrengthSeek.getProgress(), false
                );

                cutBlurView.setImageBitmap(originalBitmap);
                cutBlurView.setEditing(false);
                cutBlurView.setMODE(3);
                cutBlurView.setRadius(20);
                cutBlurView.setOffset(0);
                cutBlurView.invalidate();

                // The flag is cleared right after starting, so a second call here would not start
                // another PreviewTask.
                if (needsPreview) {
                    new PreviewTask().execute(new String[]{""});
                    needsPreview = false;
                }

            } else {
                // The dialog opened in onPreExecute is closed before the activity finishes.
                loadingDialog.dismiss();
                Toast.makeText(
                        getApplicationContext(),
                        EffectsActivity.this.getResources().getString(StringRes.failing_capture),
                        Toast.LENGTH_LONG
                ).show();
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onImageLoaded((Boolean) o);

        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(
                    EffectsActivity.this
            );
            loadingDialog.setMessage(
                    EffectsActivity.this.getResources().getString(StringRes.btn_generate)
            );
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Returns the shorter side of originalBitmap divided by sizeDivisor, using integer division,
     * and stores it in brushSize; a 1080 by 720 picture gives 720 / 2 = 360. Without a picture it
     * uses imageHeight, which is 0 until a picture is measured here.
     */
    private float computeScale() {
        if (originalBitmap != null) {
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();

            if (imageWidth > imageHeight) {
                return brushSize = (imageHeight / sizeDivisor);
            } else if (imageHeight > imageWidth) {
                return brushSize = (imageWidth / sizeDivisor);
            } else if (imageHeight == imageWidth) {
                return brushSize = (imageWidth / sizeDivisor);
            }

        } else {
            return brushSize = (imageHeight / sizeDivisor);
        }
        return brushSize;
    }

    /**
     * Fits the chosen variant to the screen as the new currentBitmap and hands it to effectView
     * and every drawer view that draws the blurred layer; the cut view keeps its original picture.
     */
    private void refreshEffects(Bitmap bitmap) {
        currentBitmap = BitmapScaler.scaleToFit(bitmap, (int) screenWidth, (int) screenHeight, new ErrorReporter());

        effectView.setImageBitmap(currentBitmap);

        autoBlurView.setRefreshBlurBitmap(currentBitmap);

        circleView.setSourceBitmap(currentBitmap);

        rectView.setSourceBitmap(currentBitmap);

        eraserView.configure(
                currentBitmap, effectView, brushSize,
                eraserSizeSeek.getProgress(), eraserStrengthSeek.getProgress(), true
        );

        blurEraserView.setup(
                currentBitmap, effectView, brushSize,
                blurSizeSeek.getProgress(), blurStrengthSeek.getProgress(), true
        );
    }

    /**
     * Renders originalBitmap through a BoxFilter at adjuster level 200, with a fresh ImageRenderer
     * each call.
     */
    private Bitmap applyStrongBlur() {
        ImageRenderer renderer = new ImageRenderer(this);
        BoxFilter filter = new BoxFilter();
        renderer.setFilter(filter);
        new FilterAdjuster(filter).adjust(200);
        renderer.requestRender();
        return renderer.getFilteredBitmap(originalBitmap);
    }

    /**
     * Same as applyStrongBlur, with a GlassFilter at adjuster level 100.
     */
    private Bitmap applyLightBlur() {
        ImageRenderer renderer = new ImageRenderer(this);
        GlassFilter filter = new GlassFilter();
        renderer.setFilter(filter);
        new FilterAdjuster(filter).adjust(100);
        renderer.requestRender();
        return renderer.getFilteredBitmap(originalBitmap);
    }

    /**
     * Same as applyStrongBlur, with a PixelFilter at adjuster level 10.
     */
    private Bitmap applyPixelation() {
        ImageRenderer renderer = new ImageRenderer(this);
        PixelFilter filter = new PixelFilter();
        renderer.setFilter(filter);
        new FilterAdjuster(filter).adjust(10);
        renderer.requestRender();
        return renderer.getFilteredBitmap(originalBitmap);
    }

    /**
     * Passes alphaOffset plus the seek value, 1 to 255, to the view that carries the blurred layer
     * in the current mode: effectView for most modes, eraserView in "Erase" mode, where effectView
     * is hidden. Other mode strings change nothing.
     */
    private void applyAlpha(int alpha) {
        if (currentMode.equals("auto")) {
            effectView.setVisibility(View.VISIBLE);
            effectView.setAlpha(alphaOffset + alpha);

        } else if (currentMode.equals("circle")) {
            effectView.setVisibility(View.VISIBLE);
            effectView.setAlpha(alphaOffset + alpha);

        } else if (currentMode.equals("Ract")) {
            effectView.setVisibility(View.VISIBLE);
            effectView.setAlpha(alphaOffset + alpha);

        } else if (currentMode.equals("cutePasteErase")) {
            effectView.setVisibility(View.VISIBLE);
            effectView.setAlpha(alphaOffset + alpha);

        }

        if (currentMode.equals("Erase")) {
            effectView.setVisibility(View.GONE);
            eraserView.setAlpha(alphaOffset + alpha);

        } else if (currentMode.equals("BlurErase")) {
            effectView.setVisibility(View.VISIBLE);
            effectView.setAlpha(alphaOffset + alpha);

        }
    }

    /**
     * Puts the screen into the auto tool: hides the option panels and every other drawer view,
     * highlights the auto tab and shows autoBlurView over effectView. Used by the auto tab click
     * and by ApplyBlurTask once the mask is ready.
     */
    private void selectAutoMode() {

        currentMode = "auto";
        cutePasteMode = "no";

        eraserOptionsLayout.setVisibility(View.GONE);
        blurOptionsLayout.setVisibility(View.GONE);
        cutOptionsLayout.setVisibility(View.GONE);

        effectView.setVisibility(View.VISIBLE);

        autoTabIcon.setBackgroundResource(DrawableRes.ic_auto_selected);
        circleTabIcon.setBackgroundResource(DrawableRes.ops_root_sub);
        rectTabIcon.setBackgroundResource(DrawableRes.ops_root_upper);
        eraserTabIcon.setBackgroundResource(DrawableRes.ic_eraser_normal);
        blurTabIcon.setBackgroundResource(DrawableRes.ops_root_color);
        cutTabIcon.setBackgroundResource(DrawableRes.ops_root_lower);

        selectTab(IdRes.imgspan);

        autoBlurView.setVisibility(View.VISIBLE);

        circleView.setVisibility(View.GONE);
        rectView.setVisibility(View.GONE);
        eraserView.setVisibility(View.GONE);
        blurEraserView.setVisibility(View.GONE);
        cutBlurView.setVisibility(View.GONE);

        autoBlurView.invalidate();
    }
}
