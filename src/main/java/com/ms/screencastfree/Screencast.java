/*
 * Main screen of a screen-recording app. It builds four swipeable tab pages, keeps user settings
 * in a private SharedPreferences file, and talks to RecService over Messengers. Requests go out
 * through sendToService as Message objects carrying integer codes, and local events are posted as
 * codes to the activity's own handler. The static helpers near the end take the activity as an
 * argument and switch the record button, status text and benchmark controls between ready,
 * recording, waiting and benchmark states. A HandlerThread runs the delayed task posted by
 * reloadThumbnails, and createThumbnail fills the gallery adapter; onCreate must create the
 * handler before anything posts to it, and onDestroy tears down handlers, thread, binding and
 * views in that order.
 */
package com.ms.screencastfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Screencast extends Activity {
	/**
	 * Tag used by logWarning and logInfo; readLogcat also adds it to the logcat filter arguments.
	 */
	public static String logTag = "Screencastfree";
	/**
	 * Empty prefix, so every log line produced by logWarning and logInfo begins with ":".
	 */
	private String logPrefix = "";

	/**
	 * Messenger to the bound service. sendToService refuses to send while it is null, and
	 * disconnectService clears it.
	 */
	Messenger serviceMessenger;
	private ServiceConnection serviceConnection;
	/**
	 * Background looper for tasks posted to helperHandler. onCreate starts it only while the field
	 * is null, and onDestroy quits it and drops both references.
	 */
	private HandlerThread helperThread;
	private Handler helperHandler;
	/**
	 * Weak reference through which postHandlerMessage reaches the UI handler. onDestroy sets it to
	 * null, after which posts end in a caught NullPointerException and a log line instead of a
	 * delivered message.
	 */
	private WeakReference handlerRef;
	/**
	 * Weak reference to the Messenger that wraps the UI handler; registerClient and
	 * disconnectService attach it as replyTo so the service has an address to answer.
	 */
	WeakReference messengerRef;

	// UI
	Button benchmarkButton;
	ProgressBar benchmarkProgress;
	TextView benchStat1, benchStat2, benchStat3, benchStat4;
	/**
	 * recordClick and benchmarkStopClick are package-visible because the static helpers setReadyUi
	 * and setBenchmarkRunningUi install them on the record image and benchmark button.
	 */
	View.OnClickListener recordClick, benchmarkStopClick;
	private View.OnClickListener stopClick, benchmarkStartClick;
	private ImageView statusIcon;
	TextView statusLabel, statusDetail;
	
	TextView timelapseText;
	Spinner touchSpinner;
	private ImageView helpImage;
	CheckBox autoHideCheck, shutterCheck, pointerCheck;
	private CheckBox videoDateCheck, shotDateCheck, invertCheck, audioCheck;
	private CheckBox hideNotifCheck, shutterEnabledCheck, hapticCheck; 
	ImageView recordImage;
	Handler handler;
	/**
	 * Strong reference that keeps the reply Messenger reachable while messengerRef holds only a
	 * weak one; disconnectService clears both.
	 */
	private Messenger handlerMessenger;

	// RecordingList
	GridView galleryGrid;
	/**
	 * Holds the gallery thumbnails: createThumbnail adds files to it, and the gallery buttons and
	 * context actions read or clear its checked files.
	 */
	RecordingListAdapter galleryAdapter;
	ViewFlipper galleryFlipper;

	// Settings
	private SharedPreferences prefs;
	/**
	 * One editor shared by saveSettings and showScore; each of them commits its own batch of puts.
	 */
	SharedPreferences.Editor prefsEditor;
	
	// Other
	private String currentVersion = "";
	/**
	 * Version for which the what's-new dialog was last shown; onCreate compares it with
	 * currentVersion and stores the new value once the dialog is shown.
	 */
	private String introVersion = "";
	/**
	 * Four benchmark texts joined with the markers "_1_", "_2_" and "_3_" by saveSettings and
	 * split again by initializeBenchTab.
	 */
	private String benchStats = "";
	private long installDate = 0;
	/**
	 * Loaded from ACTIVE_TAB; saveSettings writes back whatever tab the TabHost shows at that
	 * moment.
	 */
	int activeTab = 0;
	/**
	 * Created on first use by showGalleryProgress and dropped by dismissProgress, so a later call
	 * builds a fresh dialog.
	 */
	ProgressDialog progressDialog;
	TabHost tabHost;

	/**
	 * When true, onGalleryUpdated skips its package lookup and the dialog it can raise; persisted
	 * under MOBODISMISS.
	 */
	boolean moboDismissed = false;
	private boolean voted = false; 
	/**
	 * Static, so it is shared by every instance. Each file path in this class is built by
	 * appending "/" and a file name to it, and it is null when RecService returns no save
	 * directory.
	 */
	static File recordingDir;
	/**
	 * Shown in timelapseText and used to seed the timelapse dialog, whose seek bar caps the
	 * displayed value at 15.
	 */
	int timelapseMultiplier = 1;

	/**
	 * Index order is fixed by the adds in onCreate: 0 record, 1 gallery, 2 benchmark, 3 settings;
	 * every tabViews.get(n) lookup below relies on that order.
	 */
	ArrayList<View> tabViews = new ArrayList<View>();
	final String[] qualityOptions = { "High", "Normal" };
	/**
	 * Integer objects rather than ints so that ArrayAdapter.getPosition(Integer.valueOf(fps)) can
	 * match entries through equals.
	 */
	final Integer[] fpsOptions = { 10, 15, 21, 25, 30, 40 };
	final String[] orientationOptions = { "Auto", "No Rotation", "Rotate Right", "Rotate Left" };
	final String[] formatOptions = { "BMP", "PNG", "JPEG" };
	String touchIndicator = "None";
	/**
	 * Selected position in the touch-indicator spinner; onCreate resets it to 0 when the stored
	 * value is past the end of the adapter.
	 */
	int pointerSpinnerPos = 0;

	// Default settings
	int fps = fpsOptions[2];
	String videoRes = qualityOptions[1];
	String orientation = orientationOptions[0];
	String screenshotFormat = formatOptions[1];
	String videoPrefix = "video", shotPrefix = "shot";
	private boolean autoHide = false;
	private boolean invert = false;
	private boolean shotAppendDate = false;
	private boolean videoAppendDate = false;
	private boolean audioEnabled = false;
	private boolean hideNotifications = false;
	private boolean shutterEnabled = true;
	private boolean hapticEnabled = true;
	
	// misc
	private PagerPageAdapter pagerAdapter = new PagerPageAdapter(this);
	/**
	 * reloadThumbnails sets this to null; createThumbnail waits while it stays null and then
	 * compares each file path against it.
	 */
	String pendingThumbPath = "";

	/**
	 * Sets the flag that stops onGalleryUpdated from showing its dialog; the value reaches storage
	 * only at the next saveSettings.
	 */
	static void dismissMoboNotice(Screencast screencast) {
		screencast.moboDismissed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_screencast);

		// The handler has to exist before any postHandlerMessage call; loadRecordingDir and the
		// code 123 post further down both go through it.
		handler = new ScreencastMessageHandler(this);
		handlerRef = new WeakReference(handler);
		handlerMessenger = new Messenger((Handler) handlerRef.get());
		messengerRef = new WeakReference(handlerMessenger);
		
		// The null check means a helper thread is started at most once per activity instance.
		if (helperThread == null) {
			helperThread = new HandlerThread("helper thread");
			helperThread.start();
			helperHandler = new Handler(helperThread.getLooper());
		}
		// Inflate the tab pages
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The order of these adds defines the tab indexes used everywhere else in the class.
		tabViews.add(inflater.inflate(R.layout.tab_record_v2, null));
		tabViews.add(inflater.inflate(R.layout.tab_gallery, null));
		tabViews.add(inflater.inflate(R.layout.tab_benchmark, null));
		tabViews.add(inflater.inflate(R.layout.tab_settings_v2, null));

		ViewPager pager = (ViewPager) this.findViewById(R.id.activity_main_screencast_v2_pager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new TabPageChangeListener(this));
		// Page count handed to TabSetupRunnable so the tabs it builds match the pager's pages.
		int numViews = pagerAdapter.getCount();

		initializeGallery(tabViews.get(1));

		// Set up tab host
		tabHost = (TabHost) findViewById(R.id.tab_host);
		tabHost.setBackgroundResource(R.drawable.tab_background_selected);
		tabHost.setup();

		// Tab setup is deferred 100 ms on the UI handler; if the activity is destroyed first, the
		// removeCallbacksAndMessages in onDestroy cancels it.
		TabSetupRunnable tabSetupRunnable = new TabSetupRunnable(this, numViews, pager);
		handler.postDelayed(tabSetupRunnable, 100); // Runs on UI thread after
													// setContentView

		prefs = getSharedPreferences("ScPrefs", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		fps = prefs.getInt("FPS", fps);
		videoRes = prefs.getString("VIDEO_RES", videoRes);
		videoPrefix = prefs.getString("VID_FILENAME_PREFIX", videoPrefix);
		orientation = prefs.getString("ORIENTATION", orientation);
		invert = prefs.getBoolean("INVERT", false);
		videoAppendDate = prefs.getBoolean("VIDAPPENDDATE", true);
		autoHide = prefs.getBoolean("AUTOHIDE", false);
		audioEnabled = prefs.getBoolean("AUDIO_EN", false);
		shotPrefix = prefs.getString("SS_FILENAME_PREFIX", shotPrefix);
		screenshotFormat = prefs.getString("SSFORMAT", screenshotFormat);
		shotAppendDate = prefs.getBoolean("SSAPPENDDATE", true);
		touchIndicator = prefs.getString("TOUCHINDICATOR", touchIndicator);
		pointerSpinnerPos = prefs.getInt("POINTERSPINNERPOS", pointerSpinnerPos);
		// currentVersion comes from a string resource, not from preferences; a mismatch with the
		// stored RUNINTRO value triggers the what's-new dialog below.
		currentVersion = getResources().getString(R.string.google_iap_version);
		installDate = prefs.getLong("INSTALLDATE", 0);
		introVersion = prefs.getString("RUNINTRO", "");
		benchStats = prefs.getString("BENCH_STATS", "");
		activeTab = prefs.getInt("ACTIVE_TAB", activeTab);

		moboDismissed = prefs.getBoolean("MOBODISMISS", false);
		timelapseMultiplier = prefs.getInt("TIMELAPSE", timelapseMultiplier);
		hideNotifications = prefs.getBoolean("HIDENOTIFICATIONS", hideNotifications);
		shutterEnabled = prefs.getBoolean("ENABLESHUTTER", shutterEnabled);
		hapticEnabled = prefs.getBoolean("ENABLEHAPTIC", hapticEnabled);
		voted = prefs.getBoolean("VOTED", voted);

		// Runs after the handler exists because a missing save directory makes it post code 118.
		loadRecordingDir();

		// Controls are found inside the inflated pages by tab index rather than through the
		// activity's own findViewById.
		recordImage = (ImageView) tabViews.get(0).findViewById(R.id.imagebutton_record);
		benchmarkButton = (Button) tabViews.get(2).findViewById(R.id.benchmark_button_bench);
		benchmarkProgress = (ProgressBar) tabViews.get(2).findViewById(R.id.progress_bench);
		benchStat1 = (TextView) tabViews.get(2).findViewById(R.id.text_stat_1);
		benchStat2 = (TextView) tabViews.get(2).findViewById(R.id.text_stat_2);
		benchStat3 = (TextView) tabViews.get(2).findViewById(R.id.text_stat_3);
		benchStat4 = (TextView) tabViews.get(2).findViewById(R.id.text_stat_4);

		statusIcon = (ImageView) tabViews.get(0).findViewById(R.id.status_icon);
		statusLabel = (TextView) tabViews.get(0).findViewById(R.id.status_label);
		statusDetail = (TextView) tabViews.get(0).findViewById(R.id.status_log);

		shutterCheck = (CheckBox) tabViews.get(3).findViewById(R.id.shutter_on_check);
		pointerCheck = (CheckBox) tabViews.get(3).findViewById(R.id.pointer_enabled_checkbox);
		autoHideCheck = (CheckBox) tabViews.get(3).findViewById(R.id.auto_hide_checkbox);
		videoDateCheck = (CheckBox) tabViews.get(3).findViewById(R.id.video_appenddate_checkbox);
		shotDateCheck = (CheckBox) tabViews.get(3).findViewById(R.id.screenshot_appenddate_checkbox);
		invertCheck = (CheckBox) tabViews.get(3).findViewById(R.id.invert_checkbox);
		audioCheck = (CheckBox) tabViews.get(3).findViewById(R.id.enable_audio_checkbox);
		timelapseText = (TextView) tabViews.get(3).findViewById(R.id.timelapse_multiplier_label);
		helpImage = (ImageView) tabViews.get(3).findViewById(R.id.help_image);
		touchSpinner = (Spinner) tabViews.get(3).findViewById(R.id.touch_indicator_spinner);
		hideNotifCheck = (CheckBox) tabViews.get(3).findViewById(R.id.hide_not_checkbox);
		shutterEnabledCheck = (CheckBox) tabViews.get(3).findViewById(R.id.shutter_enable_check);
		hapticCheck = (CheckBox) tabViews.get(3).findViewById(R.id.enable_haptic_check);

		// When the activity is already finishing, listener wiring, the startup dialog and the
		// service start and bind are all skipped.
		if (!isFinishing()) { // Activity is not dying

			// Queues code 123 on the main looper; it is handled only after onCreate returns, once
			// the activity's lifecycle callback finishes.
			postHandlerMessage(123);

			// The start and stop listeners are created here but only attached to controls later by
			// the UI-state helpers.
			recordClick = new StartRecordingClickListener(this);
			stopClick = new StopRecordingClickListener(this);
			benchmarkStartClick = new BenchmarkStartListener(this);
			benchmarkStopClick = new BenchmarkStopListener(this);
			statusIcon.setOnClickListener(new QuitClickListener(this));

			shutterCheck.setOnCheckedChangeListener(new ScreenshotModeCheckListener(this));
			pointerCheck.setOnCheckedChangeListener(new ContinuousShotsCheckListener(this));
			((ImageView) tabViews.get(3).findViewById(R.id.pointer_download_image)).setOnClickListener(new DialogOpen23Listener(this));
			shutterEnabledCheck.setOnCheckedChangeListener(new ShutterSoundCheckListener(this));
			autoHideCheck.setOnCheckedChangeListener(new PaidFeatureCheckListener(this));
			hapticCheck.setOnCheckedChangeListener(new HapticCheckListener(this));

			// Load settings into UI controls
			autoHideCheck.setChecked(autoHide);
			invertCheck.setChecked(invert);
			audioCheck.setChecked(audioEnabled);
			videoDateCheck.setChecked(videoAppendDate);
			shotDateCheck.setChecked(shotAppendDate);
			hideNotifCheck.setChecked(hideNotifications);
			shutterEnabledCheck.setChecked(shutterEnabled);
			hapticCheck.setChecked(hapticEnabled);

			View v = tabViews.get(3);
			Spinner videoResSpinner = (Spinner) v.findViewById(R.id.video_quality_spinner);

			Spinner fpsSpinner = (Spinner) v.findViewById(R.id.video_fps_spinner);
			Spinner imageFormatSpinner = (Spinner) v.findViewById(R.id.screenshot_format_spinner);
			Spinner orientationSpinner = (Spinner) v.findViewById(R.id.video_orientation_spinner);

			ArrayAdapter videoResAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, qualityOptions);
			ArrayAdapter fpsAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, fpsOptions);
			ArrayAdapter orientationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, orientationOptions);
			ArrayAdapter imageFormatAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, formatOptions);
			videoResAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			fpsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			orientationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			imageFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Each entry pairs a caption with a raw resource id; 15 entries are added, and the
			// spinner position rather than the caption is what gets stored in POINTERSPINNERPOS.
			PointerAdapter touchIconAdapter = new PointerAdapter(getBaseContext());
			touchIconAdapter.addItem("None", 0);
			touchIconAdapter.addItem("", R.raw.droid_pointer_ach);
			touchIconAdapter.addItem("Circle", R.raw.circle_big);
			touchIconAdapter.addItem("Crosshair", R.raw.crosshair);
			touchIconAdapter.addItem("Gingerbread", R.raw.gingerbread);
			touchIconAdapter.addItem("Hand 1", R.raw.hand_1);
			touchIconAdapter.addItem("Hand 2", R.raw.hand_2);
			touchIconAdapter.addItem("Honeycomb", R.raw.honeycomb);
			touchIconAdapter.addItem("", R.raw.marble_selector);
			touchIconAdapter.addItem("Mouse 1", R.raw.mouse_arrow_pointer_1);
			touchIconAdapter.addItem("Mouse 2", R.raw.mouse_arrow_pointer_2);
			touchIconAdapter.addItem("Mouse 3", R.raw.mouse_arrow_pointer_3);
			touchIconAdapter.addItem("Mouse 4", R.raw.mouse_arrow_pointer_4);
			touchIconAdapter.addItem("Mouse 5", R.raw.mouse_arrow_pointer_5);
			touchIconAdapter.addItem("Mouse 6", R.raw.mouse_arrow_pointer_6);

			videoResSpinner.setAdapter(videoResAdapter);
			fpsSpinner.setAdapter(fpsAdapter);
			orientationSpinner.setAdapter(orientationAdapter);
			imageFormatSpinner.setAdapter(imageFormatAdapter);
			touchSpinner.setAdapter(touchIconAdapter);

			// Selection listeners are attached before the saved selections are restored, so
			// restoring the choices can reach them like a user selection.
			videoResSpinner.setOnItemSelectedListener(new QualitySelectionListener(this));
			fpsSpinner.setOnItemSelectedListener(new FrameRateSelectionListener(this));
			orientationSpinner.setOnItemSelectedListener(new OrientationSelectionListener(this));
			imageFormatSpinner.setOnItemSelectedListener(new FormatSelectionListener(this));
			touchSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, touchIconAdapter));
			
			// getPosition returns -1 when the stored value is not one of the options, for example
			// a string saved by a different option list.
			videoResSpinner.setSelection(videoResAdapter.getPosition(videoRes));
			fpsSpinner.setSelection(fpsAdapter.getPosition(Integer.valueOf(fps)));
			orientationSpinner.setSelection(orientationAdapter.getPosition(orientation));
			imageFormatSpinner.setSelection(imageFormatAdapter.getPosition(screenshotFormat));
			// With 15 entries, a stored position of 20 fails this check and falls back to entry 0.
			if (pointerSpinnerPos >= touchIconAdapter.names.size()) pointerSpinnerPos = 0;
			touchSpinner.setSelection(pointerSpinnerPos);
			
			timelapseText.setOnClickListener(new DialogOpenListener(this));
			timelapseText.setText(String.valueOf(timelapseMultiplier) + "");
			helpImage.setOnClickListener(new DialogOpen29Listener(this));

			initializeFilenameEditbox(tabViews.get(3));
			initializeBenchTab(tabViews.get(2));
			initializeRatingBar(tabViews.get(3));

			// Shows the what's-new dialog once per version string: after it is shown, introVersion
			// equals currentVersion and the next onCreate skips it.
			if (!introVersion.equals(currentVersion)) {
				showDialog(DIALOG_ID_NEW_VERSION);
				introVersion = currentVersion;
				// Commits immediately instead of waiting for onPause, so RUNINTRO is stored even
				// if the activity is killed before pausing.
				saveSettings();
			}

			serviceConnection = new MessengerServiceConnection(this);

			// startService before bindService keeps the service started independently of the
			// binding; BIND_AUTO_CREATE creates it if it is not running yet.
			Intent i = new Intent(this, RecService.class);
			startService(i);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Writes every setting in one batch and commits synchronously. Checkbox values are read live
	 * from the views, and tabHost must already be set because its current tab is stored. AUTOHIDE
	 * is written as false on every save, so onCreate reads false after any save has happened.
	 */
	final void saveSettings() {
		prefsEditor.putInt("ACTIVE_TAB", tabHost.getCurrentTab());
		prefsEditor.putInt("FPS", fps);
		prefsEditor.putString("VID_FILENAME_PREFIX", videoPrefix);
		prefsEditor.putString("SS_FILENAME_PREFIX", shotPrefix);
		prefsEditor.putString("VIDEO_RES", videoRes);
		prefsEditor.putString("ORIENTATION", orientation);
		prefsEditor.putString("SSFORMAT", screenshotFormat);
		prefsEditor.putString("RUNINTRO", introVersion);
		prefsEditor.putLong("INSTALLDATE", installDate);
		prefsEditor.putBoolean("INVERT", isInvertChecked());
		prefsEditor.putBoolean("AUTOHIDE", false);
		prefsEditor.putBoolean("AUDIO_EN", isAudioChecked());
		prefsEditor.putBoolean("VIDAPPENDDATE", isVideoDateChecked());
		prefsEditor.putBoolean("SSAPPENDDATE", isShotDateChecked());
		// Example: stat texts "a", "b", "c" and "d" are stored as "a_1_b_2_c_3_d", the format
		// initializeBenchTab splits.
		prefsEditor.putString("BENCH_STATS", ( ((TextView) tabViews.get(2).findViewById(R.id.text_stat_1)).getText().toString()
											+ "_1_" + ((TextView) tabViews.get(2).findViewById(R.id.text_stat_2)).getText().toString()
											+ "_2_" + ((TextView) tabViews.get(2).findViewById(R.id.text_stat_3)).getText().toString()
											+ "_3_" + ((TextView) tabViews.get(2).findViewById(R.id.text_stat_4)).getText().toString()));

		prefsEditor.putBoolean("MOBODISMISS", moboDismissed);
		prefsEditor.putInt("TIMELAPSE", timelapseMultiplier);
		prefsEditor.putString("TOUCHINDICATOR", touchIndicator);
		prefsEditor.putInt("POINTERSPINNERPOS", pointerSpinnerPos);
		prefsEditor.putBoolean("HIDENOTIFICATIONS", isHideNotifChecked());
		prefsEditor.putBoolean("ENABLESHUTTER", isShutterChecked());
		prefsEditor.putBoolean("ENABLEHAPTIC", isHapticChecked());
		prefsEditor.putBoolean("VOTED", voted);
		
		// commit blocks until the values are written; its boolean result is not checked.
		prefsEditor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(logTag, logPrefix + ":" + "onPause called");
		saveSettings();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logWarning("OnDestroy called");
		((Handler) handlerRef.get()).removeCallbacksAndMessages(null);
		helperHandler.removeCallbacksAndMessages(null);
		// quit discards tasks still queued on the helper looper, including a pending
		// OutputDirCheckTask.
		helperThread.quit();
		handlerRef = null;
		helperHandler = null;
		helperThread = null;

		dismissProgress();
		disconnectService();

		// Starts the release walk at the TabHost, the root that setup attached the tab pages
		// under.
		View root = this.findViewById(R.id.tab_host);
		releaseViews(root);
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();
	}

	/**
	 * Detaches background drawables and removes all child views in the view tree.
	 */
	private void releaseViews(View v) {
		// Depth-first walk: children are released before their parent clears its child list,
		// otherwise the loop below would see no children.
		if (v != null) {
			// Clearing the drawable callback stops the background from holding a reference back to
			// its view.
			if (v.getBackground() != null)
				v.getBackground().setCallback(null);
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					releaseViews(((ViewGroup) v).getChildAt(i));
				}
				// AdapterView subclasses such as the gallery GridView throw
				// UnsupportedOperationException from removeAllViews, so that case is swallowed and
				// the walk continues.
				try {
					((ViewGroup) v).removeAllViews();
				} catch (UnsupportedOperationException e) {
					// Some view groups do not support removing views
				}
			}
		}
	}

	/**
	 * Sends code 1 with the reply messenger while a service messenger is known, then unbinds.
	 * Because every field is nulled at the end, a second call sends nothing and skips
	 * unbindService.
	 */
	final void disconnectService() {
		if (serviceMessenger != null) {
			Message msg = Message.obtain(null, 1);
			msg.replyTo = (Messenger) messengerRef.get();
			sendToService(msg);
		}
		// The binding is released even when the connection never arrived or was lost.
		if (serviceConnection != null)
			unbindService(serviceConnection);
		serviceMessenger = null;
		serviceConnection = null;
		messengerRef = null;
		handlerMessenger = null;
	}

	/**
	 * Stores the save directory in the static field and also returns it; a null directory posts
	 * code 118 to the handler.
	 */
	final File loadRecordingDir() {
		recordingDir = RecService.getExternalSaveDir();

		if (recordingDir == null) { // Something bad happened.
			postHandlerMessage(118);
		}
		return recordingDir;
	}

	/**
	 * Builds one tab label page at the given pixel size. The main image is limited to three
	 * quarters of the page along the vertical or horizontal axis, for example size.y 800 gives a
	 * max height of 600.
	 */
	static View createPageView(Screencast screencast, CharSequence text, int imageRes, Point size, boolean vertical) {
		View page = View.inflate(screencast.getApplicationContext(), R.layout.tab_page, null);
		TextView caption = (TextView) page.findViewById(R.id.tab_page_caption);
		ImageView pageImage = (ImageView) page.findViewById(R.id.tab_page_image);
		ImageView sideImage = (ImageView) page.findViewById(R.id.tab_page_side);
		ImageView bottomImage = (ImageView) page.findViewById(R.id.tab_page_bottom);
		page.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
		pageImage.setImageResource(imageRes);
		pageImage.setAdjustViewBounds(true);
		// The vertical flag selects the landscape side image and bounds height; otherwise the
		// portrait side image is used and width is bounded.
		if (vertical) {
			sideImage.setImageResource(R.drawable.tab_side_landscape);
			pageImage.setMaxHeight(size.y * 3 / 4);
		} else {
			sideImage.setImageResource(R.drawable.tab_side_portrait);
			pageImage.setMaxWidth(size.x * 3 / 4);
		}
		caption.setText(text);
		bottomImage.setImageResource(R.drawable.tab_bottom);
		return page;
	}

	/**
	 * Wires the gallery page: the adapter, the item click listener, the data observer, the context
	 * menu and the three action buttons inside the flipper.
	 */
	public void initializeGallery(View galleryTab) {
		Context appContext = getApplicationContext();
		galleryAdapter = new RecordingListAdapter(appContext);

		galleryFlipper = (ViewFlipper) galleryTab.findViewById(R.id.flipper_gallery);
		// The flipper starts on child 1; switching children is left to the listeners and observer
		// attached below.
		galleryFlipper.setDisplayedChild(1);
		galleryGrid = (GridView) galleryTab.findViewById(R.id.gallery_grid);
		galleryGrid.setAdapter(galleryAdapter);
		galleryGrid.setOnItemClickListener(new GalleryItemClickListener(this));
		// The observer is notified each time notifyDataSetChanged is called on the adapter, which
		// happens after every share, view or delete action below.
		galleryAdapter.registerDataSetObserver(new GalleryDataObserver(this));

		// A long press on a grid cell opens the menu built in onCreateContextMenu.
		registerForContextMenu(galleryGrid);

		ImageView viewButton, shareButton, deleteButton;
		viewButton = (ImageView) galleryFlipper.findViewById(R.id.button1_gallery_help);
		shareButton = (ImageView) galleryFlipper.findViewById(R.id.button2_gallery_share);
		deleteButton = (ImageView) galleryFlipper.findViewById(R.id.button3_gallery_delete);

		viewButton.setOnClickListener(new ViewCheckedClickListener(this));

		shareButton.setOnClickListener(new ShareCheckedClickListener(this));
		deleteButton.setOnClickListener(new DeleteCheckedClickListener(this));

		// Scale from 0 to 1 in y only, over 150 ms. The six-argument ScaleAnimation takes absolute
		// pixel pivots, so 0.5 means half a pixel from the cell's top-left corner;
		// onGalleryUpdated replays it with scheduleLayoutAnimation.
		Animation anim = new ScaleAnimation(1f, 1f, 0, 1, 0.5f, 0.5f);
		anim.setDuration(150);
		LayoutAnimationController lac = new LayoutAnimationController(anim);
		galleryGrid.setLayoutAnimation(lac);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The pressed cell must carry a ListItemViewHolder as its tag; its title text becomes the
		// menu header.
		String selectedFile = ((ListItemViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag()).title.getText().toString();
		menu.setHeaderTitle("Actions For '" + selectedFile + "':");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean isHandled = true;
		// The holder's path is a file name relative to recordingDir; every action below joins it
		// onto that directory.
		String filename = ((ListItemViewHolder) info.targetView.getTag()).path;
		switch (item.getItemId()) {
		case R.id.context_action_view:
			viewFile(filename);
			break;
		case R.id.context_action_share:
			// Shares through the image or video path chosen by isImage, then clears the selection
			// so the action bar state matches.
			if (isImage(filename))
				shareImage(filename);
			else
				shareVideo(filename);

			galleryAdapter.clearChecked();
			galleryAdapter.notifyDataSetChanged();
			break;
		case R.id.context_action_delete:
			Bundle args = new Bundle();
			args.putString(Screencast.DIALOG_ARG_FILE_RENAME, filename);
			// Managed dialogs are cached per id, so removeDialog is needed for onCreateDialog to
			// rebuild the dialog with this call's arguments.
			removeDialog(DIALOG_ID_FILE_RENAME);
			showDialog(DIALOG_ID_FILE_RENAME, args);

			galleryAdapter.clearChecked();
			galleryAdapter.notifyDataSetChanged();
			break;
		case R.id.context_action_properties:
			Bundle prop_args = new Bundle();
			ArrayList<String> files = new ArrayList<String>();
			files.add(filename);
			prop_args.putStringArrayList(DIALOG_ARG_PROPERTY_FILENAME, files);
			removeDialog(DIALOG_ID_PROPERTIES);
			// The properties id builds a delete-confirmation listing the file names passed in the
			// bundle.
			showDialog(DIALOG_ID_PROPERTIES, prop_args);
			break;
		default:
			isHandled = super.onContextItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Opens the file in an external viewer by MIME wildcard. Only the video branch catches a
	 * failed startActivity, for example no app handling video, and shows the player-error dialog
	 * instead.
	 */
	private void viewFile(String fileName) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (isImage(fileName)) {
			i.setDataAndType(Uri.fromFile(new File(recordingDir.getAbsolutePath() + "/" + fileName)), "image/*");
			startActivity(i);
		} else {
			i.setDataAndType(Uri.fromFile(new File(recordingDir.getAbsolutePath() + "/" + fileName)), "video/*");
			try {
				startActivity(i);
			} catch (Exception e) {
				logInfo(e.getMessage());
				showDialog(DIALOG_ID_VIDEO_PLAYER_ERROR);
			}
		}
		// The selection is cleared in both branches, even after a failed video start.
		galleryAdapter.clearChecked();
		galleryAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends every checked file name to the delete-confirmation dialog, rebuilding it so the list
	 * reflects the current checks.
	 */
	static void confirmDeleteChecked(Screencast screencast) {
		Bundle args = new Bundle();
		args.putStringArrayList(DIALOG_ARG_PROPERTY_FILENAME, screencast.galleryAdapter.getCheckedFiles());
		screencast.removeDialog(DIALOG_ID_PROPERTIES);
		screencast.showDialog(DIALOG_ID_PROPERTIES, args);
	}

	/**
	 * With several files checked, only the first one in the adapter's list is opened.
	 */
	static void viewFirstChecked(Screencast screencast) {
		ArrayList files = screencast.galleryAdapter.getCheckedFiles();
		if (files.size() > 0) {
			screencast.viewFile((String) files.get(0));
		}
	}

	/**
	 * Opens one chooser per checked file, then clears the selection once after the loop.
	 */
	static void shareChecked(Screencast screencast) {
		ArrayList files = screencast.galleryAdapter.getCheckedFiles();
		if (files.size() > 0) {
			for (String file : (ArrayList<String>) files) {
				if (isImage(file))
					screencast.shareImage(file);
				else
					screencast.shareVideo(file);
			}
			screencast.galleryAdapter.clearChecked();
			screencast.galleryAdapter.notifyDataSetChanged();
		}
	}

	final void shareImage(String file) {
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(recordingDir.getAbsolutePath() + "/" + file)));
		startActivity(Intent.createChooser(sharingIntent, "Share '" + RecordingListAdapter.stripExtension(file) + "' via:"));
	}

	/**
	 * Registers the video in MediaStore and shares the returned content Uri instead of a file
	 * path. The date columns are seconds since the epoch, which is why the milliseconds are
	 * divided by 1000.
	 */
	final void shareVideo(String file) {
		ContentValues values = new ContentValues(10);
		values.put(MediaStore.Video.Media.TITLE, file);
		values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "Screencast Android");
		values.put(MediaStore.Video.Media.DESCRIPTION, "Screencast Android");
		values.put(MediaStore.Video.Media.CATEGORY, "Science & Technology");
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, recordingDir.getAbsolutePath() + "/" + file);
		values.put(MediaStore.Video.Media.SIZE, new File(recordingDir.getAbsolutePath() + "/" + file).length());

		ContentResolver contentResolver = getBaseContext().getContentResolver();
		Uri sourceUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Every call inserts a new row, so sharing the same file twice creates two entries.
		Uri newUri = contentResolver.insert(sourceUri, values);

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.setType("video/mp4");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, newUri);
		startActivity(Intent.createChooser(sharingIntent, "Share '" + RecordingListAdapter.stripExtension(file) + "' via:"));
	}

	/**
	 * Clears pendingThumbPath so createThumbnail waits for a fresh value, sends code 24 to the
	 * service, then runs OutputDirCheckTask on the helper thread 200 ms later.
	 */
	public final void reloadThumbnails() {
		pendingThumbPath = null;
		sendMessage(24);
		helperHandler.postDelayed(new OutputDirCheckTask(this), 200);
	}

	/**
	 * Adds one file's thumbnail to the gallery adapter and asks for a media scan; returns true
	 * only when a bitmap was added. Files already in the adapter are skipped. The wait loop can
	 * block the calling thread for up to 30 seconds.
	 */
	public final boolean createThumbnail(File file) {
		if (!galleryAdapter.contains(file.getName())) {
			Bitmap bmap = null;
			if (!isImage(file.getName()))
				bmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
			else
				bmap = BitmapFactory.decodeFile(file.getAbsolutePath());

			// Downsize the bitmap
			bmap = ThumbnailUtils.extractThumbnail(bmap, 240, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			// No thumbnail yet: wait for the pending path, then fall back to the locked image
			if (bmap == null) {
				// Up to 100 sleeps of 300 ms, 30 seconds in total, waiting for pendingThumbPath to
				// be set by other code.
				int timeout = 0;
				while (pendingThumbPath == null && timeout < 100) {
					try {
						Thread.sleep(300);
						timeout++;
					} catch (InterruptedException e) {
						logInfo(e.getMessage());
						e.printStackTrace();
					}
				}
				// Files whose path does not contain the pending path get the locked placeholder
				// image; a file matching it keeps a null bitmap and is not added. A timeout leaves
				// the path null and also adds nothing.
				if (pendingThumbPath != null) {
					if (!file.getAbsolutePath().contains(pendingThumbPath))
						bmap = BitmapFactory.decodeResource(getResources(), R.drawable.locked_thumb);
				}
			}

			// Only files that got a bitmap are added and passed to the media scanner, so a later
			// call can retry the others.
			if (bmap != null) {
				galleryAdapter.addFile(file.getName(), bmap);
				Exec.scanMediaFile(getApplicationContext(), file.getAbsolutePath());
				return true;
			}
		}
		return false;
	}

	static boolean isImage(String fileName) {
		if (fileName.endsWith("")) {
			return false;
		} else
			return true;
	}

	/**
	 * Decodes a drawable resource at its stored pixel size, pads both dimensions up to a multiple
	 * of 16, and writes the pixels as raw bytes to targetFile. Returns true only when every write,
	 * the flush and the close succeed.
	 */
	final boolean exportResourceBitmap(int resId, String targetFile) {
		int width;
		int height;
		boolean isSuccess = false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Without this, density scaling would change the decoded size and with it the padded
		// dimensions.
		opts.inScaled = false; // disable automatic pixel density scaling.
		Bitmap img = BitmapFactory.decodeResource(getResources(), resId, opts);

		// Pad the dimensions up to a multiple of 16:
		int widthPadding, heightPadding;
		// Example: width 100 gives 100 % 16 = 4, padding 12 and a padded width of 112; width 96
		// gets no padding.
		if (img.getWidth() % 16 != 0)
			widthPadding = 16 - img.getWidth() % 16;
		else
			widthPadding = 0;
		if (img.getHeight() % 16 != 0)
			heightPadding = 16 - img.getHeight() % 16;
		else
			heightPadding = 0;
		width = img.getWidth() + widthPadding;
		height = img.getHeight() + heightPadding;

		// The array is sized for the padded image; getPixels uses the padded width as stride, so
		// each row's extra cells and the extra rows keep the int default 0.
		int[] colors = new int[width * height];
		img.getPixels(colors, 0, width, 0, 0, img.getWidth(), img.getHeight());

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(targetFile);
			out.write(new byte[] {});
			out.write(new byte[] {});
			// Converts the padded pixel array, so the byte count is padded width times padded
			// height times 4.
			byte[] buffer = pixelsToBytes(colors);
			out.write(buffer);

			out.flush();
			out.close();
			isSuccess = true;
		} catch (Exception e) {
			logInfo(e.getMessage());
			e.printStackTrace();
			// A failed write does not leave the file open.
			if (out != null)
				try {
					out.close();
				} catch (IOException ce) {
					logInfo(ce.getMessage());
				}
		}
		return isSuccess;
	}

	/**
	 * Converts packed ARGB ints to bytes in R, G, B, A order, four bytes per pixel. Example:
	 * 0x80FF2040 becomes 0xFF, 0x20, 0x40, 0x80; a 112 by 112 image gives 12544 pixels and 50176
	 * bytes.
	 */
	private static byte[] pixelsToBytes(int[] src) {
		// Shifting left by 2 multiplies by 4, one byte per channel.
		int dstSize = src.length << 2; // one pixel->4bytes

		byte[] dst = new byte[dstSize];
		int a, x, r, g, b;
		int argb;

		for (int i = 0; i < src.length; i++) {
			argb = src[i];
			x = i << 2;
			// The unsigned shift with mask keeps each channel in 0 to 255 whatever the sign of the
			// packed int.
			a = (argb >>> 24) & 0xFF;

			r = (argb >>> 16) & 0xFF;
			g = (argb >>> 8) & 0xFF;
			b = (argb >>> 0) & 0xFF;

			dst[x++] = (byte) r;
			dst[x++] = (byte) g;
			dst[x++] = (byte) b;
			dst[x++] = (byte) a;
		}
		return dst;
	}

	/**
	 * Hides the rating section once RATED is true and attaches the rating listener in either case.
	 */
	public void initializeRatingBar(View settingsTab) {
		if (prefs.getBoolean("RATED", false))
			((RelativeLayout) settingsTab.findViewById(R.id.rate_us)).setVisibility(View.GONE);

		final RatingBar bar = ((RatingBar) settingsTab.findViewById(R.id.ratingBar));
		bar.setOnRatingBarChangeListener(new RatingChangeListener(this, settingsTab));
	}

	/**
	 * Restores the four stat texts from benchStats and the latest score. With benchStats empty or
	 * missing a marker, each field falls back to an empty string.
	 */
	public void initializeBenchTab(View benchTab) {
		ProgressBar bar = (ProgressBar) benchTab.findViewById(R.id.progress_bench);
		bar.setMax(100);
		bar.setProgress(0);
		TextView stats = (TextView) benchTab.findViewById(R.id.text_stat_1);
		int beginIndex = 0;
		// Example: for "A_1_B_2_C_3_D" the first marker sits at index 1, so the first stat is "A";
		// an index of 0 or -1 leaves it empty.
		int endIndex = benchStats.indexOf("_1_");
		if (endIndex > 0)
			stats.setText(benchStats.substring(beginIndex, endIndex));
		else
			stats.setText("");

		stats = (TextView) benchTab.findViewById(R.id.text_stat_3);
		// A missing marker gives indexOf -1 plus 3, which is 2, so the endIndex > beginIndex check
		// is what rejects that case.
		beginIndex = benchStats.indexOf("_2_") + "_2_".length();
		endIndex = benchStats.indexOf("_3_");
		if (beginIndex > 0 && endIndex > beginIndex)
			stats.setText(benchStats.substring(beginIndex, endIndex));
		else
			stats.setText("");

		stats = (TextView) benchTab.findViewById(R.id.text_stat_2);
		// Example: for "A_1_B_2_C_3_D", beginIndex is 1 + 3 = 4 and endIndex is 5, giving "B".
		beginIndex = benchStats.indexOf("_1_") + "_1_".length();
		endIndex = benchStats.indexOf("_2_");
		if (beginIndex > 0 && endIndex > beginIndex)
			stats.setText(benchStats.substring(beginIndex, endIndex));
		else
			stats.setText("");

		stats = (TextView) benchTab.findViewById(R.id.text_stat_4);
		// The fourth stat runs from just after "_3_" to the end; on an empty string beginIndex 2
		// is not below length 0, so the text is cleared.
		beginIndex = benchStats.indexOf("_3_") + "_3_".length();
		endIndex = benchStats.length();
		if (beginIndex > 0 && beginIndex < endIndex)
			stats.setText(benchStats.substring(beginIndex));
		else
			stats.setText("");

		// showScore also commits LATEST_SCORE and may raise BEST_SCORE, so this restore writes
		// preferences too.
		int latestScore = prefs.getInt("LATEST_SCORE", 0);
		showScore(latestScore);
	}

	/**
	 * Both prefix boxes share one NameInputFilter instance and get a text watcher that updates the
	 * matching prefix field. They start non-focusable, with a click listener attached.
	 */
	public void initializeFilenameEditbox(View settingsTab) {
		EditText videoPrefixBox, screenshotPrefixBox;

		videoPrefixBox = (EditText) settingsTab.findViewById(R.id.settings_video_filename_editbox);
		videoPrefixBox.setText(videoPrefix);
		videoPrefixBox.addTextChangedListener(new VideoPrefixWatcher(this));
		NameInputFilter nameFilter = new NameInputFilter(this);
		InputFilter[] filters = new InputFilter[] { nameFilter };
		videoPrefixBox.setFilters(filters);
		videoPrefixBox.setFocusable(false);
		videoPrefixBox.setOnClickListener(new FocusClickListener());

		screenshotPrefixBox = (EditText) settingsTab.findViewById(R.id.settings_screenshot_filename_editbox);
		screenshotPrefixBox.setText(shotPrefix);
		screenshotPrefixBox.addTextChangedListener(new ShotPrefixWatcher(this));
		filters = new InputFilter[] { nameFilter };
		screenshotPrefixBox.setFilters(filters);
		screenshotPrefixBox.setFocusable(false);
		screenshotPrefixBox.setOnClickListener(new FocusClickListener2());
	}

	/**
	 * Reads the live checkbox state; a missing view gives a NullPointerException, which is caught
	 * and turned into false.
	 */
	private boolean isInvertChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) tabViews.get(3).findViewById(R.id.invert_checkbox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	private boolean isAudioChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) tabViews.get(3).findViewById(R.id.enable_audio_checkbox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	private boolean isVideoDateChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) tabViews.get(3).findViewById(R.id.video_appenddate_checkbox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}

	private boolean isShotDateChecked() {
		boolean checked = false;
		try {
			checked = ((CheckBox) tabViews.get(3).findViewById(R.id.screenshot_appenddate_checkbox)).isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	/**
	 * The same pattern through the stored field: a null field means false is saved.
	 */
	private boolean isHideNotifChecked() {
		boolean checked = false;
		try {
			checked = hideNotifCheck.isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	private boolean isShutterChecked() {
		boolean checked = false;
		try {
			checked = shutterEnabledCheck.isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	private boolean isHapticChecked() {
		boolean checked = false;
		try {
			checked = hapticCheck.isChecked();
		} catch (NullPointerException e) {
		}
		return checked;
	}
	
	/**
	 * Gathers the app's log file, a filtered logcat dump and device Build fields, then shows a
	 * dialog with a text box. The positive button hands the typed text and all three strings to
	 * TroubleTicketClickListener. Both reads run on the calling thread before the dialog appears.
	 */
	public final void showReportDialog() {
			final String scLog = readLogFile();
			final String logCat = readLogcat();
			String userInfo = "";
			userInfo += "Board:\t" + Build.BOARD;
			userInfo += "\nBootloader:\t" + Build.BOOTLOADER;
			userInfo += "\nBrand:\t" + Build.BRAND;
			userInfo += "\nDevice:\t" + Build.DEVICE;
			userInfo += "\nDisplay:\t" + Build.DISPLAY;
			userInfo += "\nFingerprint:\t" + Build.FINGERPRINT;
			userInfo += "\nHardware:\t" + Build.HARDWARE;
			userInfo += "\nHost:\t" + Build.HOST;
			userInfo += "" + Build.ID;
			userInfo += "\nManufacturer:\t" + Build.MANUFACTURER;
			userInfo += "\nModel:\t" + Build.MODEL;
			userInfo += "\nProduct:\t" + Build.PRODUCT;
			userInfo += "\nRadio:\t" + Build.RADIO;
			userInfo += "\nTags:\t" + Build.TAGS;
			userInfo += "\nType:\t" + Build.TYPE;
			userInfo += "\nUnkown:\t" + "unknown";
			userInfo += "\nUser:\t" + Build.USER;
			userInfo += "\n";

			AlertDialog.Builder builder = new AlertDialog.Builder(Screencast.this);
			builder.setTitle(R.string.dialog_report_issue_title);
			builder.setIcon(R.drawable.ic_menu_mark);
			final EditText input = new EditText(this);
			builder.setView(input);

			builder.setPositiveButton(R.string.dialog_report_issue_button_positive, new TroubleTicketClickListener(this, input, scLog, logCat, userInfo));
			builder.create().show();
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.menu_main_report:
			showReportDialog();
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Reads the log file in chunks of up to 8096 chars between begin and end markers. A missing or
	 * unreadable file is logged and the markers are still returned.
	 */
	private String readLogFile() {
		String t = "\n----Begin ScLog-----\n";
		try {
			FileReader fr = new FileReader("/sdcard/Screencast.log");
			char[] mText = new char[8096];
			int sz = fr.read(mText);
			// read returns -1 at end of file, which ends the loop.
			while (sz > 0) {
				t += String.valueOf(mText, 0, sz);
				sz = fr.read(mText);
			}
			fr.close();
		} catch (Exception e) {
			logInfo(e.getMessage());
		}
		t += "\n------End ScLog------\n";
		return t;
	}

	/**
	 * Runs logcat as a child process and collects its output line by line until the stream closes.
	 * Failures are logged and an empty body with the end marker is returned.
	 */
	private String readLogcat() {
		String[] command = new String[] { "logcat", "", "", "time", "AndroidRuntime:E", "DEBUG:V", "Screencast:V", logTag + "", "" };

		BufferedReader bufferedReader = null;
		String logcat = "";
		try {
			Process process = Runtime.getRuntime().exec(command);
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
				log.append(System.getProperty("line.separator"));
			}
			// Above 512000 chars only the last 8192 are kept. Example: a 600000-char log keeps
			// chars 591808 to 599999 and gets a trimmed marker.
			if (log.length() > 512000) { // Keep only the tail of a large log
				logcat = log.substring(log.length()- 8192).toString();
				logcat += "\n--------Trimmed--------\n";
			} else
				logcat = log.toString();
		} catch (IOException e) {
			e.printStackTrace();
			logInfo(e.getMessage());
			if (e.getCause() != null)
				logInfo(e.getCause().getMessage());
		} finally {
			if (bufferedReader != null)
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
					logInfo(e.getMessage());
				}
		}
		return logcat + "\n---------END LOGCAT--------\n";
	}

	public final void quit() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key instead of passing it to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Service requests
	public final void startBenchmark() {
		// Codes 14 and 16 start and stop a benchmark; both go through sendToService, so they are
		// dropped with code 100 posted locally when no service is bound.
		sendToService(Message.obtain(null, 14));
	}

	public final void stopBenchmark() {
		sendToService(Message.obtain(null, 16));
	}

	/**
	 * Stores score as the latest result and raises BEST_SCORE when it is higher, then updates both
	 * labels. Example: best 40 and score 55 store 55 as both latest and best; score 30 leaves best
	 * at 40.
	 */
	public final void showScore(int score) {
		int bestScore = prefs.getInt("BEST_SCORE", 0);
		if (bestScore < score) {
			prefsEditor.putInt("BEST_SCORE", score);
			bestScore = score;
		}
		prefsEditor.putInt("LATEST_SCORE", score);
		prefsEditor.commit();
		((TextView) tabViews.get(2).findViewById(R.id.text_score_latest)).setText("Encoding Score: " + Integer.toString(score));
		((TextView) tabViews.get(2).findViewById(R.id.text_score_best)).setText("Best Score: " + Integer.toString(bestScore) + " ");
	}

	public final void startRecording() {
		// Recording starts only when RecService reports storage state 3; any other state posts
		// code 118, the same code loadRecordingDir posts for a missing directory.
		if (RecService.getStorageState() != 3) {
			postHandlerMessage(118);
		} else {
			// Settings are committed before code 4 is sent, so stored preferences match the UI
			// when recording is requested.
			this.saveSettings();
			sendMessage(4);
		}
	}
	
	public final void stopRecording() {
		sendMessage(5);
	}

	/**
	 * Keys for showDialog and onCreateDialog; each value must be unique, or two branches would
	 * share one cached dialog.
	 */
	private static final int DIALOG_ID_FILE_RENAME = 1;
	private static final int DIALOG_ID_ROOT_ERROR = 3;
	private static final int DIALOG_ID_STORAGE_ERROR = 5;
	private static final int DIALOG_ID_INTERNAL_SETTINGS_ERROR = 4;
	private static final int DIALOG_ID_CORRUPT_SETTINGS = 6;
	private static final int DIALOG_ID_MOBO_NOTIF = 26;
	private static final int DIALOG_ID_VIDEO_PLAYER_ERROR = 27;
	private static final int DIALOG_ID_TIMELAPSE_MULTIPLIER = 28;
	private static final int DIALOG_ID_HELP3 = 29;
	private static final int DIALOG_ID_TRIAL = 7;
	private static final int DIALOG_ID_HELP4 = 8;
	private static final int DIALOG_ID_HELP5 = 18;
	private static final int DIALOG_ID_HELP6 = 19;
	private static final int DIALOG_ID_HELP7 = 10;
	private static final int DIALOG_ID_HELP8 = 11;
	private static final int DIALOG_ID_HELP9 = 12;
	private static final int DIALOG_ID_HELP10 = 13;
	private static final int DIALOG_ID_HELP11 = 14;
	private static final int DIALOG_ID_HELP12 = 20;
	private static final int DIALOG_ID_QUALITY_NORMAL = 21;
	private static final int DIALOG_ID_TEGRA2_NOT_SUPPORTED = 22;
	private static final int DIALOG_ID_SCREENSHOT_TUTORIAL = 23;
	private static final int DIALOG_ID_DEMO_FOUND = 24;
	private static final int DIALOG_ID_NEW_VERSION = 17;

	/**
	 * Bundle keys read back in onCreateDialog for the file-rename and delete-confirmation dialogs.
	 */
	private static final String DIALOG_ARG_FILE_RENAME = "FILE";
	private static final String DIALOG_ARG_PROPERTY_FILENAME = "FILES_LIST";
	private static final int DIALOG_ID_PROPERTIES = 2;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Screencast.this);

		if (id == DIALOG_ID_PROPERTIES) {
			// Only this branch and the file-rename branch read args, so those two ids must be
			// shown with a bundle.
			ArrayList<String> filesList = args.getStringArrayList(DIALOG_ARG_PROPERTY_FILENAME);
			builder.setTitle("Permanently Delete " + Integer.toString(filesList.size()) + " Video(s)?");
			String msg = "";
			for (String filename : filesList) {
				msg += "\n" + filename;
			}
			builder.setMessage(msg);
			builder.setCancelable(true);
			// The file list is handed to the listener at build time, which is why callers remove
			// the dialog before each show.
			builder.setPositiveButton("Yes", new DeleteFilesClickListener(this, filesList));
			builder.setNegativeButton("", new ReloadListOnClickListener(this));
		} else if (id == DIALOG_ID_FILE_RENAME) {
			final File file = new File(recordingDir.getAbsolutePath() + "/" + args.getString(DIALOG_ARG_FILE_RENAME));
			// The file name must contain a dot; for "clip.mp4" the extension is ".mp4" and is
			// passed to the rename listener so it can reattach the extension.
			String extension = file.getName().substring(file.getName().lastIndexOf('.'));

			View inputView = View.inflate(getBaseContext(), R.layout.edit_text_box, null);
			final EditText inputET = (EditText) inputView.findViewById(R.id.value);
			builder.setTitle("Rename '" + RecordingListAdapter.stripExtension(args.getString(DIALOG_ARG_FILE_RENAME)) + "':");
			builder.setView(inputView);
			builder.setCancelable(true);
			builder.setPositiveButton("", new RenameFileListener(this, inputET, extension, file));
			builder.setNegativeButton("Cancel", new ReloadListDialogListener(this));
		} else if (id == DIALOG_ID_ROOT_ERROR) {
			builder.setTitle("Root Access Not Available");
			builder.setMessage("This application requires a rooted device to run.\nIf your device is rooted please hit 'menu' and select 'Report a problem'.");
			builder.setPositiveButton("What is 'Root'", new OpenRootingArticleListener(this));
			builder.setNegativeButton("Cancel", new NoOpDialogListener1());
		} else if (id == DIALOG_ID_STORAGE_ERROR) {
			builder.setTitle("Cannot Detect SDCard:");
			builder.setMessage("Please make sure your external storage is ready before starting this operation.");
			builder.setNeutralButton("", new NoOpDialogListener2());
		} else if (id == DIALOG_ID_INTERNAL_SETTINGS_ERROR) {
			builder.setTitle("Fatal Error!");
			builder.setMessage("Something is prevernting Screencast from running. Please hit the \"Report Issue\" button below to let the developers know about this.");
			builder.setCancelable(true);
			builder.setPositiveButton("Report Issue", new InternalErrorReportListener(this));
			builder.setNegativeButton("Cancel", new NoOpDialogListener3());
		} else if (id == DIALOG_ID_CORRUPT_SETTINGS) {
			builder.setTitle("Corrupt Settings!!");
			builder.setMessage("Please make sure the app is installed on the INTERNAL STORAGE. Hit the \"Report Issue\" button below to let the developers know about this.");
			builder.setCancelable(true);
			builder.setPositiveButton("Report Issue", new CorruptSettingsReportListener(this));
			builder.setNegativeButton("Cancel", new NoOpDialogListener4());
		} else if (id == DIALOG_ID_TRIAL) {
			builder.setCancelable(false);
			builder.setTitle("Limited Demo Version");
			builder.setMessage("Please consider buying the full version to:\n\n + Remove the time limit on the demo recordings\n\n + Start/Stop recording from a widget\n\n + Auto-hide app when recording starts\n\n + Support new features and timely updates");
			builder.setPositiveButton("Buy Now", new BuyNowListener(this));
			builder.setNegativeButton("No Thanks", new NoOpDialogListener5());
		} else if (id == DIALOG_ID_NEW_VERSION) {
			builder.setTitle("What's new:");
			String msg = "v3.2a:\n---------\n\n+ Security Patch (Thanks Sam Doe)\n\n+ Option To Disable Shutter Sound\n\n+ Option To Vibrate On Screenshots\n\n"
						+ "+ Fixed Touch Pointer On HTC Phones\n\n+ Fixed Touch Pointer on Bionic\n\n + Fixed Elusive License Bug"
						+ "\n\nv3.0:\n---------\n\n+ Touch Capture: \n"
						+ "Screencast now can capture your touch input and overlay a customizable pointer/icon.\n"
						+ "Go to Settings to add a touch pointer to your videos\n\n"
						+ "+ Option To Hide Recording Notification\n\n+ Nook Tablet Compatibility\n\n+ A Bundle Of Bug Fixes And Tweaks"
						+ "\n\nv2.9a:\n---------\n\n+ Time lapse recording\n\n+ More than twice faster video processing\n\n+ Video playback crash fix on ICS"
						+ "\n\n+ License bug fix"
						+ "\n\nv2.8e:\n---------\n\n+ Pictures and Vidoes are properly populated in the device's native gallery.\n\n+ License bug fix"
						+ "\n\n+ Root permission bug fix" + "\n\nv2.8d:\n---------\n\n+ ICS compatibility updates\n\n+ Misc stability fixes\n\n+ Start/Stop Recording from search button"
						+ "\n\nv2.8:\n---------\n\n+ Added Install To SD support\n\n"
						+ "+ Fixed Audio Crashes And Lag\n\n"
						+ "+ Fixed Crash When Unmounting SD\n\n"
						+ "+ Fixed Missing Videos From Gallery Bug\n\n"
						+ "+ Added Ice Cream Sandwich Compatibility\n\n" + "";
			builder.setMessage(msg);
			builder.setCancelable(true);
			builder.setPositiveButton("Cancel", new NoOpDialogListener6());
			// The negative button starts the help tour; the HELP4 to HELP11 pages are titled 1/8
			// to 8/8, and each page's neutral button gets its own listener.
			builder.setNegativeButton("Start Tour >>>", new OpenDialog8Listener(this));
		} else if (id == DIALOG_ID_HELP4) {
			builder.setIcon(R.drawable.settings);
			builder.setTitle("Video Recording Tab:\n(1/8)");
			builder.setMessage("This is the main tab. To start recording, press the big grey button. The button will turn red when the recording begins."
					+ "\n\nIf there is a issue, hit 'Menu' and select 'Report a problem' to get help quickly.");
			builder.setCancelable(true);
			builder.setNeutralButton("Next >>>", new OpenDialog18Listener(this));
		} else if (id == DIALOG_ID_HELP5) {
			builder.setIcon(R.drawable.recording);
			builder.setTitle("Video Recording Tab:\n(2/8)");
			builder.setMessage("While recording, an icon will appear in the notification bar indicating this status. Clicking the notification icon will stop and end your screencast video.\n\nIn the full version, you can use a home-screen widget to start, stop and monitor your recording.");
			builder.setCancelable(true);
			builder.setNeutralButton("Screenshot Tab >>>", new OpenDialog19Listener(this));
		} else if (id == DIALOG_ID_HELP6) {
			builder.setIcon(R.drawable.camera);
			builder.setTitle("Screenshots:\n(3/8)");
			builder.setMessage("To take a screenshot, hold down the 'Search' button on your phone whenever you need to save your screen into an image."
					+ "\n\nJust like your videos, your screenshots will all appear in the app's gallery.");
			builder.setCancelable(true);
			builder.setNeutralButton("Gallery Tab >>>", new OpenDialog10Listener(this));
		} else if (id == DIALOG_ID_HELP7) {
			builder.setIcon(R.drawable.video_list_icon);
			builder.setTitle("Gallery Tab:\n(4/8)");
			builder.setMessage("This is where you interact with your recordings. You can:"
					+ "\n\n'Touch and hold': Get the 'Actions Menu' for a video."
					+ "\n\n'Quick Tap': Select one or more recording and pull up the 'Action Bar'."
					+ "\n\nUse this tab to share and upload directly to YouTube, Facebook, Dropbox...etc");
			builder.setCancelable(true);
			builder.setNeutralButton("Benchmark Tab >>>", new OpenDialog11Listener(this));
		} else if (id == DIALOG_ID_HELP8) {
			builder.setIcon(R.drawable.bench);
			builder.setTitle("Benchmarking Tab:\n(5/8)");
			builder.setMessage("Benchmarking will stress the device's memory bus while encoding at the highest frame rate possible."
					+ "\nIt will measure memory access latency and encoding power to assign a score to the device."
					+ "\nThis is not a simulation, the main recording/encoding engine is used to perform the benchmark.");
			builder.setCancelable(true);
			builder.setNeutralButton("Settigns Tab >>>", new OpenDialog12Listener(this));
		} else if (id == DIALOG_ID_HELP9) {
			builder.setIcon(R.drawable.options_white);
			builder.setTitle("Settings Tab:\n(6/8)");
			builder.setMessage("Settings Options:\n___________________\n"
					+ "\nVideo Resolution can be set to 'Normal'(default) or 'High'."
					+ "\n\n'Normal': Best for recording games and other graphically intensive applications."
							+ "This profile allows the highest frames per seconds encoding for a smoother video."
					+ "\n\n'High': Best for presentations and UI demos where quality of display is important."
							+ " This profile preserves a very sharp image and larger video dimensions."
					+ "\nDepending on the device's processing power, the recording may not be as smooth as the 'Normal' profile.");
			builder.setCancelable(true);
			builder.setNeutralButton("Next >>>", new OpenDialog13Listener(this));
		} else if (id == DIALOG_ID_HELP10) {
			builder.setIcon(R.drawable.options_white);
			builder.setTitle("Settings Tab:\n(7/8)");
			builder.setMessage("'FPS': Changing the FPS (Frames Per Second) affects how 'smooth' the recording will be."
					+ "\nSet the 'Video Resolution' to 'Normal' for better FPS and smoother video."
					+ "\n\n'Orientation': Record in portrait or landscape mode by changing the 'Orientation' setting."
							+ "\nIf set to 'Auto'(default), the video will have the same orientation as the app when the recording starts.");
			builder.setCancelable(true);
			builder.setNeutralButton("Next >>>", new OpenDialog14Listener(this));
		} else if (id == DIALOG_ID_HELP11) {
			builder.setIcon(R.drawable.options_white);
			builder.setTitle("Settings Tab:\n(8/8)");
			builder.setMessage("AUDIO: Screencast allows you to add audio (your own voice or phone's) while recording."
					+ "\nThis feature is disabled by default. If you choose to enable it, your phone may slow down as it will need twice the encoding power (video + audio).");
			builder.setCancelable(true);
			builder.setNeutralButton("Happy Recording!!", new NoOpDialogListener7());
		} else if (id == DIALOG_ID_HELP12) {
			builder.setTitle("Limited Demo Version:");
			builder.setMessage("This feature is only available in the full version.");
			builder.setCancelable(true);
			builder.setPositiveButton("", new NoOpDialogListener13());
		} else if (id == DIALOG_ID_QUALITY_NORMAL) {
			builder.setTitle("CAUTION:");
			builder.setMessage("Please make sure your device can handle this high setting by runnning a benchmark."
					+ "\n\nThe benchmark's 'frames/sec' result is the max your device can handle, and going over will only overstress the device.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new NoOpDialogListener8());
		} else if (id == DIALOG_ID_TEGRA2_NOT_SUPPORTED) {
			builder.setTitle("Tegra 2 device detected:");
			builder.setMessage("Tegra 2 devices cannot run Screencat at this time for their lack of NEON support."
					+ "\n\nIf this device does not use the Tegra 2 processor, then please hit 'menu' then select 'Report a problem' to let us know about it."
					+ "\nWe appologize for the inconvenience.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new NoOpDialogListener14());
		} else if (id == DIALOG_ID_SCREENSHOT_TUTORIAL) {
			builder.setTitle("How to take Screenshots:");
			builder.setIcon(R.drawable.camera_small);
			builder.setMessage("Screencast supports two ways to take a screenshot of your device."
					+ "\n\n+ If your device has a 'search' button, hold it down until you get a menu, then select the screenshot option."
					+ "\n\n+ The second method works by moving your device. To use, enable 'Flip device to snap screen' in the options menu."
					+ "\nTo take a screenshot, quickly face your device's screen down then back to normal viewing position.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new NoOpDialogListener11());
		} else if (id == DIALOG_ID_HELP3) {
			builder.setTitle("Timelapse Mode:");
			builder.setIcon(R.drawable.camera_small);
			builder.setMessage("*** Leave at 1x for normal recording ***\n\nTimelapse allows you to record lengthy illustrations into a time-compressed video.\n"
					+ "\nScenario where this mode would be desirable:\n"
					+ "\n+ Record yourself speed paiting/drawing on your phone or tablet.\n"
					+ "\n+ Can beat a game in 40mins? Record it all into a 10min video.\n"
					+ "\n+ Record up to 15hours of activity into a 1 hour video.\n"
					+ "\nClick the button below to see an artist speed painting.\n"
					+ "The video was created using Screencast.\n\n");
			builder.setCancelable(true);
			builder.setPositiveButton("Done", new NoOpDialogListener10());
			builder.setNegativeButton("View Example", new OpenYoutubeListener(this));
		} else if (id == DIALOG_ID_DEMO_FOUND) {
			builder.setTitle("Demo Version Found:");
			builder.setIcon(R.drawable.camera_small);
			builder.setMessage("It seems that the Demo version of Screencast is still isntalled."
					+ " Please uninstall the demo first before running the full version of Screencast"
					+ " as they will conflict with each other.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new NoOpDialogListener12());
		} else if (id == DIALOG_ID_MOBO_NOTIF) {
			builder.setTitle("MoboPlayer Not Found!!");
			builder.setMessage("MoboPlayer is recommended to play videos recorded by Screencast.\nThis is because some stock players cannot play video files with non-standard dimensions.\nVideos recorded by Screencast will inherit the dimensions of the device's screen.\n\nClick 'Get MoboPlayer' to download for free.");
			builder.setCancelable(true);
			builder.setPositiveButton("Get MoboPlayer", new OpenMoboPlayerListener(this));
			builder.setNegativeButton("Never Show Again", new DismissMoboNoticeListener(this));
		} else if (id == DIALOG_ID_VIDEO_PLAYER_ERROR) {
			builder.setTitle("Video Player Problem!!");
			builder.setMessage("There was a problem playing the video on this device. Please hit 'menu' then 'Report a problem' to let the developers know about it.");
			builder.setCancelable(true);
			builder.setNeutralButton("", new NoOpDialogListener9());
		} else if (id == DIALOG_ID_TIMELAPSE_MULTIPLIER) {
			builder.setTitle("Timelapse Multiplier:");
			// Builds the timelapse picker from a layout holding a header label and a seek bar.
			RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(getApplicationContext(), R.layout.seekbar_speed, null);
			TextView headerText = (TextView) layout.findViewById(R.id.text_seekbar_header);
			SeekBar speedBar = (SeekBar) layout.findViewById(R.id.seekBar_speed);
			headerText.setText(String.valueOf(timelapseMultiplier) + "");
			speedBar.setMax(15);
			// The seek bar runs 0 to 15, so larger multipliers are shown at 15; for example 20
			// opens at 15.
			int progressSpeed = timelapseMultiplier > 15 ? 15 : timelapseMultiplier;
			speedBar.setProgress(progressSpeed);
			// The seek bar listener only updates the header text; saving happens through the Done
			// button's listener.
			speedBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(speedBar, headerText));

			builder.setView(layout);
			builder.setCancelable(true);
			builder.setNeutralButton("Done", new SeekBarSaveListener(this, speedBar));
		}

		return builder.create();
	}

	//Logging
	public final void logWarning(String msg) {
		Log.w(logTag, logPrefix + ":" + msg);
	}

	public final void logInfo(String msg) {
		Log.i(logTag, logPrefix + ":" + msg);
	}

	// Use to send any messages to service
	private void sendToService(Message m) {
		if (serviceMessenger == null) {
			logWarning("Abort sending, service disconnected");
			postHandlerMessage(100);
		} else
			try {
				serviceMessenger.send(m);
			} catch (RemoteException e) {
				logInfo(e.getMessage());
				e.printStackTrace();
			}
	}

	/**
	 * Static wrappers let code holding the activity trigger its private send and post paths.
	 */
	static void sendServiceMessage(Screencast screencast, int value) {
		screencast.sendMessage(value);
	}

	private void sendMessage(int value) {
		// Message.obtain reuses pooled messages; the target is null because the message is only
		// delivered through the service messenger.
		Message m = Message.obtain(null, value);
		sendToService(m);
	}

	static void postMessage(Screencast screencast, int value) {
		screencast.postHandlerMessage(value);
	}

	private void postHandlerMessage(int value) {
		// handlerRef or its referent being null after teardown raises a NullPointerException here,
		// which is caught and logged.
		try {
			((Handler) handlerRef.get()).sendEmptyMessage(value);
		} catch (NullPointerException e) {
			logInfo("Weak Reference to handler already removed");
		}
	}

	/**
	 * Copies benchmark progress from a bundle into the four stat labels and the progress bar.
	 * Missing string keys give null, which TextView shows as empty text, and a missing PROGRESS
	 * gives 0.
	 */
	static void updateBenchStats(Screencast screencast, Bundle stats) {
		String recordingLength = stats.getString("RECLEN");
		String secondStat = stats.getString("");
		String frames = stats.getString("FRAMES");
		String fpsText = stats.getString("FPS");
		int progress = stats.getInt("PROGRESS");
		screencast.benchStat1.setText(recordingLength);
		screencast.benchStat2.setText(secondStat);
		screencast.benchStat3.setText(frames);
		screencast.benchStat4.setText(fpsText);
		screencast.benchmarkProgress.setProgress(progress);
	}

	final void dismissProgress() {
		// Dismisses only a showing dialog, then drops the reference in every case.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Reuses an existing dialog if there is one, so repeated calls do not stack dialogs.
	 */
	static void showGalleryProgress(Screencast screencast) {
		if (screencast.progressDialog == null) {
			screencast.progressDialog = new ProgressDialog(screencast);
		}
		screencast.progressDialog.setIndeterminate(true);
		screencast.progressDialog.setMessage("Updating Gallery..");
		screencast.progressDialog.show();
	}

	/**
	 * Refreshes the grid and replays its layout animation. Unless moboDismissed is set, a failed
	 * package lookup shows the notice dialog.
	 */
	static void onGalleryUpdated(Screencast screencast) {
		screencast.galleryAdapter.notifyDataSetChanged();
		screencast.galleryGrid.scheduleLayoutAnimation();
		if (!screencast.moboDismissed) {
			try {
				screencast.getPackageManager().getApplicationInfo("", 0);
			} catch (PackageManager.NameNotFoundException e) {
				screencast.logInfo(e.getMessage());
				screencast.showDialog(DIALOG_ID_MOBO_NOTIF);
			}
		}
	}

	static void registerClient(Screencast screencast) {
		// Code 0 carries the reply messenger, like code 1 in disconnectService; it is aborted with
		// code 100 if no service messenger is set yet.
		Message msg = Message.obtain(null, 0);
		msg.replyTo = (Messenger) screencast.messengerRef.get();
		screencast.sendToService(msg);
	}

	static void sendStartupChecks(Screencast screencast) {
		// Sends codes 8, 19 and 22 in that order, each one separately through sendToService.
		screencast.sendMessage(8);
		screencast.sendMessage(19);
		screencast.sendMessage(22);
	}

	static void sendCheckRequest(Screencast screencast) {
		screencast.sendMessage(6);
	}

	static void showRootError(Screencast screencast) {
		// Puts the controls into the waiting state before showing the root error, so recording
		// cannot be started from behind the dialog.
		screencast.setWaitingUi();
		screencast.statusDetail.setText("Could Not Get Root Permission!");
		screencast.showDialog(DIALOG_ID_ROOT_ERROR);
	}

	static void showMarketError(Screencast screencast) {
		screencast.setWaitingUi();
		screencast.statusDetail.setText("Could Not Connect To Market!");
		// Dialog id 30 has no branch in onCreateDialog, so it yields a dialog built with nothing
		// set.
		screencast.showDialog(30);
	}

	/**
	 * Ready state: the record image starts recording when clicked, benchmark controls are enabled
	 * and reset, and the checkboxes disabled by setWaitingUi are re-enabled.
	 */
	static void setReadyUi(Screencast screencast) {
		screencast.recordImage.setImageResource(R.drawable.button_record_ready);
		screencast.recordImage.setOnClickListener(screencast.recordClick);
		screencast.statusDetail.setText("Press To Start Recording");
		screencast.statusLabel.setText(R.string.record_button_ready);
		screencast.statusLabel.setTextColor(screencast.getResources().getColor(R.color.button_ready_text_color));
		screencast.statusLabel.setTypeface(Typeface.DEFAULT_BOLD);
		screencast.enableBenchmarkButton();
		screencast.resetBenchmarkButton();
		screencast.shutterCheck.setEnabled(true);
		screencast.pointerCheck.setEnabled(true);
	}

	/**
	 * Recording state: the record image now stops recording and the benchmark button is disabled;
	 * the two checkboxes keep their current enabled state.
	 */
	final void setRecordingUi() {
		recordImage.setImageResource(R.drawable.button_record_idle);
		recordImage.setOnClickListener(stopClick);
		statusDetail.setText("");
		statusLabel.setText(R.string.record_button_idle);
		statusLabel.setTextColor(getResources().getColor(R.color.button_idle_text_color));
		statusLabel.setTypeface(Typeface.DEFAULT_BOLD);

		disableBenchmarkButton();
	}

	/**
	 * Switches to the recording layout and then shows the non-cancelable trial dialog.
	 */
	static void showTrialLimit(Screencast screencast) {
		screencast.setRecordingUi();
		screencast.showDialog(DIALOG_ID_TRIAL);
	}

	final void enableBenchmarkButton() {
		benchmarkButton.setOnClickListener(benchmarkStartClick);
		benchmarkButton.setEnabled(true);
	}

	final void disableBenchmarkButton() {
		benchmarkButton.setOnClickListener(null);
		benchmarkButton.setEnabled(false);
	}

	/**
	 * Does not enable the button; setReadyUi calls enableBenchmarkButton first so the reset button
	 * is usable.
	 */
	final void resetBenchmarkButton() {
		benchmarkButton.setText("Start Benchmark");
		benchmarkButton.setOnClickListener(benchmarkStartClick);
		benchmarkProgress.setProgress(0);
	}

	/**
	 * Benchmark state: the same button now stops the benchmark, and the record image is inert
	 * until another state helper replaces its listener.
	 */
	static void setBenchmarkRunningUi(Screencast screencast) {
		screencast.benchmarkButton.setText("Stop Benchmark");
		screencast.benchmarkButton.setOnClickListener(screencast.benchmarkStopClick);
		screencast.benchmarkButton.setEnabled(true);
		screencast.recordImage.setImageResource(R.drawable.button_record_waiting);
		screencast.recordImage.setOnClickListener(null);
		screencast.statusDetail.setText("Benchmark In Progress");
	}

	/**
	 * Waiting state: record, benchmark and both checkboxes are inert until setReadyUi or
	 * setRecordingUi installs listeners again.
	 */
	final void setWaitingUi() {
		recordImage.setImageResource(R.drawable.button_record_waiting);
		recordImage.setOnClickListener(null);
		statusDetail.setText("Waiting For Service..");
		benchmarkButton.setEnabled(false);
		benchmarkButton.setOnClickListener(null);
		statusLabel.setText("");
		statusLabel.setTextColor(getResources().getColor(R.color.button_waiting_text_color));
		statusLabel.setTypeface(Typeface.DEFAULT);
		shutterCheck.setEnabled(false);
		pointerCheck.setEnabled(false);
	}

	/**
	 * Same as the waiting state, with only the detail text changed to show processing.
	 */
	static void setProcessingUi(Screencast screencast) {
		screencast.setWaitingUi();
		screencast.statusDetail.setText("Processing, Please Wait..");
	}
}
