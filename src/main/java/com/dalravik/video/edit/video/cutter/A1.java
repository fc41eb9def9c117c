/*
 * Plays the copied source video and lets the user pick a trim range on a RangeSeekBar. A picked
 * song can play alongside for preview. On save, FFmpeg copies the audio stream of the chosen range
 * into a timestamped .aac file, and then AudioPreviewActivity opens. When the video is prepared,
 * the range is set to the full length and the video's MediaPlayer is kept. Later range changes
 * update minTrimPosition, maxTrimPosition and the HH:MM:SS start and length strings that
 * extractAudio passes to FFmpeg. A 100 ms TimeUpdater loop refreshes the time labels and pauses
 * playback at the trim end. Dagger injection in onCreate must come before the FFmpeg binary is
 * loaded.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.dalravik.video.edit.video.cutter.RangeSeekBar.OnRangeSeekBarChangeListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dagger.ObjectGraph;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.inject.Inject;

public class A1 extends Activity implements OnTouchListener, OnClickListener,
        OnSeekBarChangeListener, OnRangeSeekBarChangeListener<Integer>, OnCompletionListener {

    private VideoView videoView;

    private String sourcePath,fileName;
    private String pickedPath,audioFilePath;
    /**
     * videoPath, trimStartTime and trimDurationText become the -i, -ss and -t arguments of the
     * FFmpeg command, and both time strings use calculateTime's HH:MM:SS form.
     */
    private String videoPath, trimStartTime,trimDurationText;

    private ImageButton playPauseButton;
    /**
     * Filled by the Dagger graph built in onCreate; extractAudio later replaces it with
     * FFmpeg.getInstance.
     */
    @Inject
    FFmpeg ffmpeg;

    private ProgressDialog progressDialog;
    /**
     * Trim bounds in milliseconds of video time. maxTrimPosition stays 0 until the video is
     * prepared, and TimeUpdater skips its end check while it is 0.
     */
    private int minTrimPosition;
    private int maxTrimPosition;

    private TextView maximumTimeText,currentTimeText,minimumTimeText;

    private SeekBar songSeekBar;

    /**
     * Both handlers are created with the activity on the main thread, so their runnables update
     * views there. timeHandler drives TimeUpdater, and audioSeekHandler drives the song seek bar
     * loops.
     */
    private Handler timeHandler = new Handler();
    private Handler audioSeekHandler = new Handler();

    private LinearLayout buttonLayout;
    private File tempAudioFile;
    private RelativeLayout songPanel;
    private RelativeLayout seekBarContainer;
    private RangeSeekBar<Integer> trimRangeBar;
    private TextView audioTimeText,fileNameText;

    /**
     * Set by VideoCompletionListener so that the next play press restarts video and song instead
     * of toggling pause.
     */
    private boolean videoCompleted = false;
    /**
     * Song position in milliseconds chosen on the song seek bar; play and pause both return the
     * song to it.
     */
    private int seekPosition=0;
    private SeekBar audioSeekBar;

    private RelativeLayout songPanelToHide;

    /**
     * audioPicked decides whether the song or the video's own sound is heard, and noVoice mutes
     * both when true.
     */
    private boolean audioPicked=false,noVoice=false;

    private int durationMs;
    private MediaPlayer audioPlayer;private Handler spareHandler = new Handler();

    private Runnable timeUpdater = new TimeUpdater();

    private Button addSongButton,noSoundButton,saveButton;
    /**
     * MediaPlayer behind the VideoView, kept on prepare so its volume can be changed. It is null
     * until then.
     */
    private MediaPlayer videoAudioPlayer;


    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Moves the song seek bar with playback every 100 ms by reposting itself until removed from
     * audioSeekHandler.
     */
    private Runnable audioSeekUpdater = new Runnable() {
        @Override
        public void run() {
            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
            audioSeekHandler.postDelayed(this, 100);
        }
    };

    /**
     * Calls updateAudioSeekBar, which reposts this runnable, forming a separate 100 ms loop on the
     * same handler.
     */
    private Runnable seekBarUpdater = new Runnable() {
        @Override
        public void run() {
            updateAudioSeekBar();
        }
    };

    @Override
    @SuppressLint({"NewApi", "CutPasteId"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);

        // Makes sure the temp folder exists and deletes temp.mp4 and audio_temp.mp3 left in it
        // from an earlier run.
        File tempFolder = new File(Environment.getExternalStorageDirectory()
                + "/" + MixerApplication.savedFolderName + "/temp");
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        MixerApplication.tempVideoFile = new File(Environment.getExternalStorageDirectory()
                + "/" + MixerApplication.savedFolderName + "/temp" + File.separator + "temp.mp4");
        if (MixerApplication.tempVideoFile.exists()) {
            MixerApplication.tempVideoFile.delete();
        }

        tempAudioFile = new File(Environment.getExternalStorageDirectory()
                + "/" + MixerApplication.savedFolderName + "/temp" + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists()) {
            tempAudioFile.delete();
        }
                
        String savedFolderPath = Environment.getExternalStorageDirectory()
                + "/" + MixerApplication.savedFolderName;
        
        // The source video is the copy stored in the mixer folder under copiedVideoName.
        MixerApplication.sourceVideoPath = MixerApplication.savedfolderPathMixer
                + "/" + MixerApplication.copiedVideoName;

        makeFolder(savedFolderPath);
        makeFolder(MixerApplication.savedfolderPathVideo);

        setContentView(R.layout.act_video_play);

        // The interstitial requests a new ad after each close, so one can be ready for the next
        // save.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();

        // Both branches request a banner. Without a network, the banner is also given zero height
        // so it takes no space in the layout.
        if (MixerApplication.isNetworkAvailable(A1.this)) {

            mAdView = findViewById(R.id.bannerviewad);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .tagForChildDirectedTreatment(true)
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView = findViewById(R.id.bannerviewad);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .tagForChildDirectedTreatment(true)
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.getLayoutParams().height = 0;
        }

        final TextView headerText = findViewById(R.id.headerName);
        headerText.setText("Audio Extract");

        // Screen size is kept in MixerApplication's static fields.
        Display display = getWindowManager().getDefaultDisplay();
        MixerApplication.screenWidth = display.getWidth();
        MixerApplication.screenHeight = display.getHeight();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.inject(this);
        // Fills the @Inject ffmpeg field. This must happen before loadFFmpegBinary, which calls
        // ffmpeg.
        ObjectGraph.create(new FFmpegModule2(this)).inject(this);

        // An unsupported device gets a dialog whose only button finishes the activity.
        try {
            loadFFmpegBinary();
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            showDialog();
        }
        addSongButton = findViewById(R.id.buttonAddSong);
        ImageButton removeAllButton = findViewById(R.id.imageButton1);
        noSoundButton = findViewById(R.id.buttonNoSound);
        saveButton = findViewById(R.id.btnsavevideo);
        // Save pauses any playback and extracts the audio of the current trim range.
        saveButton.setOnClickListener(new OnClickListener(){
        	public void onClick(View view){
        		if(videoView.isPlaying()){
        			videoView.pause();
        		}
        		extractAudio();
        	}
        });
        noSoundButton.setOnClickListener(new NoSoundClickListener());

        songPanelToHide = this.findViewById(R.id.relativeDummy);

        removeAllButton.setOnClickListener(new RemoveSongClickListener());

        songPanel = this.findViewById(R.id.relativeDummy);

        buttonLayout = this.findViewById(R.id.linearLayoutButton);

        videoView = this.findViewById(R.id.videoViews);
        songSeekBar = this.findViewById(R.id.seekBarSong);
        seekBarContainer = this.findViewById(R.id.seekBarViews);
        playPauseButton = this.findViewById(R.id.imageButtonon_offs);

        currentTimeText = this.findViewById(R.id.textviewTime);
        maximumTimeText = this.findViewById(R.id.maximumStop);
        minimumTimeText = this.findViewById(R.id.minimumStart);
        audioTimeText = this.findViewById(R.id.textView2);

        // The add-song buttons start hidden; RemoveSongClickListener shows them again.
        buttonLayout.setVisibility(LinearLayout.GONE);

        File videoFile = new File(MixerApplication.sourceVideoPath);
        MixerApplication.sourceVideoName = videoFile.getName();
        
        // Calling start then pause begins loading the video while leaving it paused, so the
        // prepared listener can fire.
        videoView.setVideoPath(MixerApplication.sourceVideoPath);
        videoView.start();
        videoView.pause();
           
        // The play button shows the resume icon whenever the video is not playing.
        if(!videoView.isPlaying()){
        	playPauseButton.setBackground(getResources().  
        	        getDrawable(R.drawable.img_resume));
        }     
             
        videoView.setOnPreparedListener(new VideoPreparedListener());
       
        videoPath = MixerApplication.sourceVideoPath;

        videoView.setOnCompletionListener(new VideoCompletionListener());

        videoView.setOnTouchListener(this);
        playPauseButton.setOnClickListener(this);

        songSeekBar.setProgress(0);

        // Starts the TimeUpdater loop, which reposts itself until a seek bar drag or onDestroy
        // removes it.
        startTimeUpdates();

        songSeekBar.setOnSeekBarChangeListener(this);
       
        minTrimPosition = 0;
        currentTimeText.setText("00:00:00");
        minimumTimeText.setText("00:00:00");
        trimStartTime = "00:00:00";
        // durationMs is still 0 here, so the length starts as 00:00:00 until VideoPreparedListener
        // sets the real length.
        trimDurationText = calculateTime(durationMs);

        addSongButton.setOnClickListener(new AddSongClickListener());

        ImageButton previousButton = this.findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Decrypts a Base64 DES value; returns the input unchanged on failure.
    public static String manageVideoData(String encrypt_data)
    {
        // The DES key is built from the UTF-8 bytes of AudioPreviewActivity.keys; DESKeySpec uses
        // the first 8 of them.
        DESKeySpec keySpec = null;
        try {
            keySpec = new DESKeySpec(AudioPreviewActivity.keys.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);


            // The input must be Base64 text. The decrypted bytes become a String in the platform
            // default charset.
            byte[] encrypted = Base64.decode(encrypt_data,Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextPwdBytes = (cipher.doFinal(encrypted));

            return new String(plainTextPwdBytes);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return encrypt_data;
    }



    public void startTimeUpdates(){
    	// Schedules one TimeUpdater run 100 ms from now; the runnable then keeps reposting itself.
    	timeHandler.postDelayed(timeUpdater, 100);
    }
   
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String calculateTime(long duration) {
        // Hours wrap at 24. For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 %
        // 60 = 5 seconds, so the result is 01:02:05.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	
    	// With no song player, a touch pauses a playing video. With a song player, the song and
    	// video pause only when the song was playing; otherwise nothing changes.
    	if (audioPlayer == null){        		
        	if(videoView.isPlaying()){
        		videoView.pause();  
        		playPauseButton.setBackgroundResource(R.drawable.img_resume);
        	 }
         }
        else if(audioPlayer.isPlaying()){
        		audioPlayer.pause();
        	if(videoView.isPlaying()){
        		videoView.pause();    
        		playPauseButton.setBackgroundResource(R.drawable.img_resume);
        	 }
        }
		// Returning false leaves the event to the VideoView's own touch handling.
		return false;		 
    }

    private void showDialog() {
          // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way
          // out.
          new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Device not supported")
                .setMessage("FFmpeg is not supported on your device")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }   

   
    private void loadFFmpegBinary() throws FFmpegNotSupportedException {
        // A failed binary load reaches onFailure and shows the same dialog as the
        // unsupported-device exception.
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onFailure() {
                showDialog();
            }
        });
    }

    /**
     * Dragging this bar does not seek the video; only the range bar does.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // TimeUpdater stops while the thumb is held so it does not move the bar, and it restarts
        // on release.
        timeHandler.removeCallbacks(timeUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	startTimeUpdates();
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        // Only the thumb that moved seeks the video. The start thumb seeks to its own value, and
        // the end thumb seeks 1000 ms before its value, so an end of 30,000 seeks to 29,000.
        if (minTrimPosition != minValue) {
            videoView.seekTo(minValue);

            minimumTimeText.setText(calculateTime(minValue));
        }
        if (maxTrimPosition != maxValue) {
            videoView.seekTo(maxValue - 1000);
        }

        // The stored bounds change only after the comparisons above, so each call compares against
        // the previous values.
        minTrimPosition = minValue;
        maxTrimPosition = maxValue;

        // For a range of 5,000 to 20,000 ms, the FFmpeg start becomes 00:00:05 and the length
        // 00:00:15.
        songSeekBar.setSecondaryProgress(minValue);
        trimStartTime = calculateTime(minValue);
        trimDurationText = calculateTime(maxValue - minValue);
        songSeekBar.setProgress(minValue);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonon_offs:
                // videoAudioPlayer is set only once the video is prepared; a press before then
                // does nothing.
                if (videoAudioPlayer == null) {
                    break;
                }
            	// The first block chooses song or video sound by audioPicked. The noVoice block
            	// then sets the final volumes and mutes both players when noVoice is true.
            	if (audioPicked){
                    videoAudioPlayer.setVolume(0, 0);
                    if(audioPlayer != null) {
                        audioPlayer.setVolume(0.75f, 0.75f);
                    }
            	}else{
                    videoAudioPlayer.setVolume(0.75f, 0.75f);
                    if(audioPlayer != null) {
                        audioPlayer.setVolume(0, 0);
                    }
            	}
            	if (noVoice == true){
                    videoAudioPlayer.setVolume(0, 0);
            		if(audioPlayer != null) {
                        audioPlayer.setVolume(0, 0);
                    }
            	}else{
                    videoAudioPlayer.setVolume(0.75f, 0.75f);
            		if(audioPlayer != null){
            			if(audioPicked){
                            audioPlayer.setVolume(0.75f, 0.75f);
                            videoAudioPlayer.setVolume(0, 0);
            			}
            		}
            	}

                // After the video has completed, play restarts the video from the trim start and
                // the song from seekPosition.
                if (videoCompleted) {
                    videoCompleted = false;
                    videoView.start();
                    videoView.seekTo(minTrimPosition);
                    playPauseButton.setBackgroundResource(R.drawable.img_stop);
            		if (audioPlayer != null){
            			if(audioPlayer != null){
                        	audioPlayer.start();
                            audioPlayer.seekTo(seekPosition);
                        }
            		}

                } else {
                    // Otherwise the button toggles. Pausing also rewinds the video to the trim
                    // start and the song to seekPosition, so each play begins at the range start.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        videoView.seekTo(minTrimPosition);
                        playPauseButton.setBackgroundResource(R.drawable.img_resume);
                        if (audioPlayer != null){
                            audioPlayer.pause();
                        	audioPlayer.seekTo(seekPosition);
                        }   
                    } else {
                        videoView.start();
                        videoView.seekTo(minTrimPosition);
                        playPauseButton.setBackgroundResource(R.drawable.img_stop);
                        if (audioPlayer != null){
                            audioPlayer.start();
                        	audioPlayer.seekTo(seekPosition);
                        }
                    }
                } 
                
                break;
        }
    }

    
	@SuppressLint("SimpleDateFormat")
	public void extractAudio() {
		
		try{
			File dir = new File(MixerApplication.savedfolderPathAudio);
			if (!dir.exists())
				dir.mkdirs();

			 // The file name is the current time to the second followed by .aac.
			 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss");

			  String timestamp = dateFormat.format(new Date());

			  String name = timestamp+".aac";
            String path = MixerApplication.savedfolderPathAudio+"/"+name;
            // Stored so that ExtractResponseHandler.onFinish can scan the new file.
            MixerApplication.currentAudioPath = path;
            
            // Replaces the injected instance with the library's shared instance before running the
            // command.
            ffmpeg = FFmpeg.getInstance(A1.this);

            // -ss and -t cut the trim range, -vn drops the video, and -acodec copy keeps the audio
            // stream without re-encoding. If a command is already running, the exception is
            // swallowed and nothing is saved.
            ffmpeg.execute(new String[]{"-i", videoPath, "-ss", trimStartTime,"-t",trimDurationText, "-vn", "-acodec", "copy", path}, new ExtractResponseHandler());
		} catch (FFmpegCommandAlreadyRunningException ignored) {
		}
		
	   
	}
			
	/**
	 * Returns true whether or not mkdirs succeeds; callers in this class ignore the result.
	 */
	public static boolean makeFolder(String folderPath){
		File file = new File(folderPath);
		if(!file.exists()){
			file.mkdirs();
		}
		return true;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Request code 20 matches AddSongClickListener, and the picker returns the song's file
        // path in the "path" extra.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {


            pickedPath = resultIntent.getStringExtra("path");
            sourcePath = pickedPath;
            audioPicked = true;
            buttonLayout.setVisibility(RelativeLayout.INVISIBLE);


            // loadPickedSong must run before the name is shown because it is where fileNameText is
            // looked up.
            loadPickedSong();
            // The name is the text after the last slash, so /music/a.mp3 shows as a.mp3.
            fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
    		fileNameText.setText(fileName);

            songPanel.setVisibility(RelativeLayout.VISIBLE);

        }
        

    }

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (videoView.isPlaying()){
        videoView.pause();
        }
	}

    @SuppressLint("ShowToast")
    private void playAudioFile() {

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // MediaPlayer.create returns null for a file it cannot prepare; the activity then closes
        // with a toast.
        audioPlayer = MediaPlayer.create(this, Uri.fromFile(new File(audioFilePath)));

        if (null != audioPlayer) {
            audioPlayer.setOnCompletionListener(this);
            audioPlayer.start();
        } else {
            finish();
            Toast.makeText(this, "Corrupted File", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ShowToast")
    public void loadPickedSong() {
    	
		
		    audioSeekBar = findViewById(R.id.seekBar1);
		fileNameText = findViewById(R.id.textView1);
         
        // Any earlier song player has its seek loop stopped and is released before a new one
        // replaces it.
        if (audioPlayer != null) {
            audioSeekHandler.removeCallbacks(audioSeekUpdater);
            audioPlayer.release();
        }
        audioPlayer = MediaPlayer.create(A1.this,
                Uri.fromFile(new File(pickedPath)));

        // A song that MediaPlayer cannot open closes the activity, and the return stops the setup
        // below.
        if (null != audioPlayer) {
            audioPlayer.setOnCompletionListener(this);
        } else {
            finish();
            Toast.makeText(A1.this, "Corrupted File", Toast.LENGTH_SHORT).show();
            return;
        }

        // The seek bar spans the song length in milliseconds, and both bar and seekPosition
        // restart at 0.
        audioSeekBar.setMax(audioPlayer.getDuration());
        audioSeekBar.setProgress(0);
        seekPosition = 0;
       
        audioSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // audioSeekUpdater's moves only follow playback.
                if (fromUser) {
                    audioPlayer.seekTo(progress);
                    seekPosition = progress;
                }
                // The label reads the player's position, so after a user move it shows the time
                // sought to.
                audioTimeText.setText(calculateTime(audioPlayer.getCurrentPosition()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The update loop pauses during a drag so it does not fight the user's thumb.
                audioSeekHandler.removeCallbacks(audioSeekUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startAudioSeekUpdates();
            }
        });

    }

    public void startAudioSeekUpdates() {
        // Starts the 100 ms song seek loop; it runs after a drag on the song bar ends.
        audioSeekHandler.postDelayed(audioSeekUpdater, 100);
    }
    
    public void updateAudioSeekBar() {
        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        audioSeekHandler.postDelayed(seekBarUpdater, 100);
    }

	class AddSongClickListener implements OnClickListener{
		@Override
		public void onClick(View view){
			// Code 20 is what onActivityResult checks to accept the picked song.
			startActivityForResult(new Intent(A1.this, SongPickerActivity.class), 20);
		}
	}

	class VideoCompletionListener implements OnCompletionListener{
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When the video ends, the song pauses too, and videoCompleted makes the next play
            // press restart both.
            playPauseButton.setBackgroundResource(R.drawable.img_resume);
            if (audioPlayer != null){
                audioPlayer.pause();
            }
            videoCompleted = true;
        }
    }

    // Refreshes the playback time and pauses once the trim end is reached.
    class TimeUpdater implements Runnable{
		@Override
		public void run() {
			// The next run is posted before the end check, so the loop keeps running after pausing
			// at the trim end.
			int currPosition = videoView.getCurrentPosition();

			maximumTimeText.setText(calculateTime(maxTrimPosition));
			currentTimeText.setText(calculateTime(currPosition));
			songSeekBar.setProgress(currPosition);

			timeHandler.postDelayed(this, 100);
			// While maxTrimPosition is 0, no end pause happens. Once the position reaches or
			// passes the end, for example 20,040 against an end of 20,000, the video and a playing
			// song pause.
			if (maxTrimPosition != 0) {
				if (maxTrimPosition == videoView.getCurrentPosition() || maxTrimPosition < videoView.getCurrentPosition()){
				videoView.pause();	   
				    if (audioPlayer != null){
                        if(audioPlayer.isPlaying()){
                            audioPlayer.pause();
       				    }
				    }
				}
			}
		}
		
	}

	class VideoPreparedListener implements OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			
			// Kept so onClick and NoSoundClickListener can change the video's volume.
			videoAudioPlayer = mp;
			 // The seek bar, trim end and length label all start at the full video duration.
			 songSeekBar.setMax(mp.getDuration());
		     maxTrimPosition = mp.getDuration();
		     trimDurationText = calculateTime(mp.getDuration());  
		     maximumTimeText.setText(trimDurationText);

	         // A new bar covering 0 to the duration replaces whatever the container held, so a
	         // repeated prepare still leaves one bar.
	         trimRangeBar = new RangeSeekBar<>(A1.this);
	         
	         trimRangeBar.setRangeValues(0, mp.getDuration());	        
	         trimRangeBar.setSelectedMinValue(0);
	         trimRangeBar.setSelectedMaxValue(mp.getDuration());
	         
	         seekBarContainer.removeAllViews();
	         seekBarContainer.addView(trimRangeBar);
	         trimRangeBar.setOnRangeSeekBarChangeListener(A1.this);
			
		}
	
	}

	class NoSoundClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Toggles noVoice. Turning it on pauses the song and mutes the video; turning it off
			// restores only the video volume, and the song volume is set again on the next play
			// press.
			if(noVoice){
				noVoice = false;
				if (videoAudioPlayer != null) {
					videoAudioPlayer.setVolume(0.75f, 0.75f);
				}
                noSoundButton.setBackgroundResource(R.drawable.img_no_sound);
			}else {
				noVoice = true;
				if (audioPlayer != null){
					if(audioPlayer.isPlaying()){
						audioPlayer.pause();
						}
					}
                    if (videoAudioPlayer != null) {
                        videoAudioPlayer.setVolume(0, 0);
                    }
                    noSoundButton.setBackgroundResource(R.drawable.nosound2);
                }
        }
		
	}

	class ExtractResponseHandler extends ExecuteBinaryResponseHandler{
		/**
		 * Set in onFailure and read in onFinish, so a failed run skips the scan and the preview.
		 */
		private boolean failed;
		
		@Override
		@SuppressLint("ShowToast")
		public void onFailure(String message) {
			failed = true;
			Toast.makeText(A1.this, "fail", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onProgress(String message) {
			
		}
		
		@Override
		public void onStart() {
			
			// The dialog cannot be dismissed by the user while FFmpeg runs; onFinish closes it.
			progressDialog.setMessage("Please Wait");
			progressDialog.setCancelable(false);
			progressDialog.show();
			
		}
		
		@Override
		public void onFinish() {

            // The dialog closes first, so it goes away whether or not the run failed.
            progressDialog.dismiss();
            if (failed) {
                return;
            }

            // Exactly one broadcast is sent at each API level. Level 19 and up scan the new file,
            // and level 18 and below announce all external storage as mounted.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(MixerApplication.currentAudioPath))));
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
            }
            // Deletes inputvideo.mp4 from the mixer folder if it is there.
            final File file = new File(MixerApplication.savedfolderPathMixer+"/inputvideo.mp4");
            if (file.isFile()){
                file.delete();
            }
            MixerApplication.openedFromSavedAudio = false;

            // CLEAR_TOP removes activities above an existing AudioPreviewActivity instead of
            // stacking a new one. The interstitial then shows on top if one has loaded.
            Intent intent = new Intent(A1.this, AudioPreviewActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            showInterstitial();

        }
		
		@Override
		public void onSuccess(String message) {

			
		}
    }

	class RemoveSongClickListener implements OnClickListener{
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Clears the song choice so the next play press uses the video sound, swaps the song
			// panel for the add buttons, and pauses both players. The song player is kept, not
			// released.
			audioPicked = false;
			songPanelToHide.setVisibility(RelativeLayout.GONE);
        	buttonLayout.setVisibility(RelativeLayout.VISIBLE);
        if (audioPlayer != null){
            if(audioPlayer.isPlaying()){
            	audioPlayer.pause();
            	}
            }
        if (videoView.isPlaying()){
	        videoView.pause();
	        playPauseButton.setBackground(getResources().  
	        	        getDrawable(R.drawable.img_resume));
        }
			
		}
		
	}

    @Override
    protected void onDestroy() {
        // Stops both update loops and releases the song player. The video is paused here only when
        // the song was playing.
        if(mAdView != null){
            mAdView .destroy();
        }
        super.onDestroy();
        timeHandler.removeCallbacks(timeUpdater);
        audioSeekHandler.removeCallbacks(audioSeekUpdater);
        if (audioPlayer != null) {
            if(audioPlayer.isPlaying()){
                audioPlayer.pause();
                if (videoView.isPlaying()){
                    videoView.pause();
                }
            }
            audioPlayer.release();
         }
    }
 
    @Override
    protected void onPause() {
        if(mAdView != null){
            mAdView .pause();
        }
        super.onPause();
        // The song pauses when the activity leaves the foreground, and the video pauses with it
        // only if the song was playing.
        if (audioPlayer != null) {
            if(audioPlayer.isPlaying()){
                audioPlayer.pause();

                if (videoView.isPlaying()){
                    videoView.pause();
                }
            }
         }
    }


    @Override
    @SuppressLint("NewApi")
    protected void onRestart() {
    	
    	super.onRestart();
    	// Resets the play button to the resume icon on return to the activity.
    	playPauseButton.setBackground(getResources().  
    	        getDrawable(R.drawable.img_resume));

    }

	private void showInterstitial() {

        // If no interstitial is ready, a load starts so that one can be shown after a later save.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private  void loadInterstitial() {
        // Skips a new request while an ad is already loaded.
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView != null){
            mAdView .resume();
        }
    }
}
