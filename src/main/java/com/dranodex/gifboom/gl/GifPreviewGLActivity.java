/*
 * Plays a list of photo files as a looping animation on a GL surface, with controls for speed,
 * rotation, loop direction, colour filter and text overlays, and exports the result. A main-thread
 * Handler posts frameTicker after frameDuration milliseconds; scheduleFrame and pauseAnimation
 * share that handler and the paused flag, while nextFrame steps frameIndex by the chosen direction
 * and fetches bitmaps through an LRU cache of decoded files. Filter changes go to the renderer's
 * thread through queueRender. Text overlays round-trip through TextToolActivity under request code
 * 401, and onActivityResult adds, updates or removes the selected overlay. Export builds a
 * progress dialog and GifExportTask in generateGif; exportGif and saveMp4 report through
 * generateTask, so it must be set first.
 */
package com.dranodex.gifboom.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.BaseActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TextToolActivity;
import com.dranodex.gifboom.encoder.VideoEncoder;
import com.dranodex.gifboom.gl.filter.FilterEffect;
import com.dranodex.gifboom.model.GifData;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.GifProgressListener;
import com.dranodex.gifboom.util.UploadStatus;
import com.dranodex.gifboom.util.Utils;
import com.dranodex.gifboom.widget.AnimateDirection;
import com.dranodex.gifboom.widget.EditableTextData;
import com.dranodex.gifboom.widget.EditableTextListener;
import com.dranodex.gifboom.widget.EditableTextView;
import com.dranodex.gifboom.widget.SlidingHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.widget.SeekBar;

public class GifPreviewGLActivity extends BaseActivity implements EditableTextListener {
	static int counter = 0;
	GBGLSurfaceView previewView;
	protected Bitmap bitmap;

    /**
     * Keyed by file path and sized in bytes in onCreate, so only a few decoded frames stay in
     * memory and evicted ones are decoded again on demand.
     */
    private LruCache<String, Bitmap> bitmapCache;

    
	private ImageButton loopModeButton;
	private ImageButton rotateButton;
    private ImageButton addTextButton;
    private SeekBar speedSeekBar;
    EditableTextView selectedText;
    private FrameLayout textFrame;

	private int screenWidth;
	private int screenHeight;
	int imageWidth;
	int imageHeight;
	private int targetWidth;
	private int targetHeight;
	private ImageButton confirmButton;
	private SlidingHorizontalScrollView filterScrollView;
	private LinearLayout filterWrapper;
	int selectedFilterIndex;
	Button selectedFilterButton;
	int rotation;
	/**
	 * One factory per filter button; the array index is what selectedFilterIndex holds and
	 * applyFilter takes, and index 0 is the one marked selected at startup.
	 */
	private final FilterFactory[] filters = {
			new FilterFactory(this, R.string.filter_original, R.drawable.filter_original_default,  R.drawable.filter_original_selected, R.drawable.filter_original_selected),
			new FilterFactory(this, R.string.filter_rome,  R.drawable.filter_rome_default, R.drawable.filter_rome_selected, R.drawable.filter_rome_selected),
			new FilterFactory(this, R.string.filter_moscow, R.drawable.filter_moscow_default, R.drawable.filter_moscow_selected, R.drawable.filter_moscow_selected),
			new FilterFactory(this, R.string.filter_paris,R.drawable.filter_paris_default, R.drawable.filter_paris_selected, R.drawable.filter_paris_selected),
			new FilterFactory(this, R.string.filter_havana, R.drawable.filter_havana_default, R.drawable.filter_havana_selected, R.drawable.filter_havana_selected),
			new FilterFactory(this, R.string.filter_berlin, R.drawable.filter_berlin_default, R.drawable.filter_berlin_selected, R.drawable.filter_berlin_selected),
            new FilterFactory(this, R.string.filter_tokyo, R.drawable.filter_tokyo_default, R.drawable.filter_tokyo_selected, R.drawable.filter_tokyo_selected),
            new FilterFactory(this, R.string.filter_london, R.drawable.filter_london_default, R.drawable.filter_london_selected, R.drawable.filter_london_selected),
            new FilterFactory(this, R.string.filter_sydney,  R.drawable.filter_sydney_default, R.drawable.filter_sydney_selected, R.drawable.filter_sydney_selected),
            new FilterFactory(this, R.string.filter_rio, R.drawable.filter_rio_default, R.drawable.filter_rio_selected, R.drawable.filter_rio_selected)
	};
	Item item;
	
    ArrayList<String> photoPaths;
	/**
	 * Index of the frame last handed out; starting at 0 means the first forward step shows frame
	 * 1.
	 */
	int frameIndex = 0;
	/**
	 * Milliseconds between frames; stays 200 until the user moves the seek bar, because its
	 * starting progress is set before its listener is attached.
	 */
	int frameDuration = 200;
	AnimateDirection direction = AnimateDirection.FORWARD;
	/**
	 * Read only in the bounce (FORWARDREVERSEFORWARD) branch of nextFrame, where it records which
	 * way the index is moving.
	 */
	private boolean bouncingForward = true;
	Handler handler = new Handler();
	FrameTicker frameTicker = new FrameTicker(this);
	boolean paused;
	/**
	 * Must be assigned before exportGif or saveMp4 run, since both call reportProgress on it.
	 */
	GifExportTask generateTask;
	
	/**
	 * Maps seek bar 0..100 to 10000/(2v+1) ms: v=0 gives 10000, v=49 gives 101, v=100 gives 49
	 * (49.75 truncated). Rescheduling makes the new delay apply at once.
	 */
	private void updateSpeed(int value) {
        frameDuration = (int) (10000.0 / ((value * 2 + 1) * 1.0));
        Log.d(GifPreviewGLActivity.class.getSimpleName(), "Frame Duration: " + frameDuration);
        scheduleFrame();
	}
	
	/**
	 * Remembers the view so onActivityResult updates it instead of creating a new overlay.
	 */
	private void openTextEditor(EditableTextView view) {
        selectedText = view;
        Intent intent = new Intent(this, TextToolActivity.class);
        intent.putExtra("com.dranodex.gifboom.textdata", view.getTextData());
        startActivityForResult(intent, 401);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}
	
    @Override
	public void onReeditRequested(EditableTextView textView) {
        openTextEditor(textView);			
	}

	@Override
	public void onDeleteRequested(EditableTextView textView) {
        removeTextOverlay(textView);
        selectedText = null;
	}
	
	/**
	 * The new view becomes the selection, so a later re-edit result updates it.
	 */
	private void addTextOverlay(EditableTextData data) {
        selectedText = new EditableTextView(this);
        selectedText.setEditableTextViewListener(this);
        selectedText.setTextData(data);
        selectedText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textFrame.addView(selectedText);
	}
	
	private void removeTextOverlay(EditableTextView textView) {
        textFrame.removeView(textView);
	}
	
    /**
     * Returns the bitmap for the next position, or null if the file is missing or cannot be
     * decoded.
     */
    final Bitmap nextFrame() {
    	Bitmap frameBitmap = null;
    	final int size = photoPaths.size();
		// A single photo is reloaded each tick without touching frameIndex.
		if (size == 1) {
			frameBitmap = loadBitmap(photoPaths.get(0));
		} else {
			// Forward and reverse wrap with modulo, so the index stays in 0..size-1 even after a
			// mode switch.
			if (direction == AnimateDirection.FORWARD) {
				frameIndex = (frameIndex + 1) % size;
			} else if (direction == AnimateDirection.REVERSE) {
				frameIndex = (frameIndex - 1 + size) % size;
			} else {
				// Bounce never repeats the end frames: for 3 frames starting at 0 the sequence is
				// 1, 2, 1, 0, 1, 2, stepping back two on overshooting the end and jumping to 1 on
				// passing 0.
				if (bouncingForward) {
					frameIndex++;
					if (frameIndex >= size) {
						frameIndex-=2;
						bouncingForward = false;
					}
				} else {
					frameIndex--;
					if (frameIndex < 0){ 
						frameIndex = 1;
						bouncingForward = true;
					}
				}
			}

			frameBitmap = loadBitmap(photoPaths.get(frameIndex));
		}
		return frameBitmap;
    }

	/**
	 * A null path or missing file gives null; a cached bitmap is reused unless recycled, otherwise
	 * the file is decoded and cached.
	 */
	public Bitmap loadBitmap(String filePath) {
		if (filePath != null && new File(filePath).exists()) {
			Bitmap bitmap = bitmapCache.get(filePath);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap  = decodeBitmap(filePath);
			} 
			return bitmap;
		}
		return null;
		
	}
	
	/**
	 * RGB_565 stores 2 bytes per pixel, half of ARGB_8888, so more frames fit the cache budget. A
	 * failed decode is not cached and is retried on the next request.
	 */
	private Bitmap decodeBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        final Bitmap bitmap =  BitmapFactory.decodeFile (filePath, options);
        if (bitmap != null) {
        	bitmapCache.put(filePath, bitmap);
        }
		return bitmap;
	}

	/**
	 * Moves the item to PREPARING, builds the frames with progress, and on success marks it
	 * UPLOADING and returns true. On failure it returns false with the state left at PREPARING.
	 * Toasts go through runOnUiThread, so this can run on a worker thread.
	 */
	protected boolean exportGif(Item item) {
		item.setState(UploadStatus.PREPARING);
		GifData gifData = item.getGif();
		boolean success = BitmapUtils.prepareFrames(gifData, new GifProgressListener() {
			@Override
			public void onProgress(int progress) {
				// On legacy devices frame preparation fills 0..50 and saveMp4 fills 50..100 of the
				// same bar.
				int p = ((Utils.isLegacyDevice()) ? (progress / 2) : progress);
				generateTask.reportProgress(p);
			}
		});
		if (!success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GifPreviewGLActivity.this, R.string.error_failed_to_generate_gif, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// The success toast and gallery save follow even if saveMp4 failed, since saveMp4
			// handles its own errors.
			if (Utils.isLegacyDevice()) { //encode as mp4
				saveMp4(item, gifData);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GifPreviewGLActivity.this, R.string.gif_saved_to_gallery, Toast.LENGTH_SHORT).show();
				}
			});
				
			if (App.getPrefs().getBoolean("save_to_camera_roll", false)) {
				BitmapUtils.saveToGallery(item);
			}
			item.setState(UploadStatus.UPLOADING);
			return true;
		}
		return false;
	}
	
	/**
	 * Encodes the prepared frames into an mp4 at the item's mp4 path. Its frame order follows the
	 * GIF's loop direction.
	 */
	public void saveMp4(Item item, GifData gifData) {
		try {
			VideoEncoder videoEncoder = new VideoEncoder();
			String path = item.getMp4Path(App.getAppContext());
			// The clip plays at the GIF's speed.
			int frameDuration = gifData.getFrameDuration();
			String filePath = gifData.getFrames().get(0);
			// Size comes from the first frame's header only; every frame is then decoded scaled to
			// that size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int width = options.outWidth;
			// Odd sizes are rounded down by one, e.g. 481x641 becomes 480x640.
			if (width % 2 != 0) {
				width--;
			}
			int height = options.outHeight;
			if (height % 2 != 0) {
				height--;
			}
			boolean success = videoEncoder.openFile(path, width, height, frameDuration);
			Log.d(GifPreviewGLActivity.class.getSimpleName(), "opened video file: " + success + " width:" + width + " height:" + height);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			int size = gifData.getFrames().size();
			int gifFrameCount = gifData.getFrames().size();
			int baseProgress = 50;
			// Forward progress runs 50 + i*50/n; with 10 frames the last report is 95.
			if (gifData.getDirection() == AnimateDirection.FORWARD) {
				for (int i = 0; i < size ; i++) {
    				videoEncoder.addImage(i, BitmapUtils.decodeScaled(gifData.getFrames().get(i), 0, width, height, Bitmap.Config.RGB_565));
    				generateTask.reportProgress((baseProgress + ( i * 50 / gifFrameCount)));
				}
			} else {
				if (gifData.getDirection() == AnimateDirection.REVERSE) {
					// Frames are added last to first; progress counts frames already added, not
					// the index.
					for (int i = size - 1; i >=0 ; i--) {
						videoEncoder.addImage(i, BitmapUtils.decodeScaled(gifData.getFrames().get(i), 0, width, height, Bitmap.Config.RGB_565));
	    				generateTask.reportProgress((baseProgress + (( (size - 1 - i) * 50 / gifFrameCount))));
					}
				} else {
					// Ping-pong plays all frames, then goes back from n-2 down to 1, so the ends
					// don't repeat at the seam: 4 frames give 0,1,2,3,2,1. Progress fills 50..75,
					// then 75..100.
					for (int i = 0; i < size ; i++) {
						videoEncoder.addImage(i, BitmapUtils.decodeScaled(gifData.getFrames().get(i), 0, width, height, Bitmap.Config.RGB_565));
	    				generateTask.reportProgress((baseProgress + ( i * 25 / gifFrameCount)));
					}
					baseProgress += 25;
					for (int i = size - 2; i >=1 ; i--) {
						videoEncoder.addImage(i, BitmapUtils.decodeScaled(gifData.getFrames().get(i), 0, width, height, Bitmap.Config.RGB_565));
	    				// Math.max keeps the divisor at least 1: with 3 frames the back pass adds
	    				// only frame 1, and 3-3 would otherwise divide by zero.
	    				generateTask.reportProgress((baseProgress + (( (size - 2 - i) * 25 / Math.max(1, gifFrameCount - 3)))));
					}
				}
			}
			videoEncoder.closeFile();
		} catch (Throwable t) {
			Log.e(GifPreviewGLActivity.class.getSimpleName(), "cannot create mp4: ", t);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GifPreviewGLActivity.this, R.string.error_failed_to_generate_mp4, Toast.LENGTH_SHORT).show();
				}
			});
		    try {
				// A partial mp4 is removed, so the upload doesn't send it as the movie.
				new File(item.getMp4Path(App.getAppContext())).delete();
				item.getPrimaryMedia().setFlags(0);
			} catch (Exception e) {
			}
		}
		
	}

    /**
     * Skipped when the activity is finishing, so no dialog is shown for a window that is going
     * away.
     */
    final void showGenerateError() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(R.string.failed_to_generate_gif).setCancelable(false)
                             .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            if (!isFinishing()) {
                                dialog.dismiss();
                            }
						}
			}).create().show();
        }
    }
    
    /**
     * Cycles 0, 90, 180, 270, 0; the layout is resized because 90 and 270 swap width and height.
     */
    final void rotate() {
        rotation = (rotation + 90) % 360;
        previewView.getRenderer().setRotation(rotation);
        updatePreviewSize();
    }    
	
    /**
     * Any earlier dialog is dismissed first, and progressText is bound before the task starts so
     * progress can update it.
     */
    final void generateGif() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressText = (TextView) progressDialog.findViewById(R.id.progressText);
        progressText.setVisibility(View.VISIBLE);
        progressDialog.show();
        generateTask = new GifExportTask(this);
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the pool executor is requested explicitly there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        	generateTask.execute("");
		} else {
        	generateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 401) {
			if (resultCode == RESULT_OK) {
				EditableTextData textData = (EditableTextData) data.getParcelableExtra("com.dranodex.gifboom.textdata");
				if (textData.getText() != null && textData.getText().length() != 0) {
					if (selectedText == null) {
						addTextOverlay(textData);
					} else {
						selectedText.setTextData(textData);
					}
					selectedText.setSelected(true);
				} else if (selectedText != null) {
			        removeTextOverlay(selectedText);
			        selectedText = null;
				}
			}
			overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		} else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
        // The budget is 1048576 bytes counted per bitmap: a 640x480 RGB_565 frame takes 614400, so
        // only one such frame fits at a time.
        bitmapCache = new LruCache<String, Bitmap>(1048576) {
	        @Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return  bitmap.getRowBytes() * bitmap.getHeight();
			}  
	    };
	    
	    setContentView(R.layout.layout_gifpreviewgl_activity);
	    previewView = (GBGLSurfaceView) findViewById(R.id.image_preview);
	    textFrame = (FrameLayout) findViewById(R.id.text_frame_view);
	    previewView.setClickable(true);
	    previewView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
	            if (selectedText != null) {
	                selectedText.setSelected(false);
	                selectedText.invalidate();
	            }		
			}
		});
	    
	    loopModeButton = (ImageButton) findViewById(R.id.preview_loopmode_imageButton); 
	    loopModeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Utils.logFlurryEvent("GifPreview_ToggleLoopMode");
				toggleLoopMode();
			}
		});
	    rotateButton = (ImageButton) findViewById(R.id.preview_rotate_imageButton); 
	    rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.logFlurryEvent("GifPreview_Rotate");
				rotate();
			}
		});
	    addTextButton = (ImageButton) findViewById(R.id.preview_addtext_imageButton);
        addTextButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Utils.logFlurryEvent("GifPreview_AddText");
				addText();
			}
		});
        
	    speedSeekBar = (SeekBar) findViewById(R.id.speed_seekBar);
	    speedSeekBar.setMax(100);
	    speedSeekBar.setProgress(49);
	    speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateSpeed(progress);
			}
		});
	    // Paths come from the launching intent or, after recreation, from saved state; without
	    // them the screen closes.
	    photoPaths = IntentUtils.getStringListOrExtra("com.dranodex.gifboom.photo_paths", getIntent(), savedInstanceState);
	    if (photoPaths != null) {
	    	DisplayMetrics metrics = getResources().getDisplayMetrics();
	    	screenWidth = metrics.widthPixels;
	        screenHeight = metrics.heightPixels;
	        // COMPLEX_UNIT_PX returns the value unchanged, so targetWidth is the screen width in
	        // pixels.
	        targetWidth = (int) TypedValue.applyDimension(
	        		TypedValue.COMPLEX_UNIT_PX, metrics.widthPixels, metrics);
	        if (photoPaths.size() > 0) {
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	            // Bounds-only decode reads the first frame's size without allocating pixels.
	            BitmapFactory.decodeFile(photoPaths.get(0), options);
	            imageWidth = options.outWidth;
	            imageHeight = options.outHeight;
	            // Frames under 64 px on either side are rejected; an unreadable file reports -1
	            // and is rejected too.
	            if (imageWidth < 64 || imageHeight < 64 ) {
	            	Toast.makeText(this, R.string.error_image_too_small, Toast.LENGTH_SHORT).show();
	            	finish();
	    			return;
	            }
	            //scale image by width, height will need to be even
	            
	            if (targetWidth % 2 != 0) {
	            	targetWidth--;
	            }
	            // Height keeps the image's aspect: a 1080 px width and a 640x481 image give 811,
	            // rounded down to 810.
	            targetHeight = targetWidth * imageHeight / imageWidth;
	            if (targetHeight % 2 != 0) {
	            	targetHeight--;
	            }
	            //scale preview by screen width
	            screenHeight = screenWidth * imageHeight / imageWidth;
        		if (screenHeight % 2 != 0) {
        			screenHeight--;
	            }
	            updatePreviewSize();
	        }
	        confirmButton = (ImageButton) findViewById(R.id.camera_topbar_rightbutton);
	        confirmButton.setEnabled(true);
	        confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.logFlurryEvent("GifPreview_GenerateGif");
					generateGif();
				}
			});
	        
	        ImageButton cancel = (ImageButton) findViewById(R.id.camera_topbar_leftbutton); 
	        cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});	        
	        filterScrollView =   (SlidingHorizontalScrollView) findViewById(R.id.photo_filter_scrollview);
	        filterWrapper = (LinearLayout) findViewById(R.id.filter_frame_wrapper);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.setMargins(0,0,0,0);
	        final Resources resources = getResources();
	        // One button per filter; a tap on the current filter does nothing, otherwise selection
	        // moves and the new filter is queued for the renderer.
	        for (int i = 0 ; i < filters.length; i++) {
	        	final Button button = new Button(this);
	        	button.setBackgroundColor(Color.RED);
	        	final int index = i;
	        	final FilterFactory filter = filters[i];
	        	button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (selectedFilterIndex != index) { 
							if (selectedFilterButton != null) {
								selectedFilterButton.setSelected(false);
							}
							button.setSelected(true);
							selectedFilterButton = button;
							FilterEffect filterEffect = filter.createFilter();
							queueRender(filterEffect);
							selectedFilterIndex = index;
						}
					}});
				// The selected state is added before WILD_CARD because StateListDrawable uses the
				// first matching entry.
				StateListDrawable background = new StateListDrawable();
				background.addState(new int[]{android.R.attr.state_selected}, resources.getDrawable(filter.selectedDrawableId));
	        	background.addState(StateSet.WILD_CARD, resources.getDrawable(filter.defaultDrawableId));
				button.setBackgroundDrawable(background);
				button.setDrawingCacheEnabled(false);
				// selectedFilterIndex starts at 0, so the first button begins selected.
				if (i == this.selectedFilterIndex) {
					button.setSelected(true);
					selectedFilterButton = button;
				}
				filterWrapper.addView(button, params);
	        }
	        // Starts the animation loop.
	        this.scheduleFrame();
	    } else {
            Toast.makeText(this, R.string.error_no_photos, Toast.LENGTH_SHORT).show();
            finish();
        }
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Pauses the GL surface and stops frame ticks while the activity is hidden.
        previewView.onPause();
        pauseAnimation();
	}

	@Override
	protected void onResume() {
        super.onResume();
        setMaxBrightness();
        this.previewView.onResume();        
        // The current filter is queued again after resume, which prepares it anew and restarts the
        // frame loop.
        if (selectedFilterIndex >= 0) {
        	applyFilter(selectedFilterIndex);
        } else {
            scheduleFrame();
        }
	}
	
	/**
	 * Scales by the longer image side so the preview fits a screen-width box: on a 1080 px screen
	 * a 640x480 image becomes 1080x810 and a 480x640 one 810x1080. Sizes are forced even, swapped
	 * for 90 and 270 degrees, and the text frame gets the same size so overlays line up.
	 */
	private void updatePreviewSize() {
		ViewGroup.LayoutParams params = previewView.getLayoutParams();
		final float scale  = (imageWidth > imageHeight ? (screenWidth * 1.0f / imageWidth) : (screenWidth * 1.0f / imageHeight)); 
		int width = (int) (imageWidth * scale);
		int height = (int) (imageHeight * scale);
		if (height % 2 != 0) {
			height--;
		}
		
		if (width % 2 != 0) {
			width--;
		}
		if (rotation % 180 == 90) {
			params.width = height;
			params.height = width;
		}else{
			params.width = width;
			params.height = height;
		}
		
		previewView.setLayoutParams(params);
        textFrame.setLayoutParams(params);
	}
	
	/**
	 * Runs on the renderer's thread, so prepare happens where that thread's GL context is current.
	 * Animation is paused while the filter changes and then rescheduled.
	 */
	private void queueRender(final FilterEffect filter) {
		previewView.queueEvent(new Runnable() {

			@Override
			public void run() {
                pauseAnimation();
				filter.prepare();
				previewView.getRenderer().setFilter(filter);
				previewView.requestRender();
	            scheduleFrame();
			}});
	}
	
	private void applyFilter(int index) {
        queueRender(filters[index].createFilter());
	}
	
	/**
	 * Removing the pending tick first keeps only one queued, so repeated calls, such as while
	 * dragging the speed bar, do not stack up frames.
	 */
	public void scheduleFrame() {
        paused = false;
        handler.removeCallbacks(frameTicker);
        handler.postDelayed(frameTicker, frameDuration);
    }
	
	public void pauseAnimation() {
        paused = true;
        handler.removeCallbacks(frameTicker);
	}
	
	/**
	 * Cycles forward, reverse, then bounce, and back to forward, updating the icon to match.
	 */
	final void toggleLoopMode() {
        if (direction == AnimateDirection.FORWARD) {
            direction = AnimateDirection.REVERSE;
            loopModeButton.setImageResource(R.drawable.icon_reverse);
        } else if (direction == AnimateDirection.REVERSE) {
            direction = AnimateDirection.FORWARDREVERSEFORWARD;
            loopModeButton.setImageResource(R.drawable.icon_repeat);
        } else {
            direction = AnimateDirection.FORWARD;
            loopModeButton.setImageResource(R.drawable.icon_forward);
        }
        scheduleFrame();		
	}
	
	private void setMaxBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 1.0 is full brightness and applies to this window only.
        params.screenBrightness = 1.0f;
        window.setAttributes(params);
	}
    
	
	/**
	 * An existing overlay is reopened for editing rather than adding a second; otherwise the
	 * editor starts with empty text data.
	 */
	final void addText() {
        if (selectedText != null) {
            openTextEditor(selectedText);
        } else {
            selectedText = null;
            Intent intent = new Intent(this, TextToolActivity.class);
            intent.putExtra("com.dranodex.gifboom.textdata", new EditableTextData());
            startActivityForResult(intent, 401);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
	}
 
	/**
	 * Package-visible and set up by generateGif; progressText is bound to the dialog's progress
	 * label.
	 */
	Dialog progressDialog;
	TextView progressText;
    
}
