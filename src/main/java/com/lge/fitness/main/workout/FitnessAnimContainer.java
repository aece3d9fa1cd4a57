/*
 * Builds frame-by-frame image animations for a progress dialog (3 frames) and a splash screen (30
 * frames), both at 30 frames per second, through a lazily created shared instance. Each
 * FramesSequenceAnimation repeatedly posts a Runnable on a Handler. On each tick it decodes the
 * next drawable into one reusable bitmap where possible and sets it on an ImageView that is held
 * only through a SoftReference. start and stop flip a flag that the Runnable checks on every tick,
 * so stopping takes effect at the next frame.
 */
package com.lge.fitness.main.workout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.lge.fitness.R;

import java.lang.ref.SoftReference;

public class FitnessAnimContainer {
	public final int FPS = 30;
	private static FitnessAnimContainer mInstance;

	private FitnessAnimContainer() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static FitnessAnimContainer getInstance() {
		if (mInstance == null) {
			mInstance = new FitnessAnimContainer();
		}
		return mInstance;
	}

	private int[] mProgressAnimFrames = new int[] {
			R.drawable.bpm_graph_00,
			R.drawable.bpm_graph_01,
			R.drawable.bpm_graph_02
	};

	private int[] mSplashAnimFrames = new int[] {
			R.drawable.bpm_graph_00,
			R.drawable.bpm_graph_01,
			R.drawable.bpm_graph_02,
			R.drawable.bpm_graph_03,
			R.drawable.bpm_graph_04,
			R.drawable.bpm_graph_05,
			R.drawable.bpm_graph_06,
			R.drawable.bpm_graph_07,
			R.drawable.bpm_graph_08,
			R.drawable.bpm_graph_09,
			R.drawable.bpm_graph_10,
			R.drawable.bpm_graph_11,
			R.drawable.bpm_graph_12,
			R.drawable.bpm_graph_13,
			R.drawable.bpm_graph_14,
			R.drawable.bpm_graph_15,
			R.drawable.bpm_graph_16,
			R.drawable.bpm_graph_17,
			R.drawable.bpm_graph_18,
			R.drawable.bpm_graph_19,
			R.drawable.bpm_graph_20,
			R.drawable.bpm_graph_21,
			R.drawable.bpm_graph_22,
			R.drawable.bpm_graph_23,
			R.drawable.bpm_graph_24,
			R.drawable.bpm_graph_25,
			R.drawable.bpm_graph_26,
			R.drawable.bpm_graph_27,
			R.drawable.bpm_graph_28,
			R.drawable.bpm_graph_29
	};

	// ProgressDialog
	public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
		// Each call builds a new animation object; the frame arrays are shared between animations
		// but are only read.
		return new FramesSequenceAnimation(imageView, mProgressAnimFrames, FPS);
	}

	// Splash
	public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
		return new FramesSequenceAnimation(imageView, mSplashAnimFrames, FPS);
	}

	public class OnAnimationStoppedListener {
		public void AnimationStopped() {
		}
	}

	public class FramesSequenceAnimation {
		private int[] mFrames; // IMAGE ARRAY
		private int mIndex; // IMAGE INDEX

		private boolean mShouldRun; // LOOP
		private boolean mIsRunning; // RUNNING NOW

		private SoftReference<ImageView> mSoftReferenceImageView; // SOFT REFERENCE TO DRAW INTERFACE
		private Handler mHandler; // HANDLER FOR TIMER INTERRUPT

		private int mDelayMillis;

		private Bitmap mBitmap = null;
		private BitmapFactory.Options mBitmapOptions;

		/**
		 * The no-argument Handler binds to the calling thread's Looper, so this must be called on
		 * a thread that has one, and every frame is then drawn on that thread.
		 */
		public FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
			mHandler = new Handler();

			mFrames = frames;
			mIndex = -1;

			mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
			mShouldRun = false;
			mIsRunning = false;

			// This is integer division: 30 fps gives 33 ms per frame, so one loop of the 30-frame
			// splash lasts about 990 ms.
			mDelayMillis = 1000 / fps;

			// The first frame is shown at once, before start, and its bitmap sizes the reusable
			// buffer below; the cast that follows requires this drawable to be a BitmapDrawable.
			imageView.setImageResource(mFrames[0]);

			// Use BitmapFactory.Options with inBitmap field to reuse a bitmap implementation
			if (Build.VERSION.SDK_INT >= 11) {
				final Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Bitmap.Config config = bmp.getConfig();

				// A mutable bitmap with the first frame's size and config becomes inBitmap, so
				// each decode writes into it instead of allocating a new bitmap.
				mBitmap = Bitmap.createBitmap(width, height, config);
				mBitmapOptions = new BitmapFactory.Options();
				mBitmapOptions.inBitmap = mBitmap;
				mBitmapOptions.inMutable = true;
				mBitmapOptions.inSampleSize = 1;
			}
		}

		/**
		 * mIndex starts at -1, so the first tick shows frame 0; with 3 frames the order is 0, 1,
		 * 2, 0 and so on.
		 */
		private int getNext() {
			mIndex++;
			if (mIndex >= mFrames.length)
				mIndex = 0;
			return mFrames[mIndex];
		}

		public synchronized void start() {
			mShouldRun = true;

			// If a Runnable chain is already live, posting another would double the frame rate;
			// because mShouldRun is set first, a chain that stop flagged but that has not yet
			// ticked keeps going.
			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					final ImageView imageView = mSoftReferenceImageView.get();
					// The chain ends when it has been stopped or when the ImageView has been
					// garbage-collected, and clearing mIsRunning lets the next start post a fresh
					// Runnable.
					if (!mShouldRun || imageView == null) {
						mIsRunning = false;
						return;
					}

					mIsRunning = true;
					// The next tick is scheduled before the frame work, so the interval stays
					// steady whatever happens while drawing.
					mHandler.postDelayed(this, mDelayMillis);

					// While the view is not shown, the chain keeps ticking but the frames do not
					// advance.
					if (imageView.isShown()) {
						int imageRes = getNext();
						if (mBitmap != null) { // so Build.VERSION.SDK_INT >= 11
							Bitmap bitmap = null;
							try {
								bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A failed decode falls back to setImageResource and drops the
							// reusable bitmap for good, so later ticks take the plain
							// setImageResource branch.
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageResource(imageRes);
								mBitmap.recycle();
								mBitmap = null;
							}
						} else {
							imageView.setImageResource(imageRes);
						}
					}
				}
			};

			mHandler.post(runnable);
		}

		/**
		 * This only clears the flag; the Runnable sees it on its next tick and ends the chain.
		 */
		public synchronized void stop() {
			mShouldRun = false;
		}

		/**
		 * Reports whether running was requested, not whether the Runnable chain is still alive.
		 */
		public synchronized boolean isRunning() {
			return mShouldRun;
		}
	}

}
