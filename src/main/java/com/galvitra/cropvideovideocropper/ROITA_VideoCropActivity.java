/*
 * Lets the user choose a time range on a slice seek bar and a crop rectangle over a video preview,
 * then runs an ffmpeg binary from the app's files directory to write a cropped, trimmed copy.
 * onCreate reads the path from the intent, asks FFmpeg to load its binary, and sizes the crop
 * overlay from the video's metadata. The seek bar is wired once the VideoView is prepared. On the
 * done button or menu item, setRealPosition turns the overlay's edges into video pixels, and
 * CompressTask maps them through the rotation, runs make off the UI thread, then scans the result,
 * posts a notification and opens ROITA_ViewPlay. A StateObserver handler polls playback to move
 * the seek bar's progress thumb.
 */
package com.galvitra.cropvideovideocropper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.model.ROITA_VideoPlayerState;
import com.utils.ROITA_Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ROITA_VideoCropActivity extends AppCompatActivity {
	Bitmap thumb;
	ROITA_VideoSliceSeekBarH videoSliceSeekBar;
	VideoView videoView;
	String path;
	private TextView textViewLeft;
	private TextView textViewRight;
	private Toolbar toolbar;
	/**
	 * Holds the saved position and the slice start and stop in milliseconds. findViews replaces it
	 * with the retained instance when getLastNonConfigurationInstance returns one.
	 */
	private ROITA_VideoPlayerState videoPlayerState = new ROITA_VideoPlayerState();
	CropImageView cropView;
	String str;
	ImageView btnBack;
	ImageView btnDone;

	ImageButton imbtn_o, imgbtn_square, imgbtn_port, imgbtn_cland,
			imgbtn_three, imgbtn_five, imgbtn_seven, imgbtn_eight;
	/**
	 * Read from the video metadata on API 17 and later, and 0 below it. setRealPosition and
	 * CompressTask check it for 90 and 270 only.
	 */
	int rotationDegree;
	String st;
	String inputFileName;
	/**
	 * Formatted "mm:ss" strings kept up to date by the seek bar listener. The ffmpeg command takes
	 * its times from videoPlayerState instead.
	 */
	String startTime="00";
	String endTime;
	String outputfile, outputformat;
	String outPutPath;
	/**
	 * Crop edges in pixels of the frame as shown, after rotation. setRealPosition writes them and
	 * CompressTask reads them.
	 */
	int tempLeft;
	int tempRight;
	int tempTop;
	int tempBottom;
	/**
	 * Corner coordinates in stored-frame pixels, filled by CompressTask.doInBackground from the
	 * temp edges according to rotationDegree.
	 */
	int leftTopX;
	int leftTopY;
	int rightTopX;
	int rightTopY;
	int leftBottomX;
	int leftBottomY;
	int rightBottomX;
	int rightBottomY;
	ProgressDialog progress;

	int screenWidth;

	/**
	 * Stored width and height from the metadata, before any rotation is applied.
	 */
	int oVWidth;
	int oVHeight;

	
	
	
	@Override  
	protected void onResume() {
		// Returns to the position saved in onPause.
		videoView.seekTo(videoPlayerState.getCurrentTime());
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle saveInstanceBundle) {
		super.onCreate(saveInstanceBundle);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.roita_activity_new_videocrop);
		// findViews and initVideoView read path directly, so the activity needs this extra to hold
		// a file path.
		path = getIntent().getStringExtra("videofilename");// get whole path
		// The handler passed to loadBinary ignores every callback, so nothing here waits for or
		// checks the load.
		loadLibrary();// load the ffmpeg binary
		if (path != null) {
			thumb = ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Video.Thumbnails.MINI_KIND);
		}

		// square container as wide as the screen
		FrameLayout layout = findViewById(R.id.rl_container);
		// The cast requires the container's parent to be a LinearLayout. The container becomes a
		// square with sides of screenWidth.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		screenWidth = ROITA_Utils.getScreenWidth();
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth;
		layout.setLayoutParams(layoutParams);

		cropView = findViewById(R.id.cropperView);
		// findViews must run before initVideoView. The prepared listener uses the seek bar and
		// pointer text views found there.
		findViews();
		initVideoView();
		btnBack = findViewById(R.id.btnBack);
		btnDone = findViewById(R.id.btnDone);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Playback is paused before the crop edges are read. The task then reads the temp fields
		// that setRealPosition has just written.
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (videoView != null && videoView.isPlaying()) {
					videoView.pause();
				}
				setRealPosition();
				// The CompressTask constructor shows the progress dialog, so the task must be
				// created and executed on the UI thread.
				new CompressTask().execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved so that onResume can seek back to the same point.
		videoPlayerState.setCurrentTime(videoView.getCurrentPosition());
	}

	private void findViews() {

		textViewLeft = findViewById(R.id.left_pointer);
		textViewRight = findViewById(R.id.right_pointer);
		videoSliceSeekBar = findViewById(R.id.seek_bar);
		tv_filename = findViewById(R.id.tv_filename);
		// Keeps the name after the last slash: "/sdcard/a/clip.mp4" gives "/clip.mp4", and
		// replaceAll then strips the slash to leave "clip.mp4". Because lastIndexOf returns -1
		// when there is no slash, the path must contain one.
		String filename = path.substring(path.lastIndexOf("/"));
		String fname = filename.replaceAll("/", "");
		tv_filename.setText(fname);

		videoControlBtn = findViewById(R.id.buttonply);
		videoControlBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The icon is chosen from the state before the toggle. A playing video is about to
				// pause, so the button shows play.
				if (videoView != null && videoView.isPlaying()) {
					videoControlBtn.setBackgroundResource(R.drawable.play);
				} else {
					videoControlBtn.setBackgroundResource(R.drawable.pause);
				}
				performVideoViewClick();
			}
		});

		// A retained state object is returned only when one was handed over across a configuration
		// change. Otherwise the fresh state is given the file path.
		Object retained = this.getLastNonConfigurationInstance();
		if (retained != null) {
			this.videoPlayerState = (ROITA_VideoPlayerState) retained;
		} else {
			this.videoPlayerState.setFilename(path);
		}
		
		// Each ratio button gets its own listener from the matching setRatio factory below.
		imbtn_o = findViewById(R.id.imbtn_o);
		imbtn_o.setOnClickListener(setRatioOriginal());
		imgbtn_eight = findViewById(R.id.imgbtn_eight);
		imgbtn_eight.setOnClickListener(setRatioEight());
		imgbtn_seven = findViewById(R.id.imgbtn_seven);
		imgbtn_seven.setOnClickListener(setRatioSeven());
		imgbtn_five = findViewById(R.id.imgbtn_five);
		imgbtn_five.setOnClickListener(setRatioFive());
		imgbtn_three = findViewById(R.id.imgbtn_three);
		imgbtn_three.setOnClickListener(setRatioThree());
		imgbtn_square = findViewById(R.id.imgbtn_square);
		imgbtn_square.setOnClickListener(setRatioSquare());
		imgbtn_port = findViewById(R.id.imgbtn_port);
		imgbtn_port.setOnClickListener(setRatioPort());
		imgbtn_cland = findViewById(R.id.imgbtn_cland);
		imgbtn_cland.setOnClickListener(setRatioLand());
	}

	@SuppressLint("NewApi")
	private void initVideoView() {
		videoView = findViewById(R.id.videoview);
		videoView.setVideoPath(path);
		// endTime is set again from the prepared MediaPlayer in onPrepared, so this early value is
		// only provisional.
		endTime = getTimeForTrackFormat(videoView.getDuration(), true);
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(path);
		oVWidth = Integer.valueOf(metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		oVHeight = Integer.valueOf(metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		// The rotation key is read only on API 17 and later. Older devices treat every video as
		// unrotated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			rotationDegree = Integer.valueOf(metaRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		} else {
			rotationDegree = 0;
		}
		try {
			metaRetriever.release();
		} catch (IOException e) {
			// release declares IOException only from API 33; the values are already read
		}

		// Fits the crop view inside the square container, keeping the shown aspect ratio. The long
		// side gets screenWidth. For 90 or 270 degrees the axes swap. At 0 degrees with
		// screenWidth 1080, a 1920x1080 video gets width 1080 and height 1080/(1920/1080.0)=607.
		// Stored as 1920x1080 at 90 degrees, it gets height 1080 and width 607. A video smaller
		// than the screen is scaled up: 640x480 gives 1080 by 480*1080/640=810.
		FrameLayout.LayoutParams vl = (FrameLayout.LayoutParams) cropView.getLayoutParams();
		if (rotationDegree == 90 || rotationDegree == 270) {
			int actualwidth = oVWidth;
			int actualheight = oVHeight;
			if (actualwidth >= actualheight) {

				if (actualwidth >= screenWidth) {
					vl.height = screenWidth;
					vl.width = (int) (screenWidth / (actualwidth / (float) actualheight));
				} else {

					vl.height = screenWidth;
					vl.width = (int) (actualheight * ((float) screenWidth / (float) actualwidth));
				}
			} else {
				if (actualheight >= screenWidth) {
					vl.width = screenWidth;
					vl.height = (int) (screenWidth / (actualheight / (float) actualwidth));
				} else {
					vl.width = screenWidth;
					vl.height = (int) (actualwidth * ((float) screenWidth / (float) actualheight));
				}
			}
		} else {

			int actualwidth = oVWidth;
			int actualheight = oVHeight;
			if (actualwidth >= actualheight) {
				if (actualwidth >= screenWidth) {
					vl.width = screenWidth;
					vl.height = (int) (screenWidth / (actualwidth / (float) actualheight));
				} else {
					vl.width = screenWidth;
					vl.height = (int) (actualheight * ((float) screenWidth / (float) actualwidth));
				}
			} else {
				if (actualheight >= screenWidth) {
					vl.height = screenWidth;
					vl.width = (int) (screenWidth / (actualheight / (float) actualwidth));
				} else {
					vl.height = screenWidth;
					vl.width = (int) (actualwidth * ((float) screenWidth / (float) actualheight));
				}
			}
		}
		cropView.setLayoutParams(vl);

		// A blank ARGB_8888 bitmap of the computed size gives the cropper an image with the view's
		// proportions to frame.
		Bitmap b = Bitmap.createBitmap(vl.width, vl.height,
				Bitmap.Config.ARGB_8888);
		cropView.setImageBitmap(b);

		try {
			// Any exception from the media store lookup is swallowed, so setup goes on either way.
			searchVideo(getApplicationContext(), path, vl.width, vl.height);
		} catch (Exception exception) {

		}

		// The seek bar is set up only here because the MediaPlayer's duration is known once the
		// video is prepared.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoSliceSeekBar
						.setSeekBarChangeListener(new ROITA_VideoSliceSeekBarH.SeekBarChangeListener() {

							@Override
							public void seekBarValueChanged(int leftThumb,
									int rightThumb) {

								// When getSelectedThumb returns 1, the preview jumps to the left
								// progress as it is dragged. Both time labels update either way.
								if (videoSliceSeekBar.getSelectedThumb() == 1)
									videoView
											.seekTo(videoSliceSeekBar
													.getLeftProgress());
								textViewLeft.setText(getTimeForTrackFormat(
										leftThumb, true));
								textViewRight.setText(getTimeForTrackFormat(
										rightThumb, true));

								startTime = getTimeForTrackFormat(leftThumb,
										true);
								// These millisecond values are what CompressTask later reads
								// through getStart and getDuration.
								videoPlayerState.setStart(leftThumb);
								endTime = getTimeForTrackFormat(rightThumb,
										true);
								videoPlayerState.setStop(rightThumb);

							}
						});
				endTime = getTimeForTrackFormat(mp.getDuration(), true);
				videoSliceSeekBar.setMaxValue(mp.getDuration());
				videoSliceSeekBar.setLeftProgress(0);
				videoSliceSeekBar.setRightProgress(mp.getDuration());
				// A minimum gap of 0 lets both thumbs meet. Seeking to 100 ms puts a frame on
				// screen before playback starts.
				videoSliceSeekBar.setProgressMinDiff(0);
				videoView.seekTo(100);
			}
		});
	}

	View videoControlBtn;
	private TextView tv_filename;
	private StateObserver videoStateObserver = new StateObserver();

	private void performVideoViewClick() {
		// Pausing unblocks the slice and removes the progress thumb. Starting always seeks to the
		// left thumb first, so playback begins at the slice start, and then the observer is
		// started.
		if (videoView.isPlaying()) {
			videoView.pause();
			videoSliceSeekBar.setSliceBlocked(false);
			videoSliceSeekBar.removeVideoStatusThumb();
		} else {
			videoView.seekTo(videoSliceSeekBar.getLeftProgress());
			videoView.start();
			videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
					.getLeftProgress());
			videoStateObserver.startVideoProgressObserving();
		}
	}

	/**
	 * Formats milliseconds as minutes and seconds. 125000 gives 2 min 5 s, which becomes "02:05".
	 * Minutes wrap at 60 and are padded only below 10, so 3725000 (62 min 5 s) gives "2:05".
	 * Negative input smaller than a second, such as -1, gives "00:00".
	 */
	public static String getTimeForTrackFormat(int timeInMillis,
			boolean display2Digits) {
		int minutes = (timeInMillis / (1000 * 60));
		int seconds = (timeInMillis - (minutes * 60 * 1000)) / (1000);
		String display = (display2Digits && minutes < 10 ? "0" : "");
		display += (minutes % 60) + ":";
		if (seconds < 10)
			display += "0" + seconds;
		else
			display += seconds;
		Log.e("", "Display Result" + display);
		return display;
	}

	/**
	 * The constructor runs on the UI thread and shows a dialog that cannot be cancelled.
	 * doInBackground runs ffmpeg. Exactly one of onPostExecute or onCancelled then dismisses the
	 * dialog.
	 */
	private class CompressTask extends AsyncTask<Void, Void, Void> {
		@SuppressLint("NewApi")
		public CompressTask() {

			progress = new ProgressDialog(ROITA_VideoCropActivity.this);
			progress.setMessage("Please Wait");
			progress.setCancelable(false);
			progress.show();

		}

		@Override
		protected Void doInBackground(Void... paths) {

			int croppedHeight;
			int croppedWidth;
			// At 90 degrees the shown vertical axis is the stored x axis and the shown horizontal
			// axis is the stored y axis, flipped. Stored 1920x1080 with shown edges left 100,
			// right 500, top 200 and bottom 800 gives x=200, w=600, h=400 and
			// y=1080-(100+400)=580.
			if (rotationDegree == 90) {
				leftTopX = tempTop;
				leftTopY = tempLeft;
				rightTopX = tempTop;
				rightTopY = tempRight;
				leftBottomX = tempBottom;
				leftBottomY = tempLeft;
				rightBottomX = tempBottom;
				rightBottomY = tempRight;
				croppedWidth = leftBottomX - leftTopX;
				croppedHeight = rightTopY - leftTopY;
				leftTopY = oVHeight - (leftTopY + croppedHeight);
			} else if (rotationDegree == 270) {
				leftTopX = tempTop;
				leftTopY = tempLeft;
				rightTopX = tempTop;
				rightTopY = tempRight;
				leftBottomX = tempBottom;
				leftBottomY = tempLeft;
				rightBottomX = tempBottom;
				rightBottomY = tempRight;
				croppedWidth = leftBottomX - leftTopX;
				croppedHeight = rightTopY - leftTopY;
				leftTopX = oVWidth - (leftTopX + croppedWidth);
			} else {
				// With no rotation the shown edges are the stored edges, and the size is right
				// minus left by bottom minus top.
				leftTopX = tempLeft;
				leftTopY = tempTop;
				rightTopX = tempRight;
				rightTopY = tempTop;
				leftBottomX = tempLeft;
				leftBottomY = tempBottom;
				rightBottomX = tempRight;
				rightBottomY = tempBottom;
				croppedWidth = rightTopX - leftTopX;
				croppedHeight = leftBottomY - leftTopY;
			}

			// Both values are truncated to whole seconds, so a start of 2500 ms becomes "2".
			String start = String
					.valueOf(videoPlayerState.getStart() / 1000);
			String dur = String
					.valueOf(videoPlayerState.getDuration() / 1000);
			inputFileName = path;
			String outputtfile;
			// For the listed containers, a lowercase extension is replaced with ".mp4" before the
			// name goes through getTargetFileName. outputfile is getTargetFileName applied to that
			// result again.
			if (inputFileName.contains(".3gp")
					|| inputFileName.contains(".3GP")) {
				outputtfile = ROITA_Utils.getTargetFileName(inputFileName.replace(".3gp", ".mp4"));
			} else if (inputFileName.contains(".flv")
					|| inputFileName.contains(".FLv")) {
				outputtfile = ROITA_Utils.getTargetFileName(inputFileName.replace(".flv", ".mp4"));
			} else if (inputFileName.contains(".mov")
					|| inputFileName.contains(".MOV")) {
				outputtfile = ROITA_Utils.getTargetFileName(inputFileName.replace(".mov", ".mp4"));
			} else if (inputFileName.contains(".wmv")
					|| inputFileName.contains(".WMV")) {
				outputtfile = ROITA_Utils.getTargetFileName(inputFileName.replace(".wmv", ".mp4"));
			} else {
				outputtfile = ROITA_Utils.getTargetFileName(inputFileName);
			}
			outputfile = ROITA_Utils.getTargetFileName(outputtfile);
			// make wraps every failure, including a nonzero ffmpeg exit, in a RuntimeException.
			// Here any partial output is deleted, and cancel(false) sends control to onCancelled
			// instead of onPostExecute.
			try {
				make(start, dur, inputFileName, outputfile, croppedWidth + "",
						croppedHeight + "", leftTopX + "", leftTopY + "");
			} catch (Exception e) {
				File file = new File(outputfile);
				if (file.exists()) {
					file.delete();
					finish();
				}
				cancel(false);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onCancelled() {
			progress.dismiss();
			Toast.makeText(ROITA_VideoCropActivity.this, "Video is not cropped", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Void result) {

			progress.dismiss();
			outputformat = outputfile.substring(outputfile.lastIndexOf(".") + 1);
			File file = new File(outputfile);
			// Registers the new file with the media store. The broadcast that follows also asks
			// for a scan of the same URI.
			MediaScannerConnection.scanFile(
					ROITA_VideoCropActivity.this,
					new String[] { file.getAbsolutePath() },
					new String[] { outputformat }, null);
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(file)));
			Intent intent = new Intent(ROITA_VideoCropActivity.this,
					ROITA_ViewPlay.class);
			intent.putExtra("frommain", true);
			intent.putExtra("song", file.getAbsolutePath());

			// The notification opens the same viewer with the same extras. The viewer starts as a
			// new task that clears the top, and System.exit(0) then ends the process.
			sendNotification(file.getAbsolutePath() + "");
			finish();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			System.exit(0);
			ROITA_VideoCropActivity.this.finish();

		}
	}

	private static final int MY_NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;

	@SuppressLint("NewApi")
	private void sendNotification(String filename) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent myIntent = new Intent(this, ROITA_ViewPlay.class);
		myIntent.putExtra("frommain", true);
		myIntent.putExtra("song", filename);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
				this, MY_NOTIFICATION_ID, myIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder notificationBuilder = new Notification.Builder(
				ROITA_VideoCropActivity.this);
		notificationBuilder
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle("Crop And Trim Video")
				.setContentText("Video is cropped")
				.setSmallIcon(R.drawable.square_unpresed)
				.setContentIntent(pendingNotificationIntent);

		notificationManager.notify(MY_NOTIFICATION_ID,
				notificationBuilder.build());
	}

	/**
	 * Looks up media store rows whose DATA column contains param, newest _ID first, logs the count
	 * and reads the first row's _ID. managedQuery ties the cursor to this activity's lifecycle.
	 */
	public void searchVideo(Context context, String param, int Cwidth,
			int Cheight) {
		Cursor cVideo;
		String sVideo[] = { MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.Media._ID };
		cVideo = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				sVideo, MediaStore.Video.VideoColumns.DATA + " " + " like ?",
				new String[] { "%" + param + "%" },
				" " + MediaStore.Video.VideoColumns._ID + " DESC");
		int count = cVideo.getCount();
		Log.e("", "count" + count);

		if (count > 0) {
			cVideo.moveToFirst();
			Long videoId = cVideo.getLong(cVideo
					.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			cVideo.moveToNext();
		}
	}

	private void loadLibrary() {
		// FFmpeg.getInstance is given this activity as its context. When the device is not
		// supported, the exception is ignored. make then fails to start the binary and
		// CompressTask cancels.
		FFmpeg ffmpeg = FFmpeg.getInstance(ROITA_VideoCropActivity.this);
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure() {
				}

				@Override
				public void onSuccess() {
				}

				@Override
				public void onFinish() {
				}

			});
		} catch (FFmpegNotSupportedException e) {
			// ignored when FFmpeg is not supported by the device
		}
	}

	/**
	 * Null-safe, so make's finally block can call it even if start() threw before process was
	 * assigned.
	 */
	public void destroyProcess(Process process) {
		if (process != null) {
			process.destroy();
		}
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process is still running, which maps
	 * to false. A null process counts as completed.
	 */
	public boolean isProcessCompleted(Process process) {
		if (process == null) {
			return true;
		}
		try {
			process.exitValue();
			return true;
		} catch (IllegalThreadStateException e) {
		}
		return false;
	}

	/**
	 * Builds the ffmpeg arguments. -y overwrites the output, -ss and -t before -i trim the input,
	 * and the crop filter cuts the rectangle, for example crop=w=600:h=400:x=200:y=580. The output
	 * is re-encoded as mpeg4 video at 2500k and 15 fps, with the audio copied. The second -ss 0 -t
	 * applies to the output.
	 */
	void make(String start, String duration, String input, String output,
			String width, String height, String x, String y) {

		String launch = getFFmpeg(this);

		String[] command = { launch, "-y", "-ss", start, "-t", duration, "-i",
				input, "-strict", "experimental", "-vf", "crop=w=" + width
						+ ":h=" + height + ":x=" + x + ":y=" + y, "-r", "15",
				"-ab", "128k", "-vcodec", "mpeg4", "-acodec", "copy", "-b:v",
				"2500k", "-sample_fmt", "s16", "-ss", "0", "-t", duration,
				output };
		try {
			Log.d("Command", command.toString());

			Process process = null;
			try {
				// ffmpeg logs to stderr. It is joined to stdout and read to the end, so a full pipe
				// never stops ffmpeg.
				process = new ProcessBuilder(command).redirectErrorStream(true).start();
				InputStream log = process.getInputStream();
				while (log.read(new byte[4096]) != -1)
					;
				// wait until ffmpeg exits
				while (!isProcessCompleted(process))
					;
				// A nonzero exit is turned into an IOException so the catch below rethrows it, and
				// CompressTask treats it as a failure.
				if (process.exitValue() != 0)
					throw new IOException("ffmpeg exited with " + process.exitValue());

			} finally {
				destroyProcess(process);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getFFmpeg(Context context) {

		// make launches the binary found at this path inside the app's private files directory.
		return context.getFilesDir().getAbsolutePath() + File.separator
				+ "ffmpeg";
	}

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * VideoView calls are made. alreadyStarted keeps more than one tick from being queued at once.
	 */
	private class StateObserver extends Handler {

		private boolean alreadyStarted = false;

		private Runnable observerWork = new Runnable() {

			public void run() {
				startVideoProgressObserving();
			}
		};

		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		/**
		 * Each tick moves the progress thumb to the current position. Polling continues every 50
		 * ms while the video plays short of the right thumb. Otherwise playback pauses, the button
		 * shows play, the video seeks back to 100 ms and the slice is unblocked.
		 */
		public void handleMessage(Message msg) {

			alreadyStarted = false;
			videoSliceSeekBar.videoPlayingProgress(videoView
					.getCurrentPosition());

			if (videoView.isPlaying()
					&& videoView.getCurrentPosition() < videoSliceSeekBar
							.getRightProgress()) {
				postDelayed(observerWork, 50);
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
					videoControlBtn.setBackgroundResource(R.drawable.play);
					videoView.seekTo(100);
				}
				videoSliceSeekBar.setSliceBlocked(false);
				videoSliceSeekBar.removeVideoStatusThumb();
			}
		}
	}

	/**
	 * Each ratio factory fixes the cropper's aspect ratio, shows its own button as pressed and
	 * resets the other seven. This one uses 10:10, a square.
	 */
	public View.OnClickListener setRatioSquare() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(10, 10);
				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square.setBackgroundResource(R.drawable.square_presed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioPort() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				// 8:16 is a tall rectangle, half as wide as it is high.
				cropView.setAspectRatio(8, 16);
				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port.setBackgroundResource(R.drawable.portrait_presed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioLand() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				// 16:8 is a wide rectangle, twice as wide as it is high.
				cropView.setAspectRatio(16, 8);
				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland.setBackgroundResource(R.drawable.landscap_presed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioOriginal() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns off the fixed ratio so the rectangle can be dragged to any shape. No ratio
				// is set.
				cropView.setFixedAspectRatio(false);
				imbtn_o.setBackgroundResource(R.drawable.original_presed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioThree() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(3, 2);
				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three.setBackgroundResource(R.drawable.three_2_presed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioFive() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(5, 4);
				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_presed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioSeven() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				// This button sets a 7:5 ratio.
				cropView.setAspectRatio(7, 5);
				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_presed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_unpresed);
			}
		};
	}

	public View.OnClickListener setRatioEight() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.setFixedAspectRatio(true);
				// This button sets a 16:9 ratio.
				cropView.setAspectRatio(16, 9);

				imbtn_o.setBackgroundResource(R.drawable.original_unpresed);
				imgbtn_square
						.setBackgroundResource(R.drawable.square_unpresed);
				imgbtn_port
						.setBackgroundResource(R.drawable.portrait_unpresed);
				imgbtn_cland
						.setBackgroundResource(R.drawable.landscap_unpresed);
				imgbtn_three
						.setBackgroundResource(R.drawable.three_2_unpresed);
				imgbtn_five.setBackgroundResource(R.drawable.five_4_unpresed);
				imgbtn_seven
						.setBackgroundResource(R.drawable.seven_8_unpresed);
				imgbtn_eight
						.setBackgroundResource(R.drawable.sixteen_9_presed);
			}
		};
	}

	// maps the crop rectangle from view coordinates to video pixels
	private void setRealPosition() {

		// getWidth and getHeight return real sizes only after layout. Callers run from clicks,
		// after the view has been laid out.
		float shownWidth;
		float shownHeight;
		// A video stored with a 90 or 270 degree rotation is shown turned, so the horizontal axis
		// on screen spans the stored height. For 1920x1080 at 90 degrees, shownWidth is 1080 and
		// shownHeight is 1920.
		if (rotationDegree == 90 || rotationDegree == 270) {
			shownWidth = oVHeight;
			shownHeight = oVWidth;
		} else {
			shownWidth = oVWidth;
			shownHeight = oVHeight;
		}

		// Left and right scale by the view width, top and bottom by the view height.
		float viewWidth = cropView.getWidth();
		float viewHeight = cropView.getHeight();

		// The crop edges are read from static fields on CropImageView and scaled to video pixels,
		// truncated by the int cast. With a view width of 720 and shownWidth of 1080, a left edge
		// of 100 gives tempLeft = 100 * 1080 / 720 = 150.
		tempLeft = (int) (CropImageView.left * shownWidth / viewWidth);
		tempRight = (int) (CropImageView.right * shownWidth / viewWidth);
		tempTop = (int) (CropImageView.top * shownHeight / viewHeight);
		tempBottom = (int) (CropImageView.bottom * shownHeight / viewHeight);
	}

	/**
	 * Runs the same pause, map and compress steps as the done button.
	 */
	View.OnClickListener onclickCreate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
			}
			setRealPosition();
			new CompressTask().execute();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.process_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The done menu item repeats the done button's steps. The superclass result is returned
		// even when the item was handled here.
		if (id == R.id.action_done) {
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
			}
			setRealPosition();
			new CompressTask().execute();
		}
		return super.onOptionsItemSelected(item);
	}
}
