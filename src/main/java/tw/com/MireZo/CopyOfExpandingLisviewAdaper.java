/*
 * A list adapter whose rows bind text and images from one map per position and hold a section that
 * a tap on a trigger area opens or closes with a height animation. The open or closed state of
 * each position lives in isExpanded, so a recycled row view is restored to its own position's
 * state. setTextReference must run before rows are drawn, because it sizes that array to the data
 * list. Image values that contain "http" load through the shared ImageLoader, which
 * initImageLoader configures once. Any other image value is used as a drawable resource id.
 */
package tw.com.MireZo;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CopyOfExpandingLisviewAdaper extends EazyAdapter {

	public static final String TAG = "ExpandingListAdapter";
	/**
	 * Values for setAnimationType; animationType starts as KEY_UP2DOWN.
	 */
	public static final int KEY_UP2DOWN = 0;
	public static final int KEY_DOWN2OUP = 1;
	public static final int KEY_LEFT2RIGHT = 2;
	public static final int KEY_RIGHT2LEFT = 3;

	/**
	 * toggleImgID stays -1 until setToggleImag is called, and getView treats -1 as a row with no
	 * toggle image.
	 */
	int idTrigerExpand, idToExpand, toggleImgID = -1, expandedToggleImg,
			foldedToggleImg, animationType = KEY_UP2DOWN, animationDuration = 500,
			noItemLayout;
	/**
	 * One flag per data position, read in getView and in the click and layout listeners, so a
	 * row's state follows its position rather than its recycled view.
	 */
	private boolean[] isExpanded;

	public CopyOfExpandingLisviewAdaper(Activity activity, int ItemsLayoutId) {
		super(activity, ItemsLayoutId);
	}

	/**
	 * Configures the ImageLoader singleton only when it is not yet initialised, so repeated calls
	 * keep the first setup. It uses three threads below normal priority, a frequency-limited
	 * memory cache, an unlimited disc cache under "alrawda/Cache" and MD5-based file names.
	 */
	void initImageLoader() {
		imageLoader = ImageLoader.getInstance();

		if (!imageLoader.isInited()) {
			File cacheDir = StorageUtils.getOwnCacheDirectory(activity,
					"alrawda/Cache");
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					activity)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.memoryCache(
							new UsingFreqLimitedMemoryCache(2 * 1000 * 1000))
					.memoryCacheSize(1500000).denyCacheImageMultipleSizesInMemory()
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.build();
			imageLoader.init(config);
		}

	}

	/**
	 * Setting an image view id switches getView to the branch that also swaps the toggle image
	 * when a row opens or closes.
	 */
	public void setToggleImag(int idOfImageview, int expandedImg, int foldedImg) {
		this.toggleImgID = idOfImageview;
		this.expandedToggleImg = expandedImg;
		this.foldedToggleImg = foldedImg;
	}

	public void setLayoutToExpand(int idToTriggerExpand, int idToExpand) {
		this.idTrigerExpand = idToTriggerExpand;
		this.idToExpand = idToExpand;
	}

	/**
	 * Allocates a new all-false flag array sized to the new list, so replacing the data folds
	 * every row, then hands the list to the base adapter.
	 */
	public void setTextReference(
			ArrayList<HashMap<String, String>> arrayListOfValue, String[] KEYs,
			int[] intOfLayout) {
		isExpanded = new boolean[arrayListOfValue.size()];
		super.setTextReference(arrayListOfValue, KEYs, intOfLayout);
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public void setAnimationDuration(int mSec) {
		this.animationDuration = mSec;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setLayoutOfItem(int layoutId) {
		this.layoutID = layoutId;
	}

	/**
	 * Reuses convertView when one is given, wires the trigger's click listener, fills text and
	 * images from the position's map, and queues a one-time layout listener that applies the
	 * stored open or closed state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View item = null;
		if (convertView == null) {
			item = layoutInflater.inflate(layoutID, null);
		} else {
			item = convertView;
		}

		final RelativeLayout viewTriger = (RelativeLayout) item
				.findViewById(idTrigerExpand);
		final RelativeLayout viewExpand = (RelativeLayout) item
				.findViewById(idToExpand);

		if (toggleImgID != -1) {
			final ImageView imageview_toogleImg = (ImageView) item
					.findViewById(toggleImgID);
			viewTriger.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// In this branch the section becomes visible on the first animation frame,
					// because animate sets VISIBLE itself when growing.
					if (viewExpand.getVisibility() == View.GONE) {
						animate(viewExpand, 800, false);
						isExpanded[position] = true;
						imageview_toogleImg.setImageResource(expandedToggleImg);
					} else {
						animate(viewExpand, 800, true);
						isExpanded[position] = false;
						imageview_toogleImg.setImageResource(foldedToggleImg);
					}
				}
			});

			// Recycled views may carry another position's image, so the toggle image is reset from
			// the stored flag on every bind.
			if (isExpanded[position]) {
				imageview_toogleImg.setImageResource(expandedToggleImg);
			} else {
				imageview_toogleImg.setImageResource(foldedToggleImg);
			}
		} else {
			viewTriger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewExpand.getVisibility() == View.GONE) {
						viewExpand.setVisibility(View.VISIBLE);
						animate(viewExpand, 800, false);
						isExpanded[position] = true;
					} else {
						animate(viewExpand, 800, true);
						isExpanded[position] = false;
					}
				}
			});
		}

		// The empty-state layout replaces the row only when both the text and image lists are null
		// or empty.
		if (noItemLayout != -1 && (textArrayList == null || textArrayList.size() == 0)
				&& (imgArrayList == null || imgArrayList.size() == 0)) {

			item = layoutInflater.inflate(noItemLayout, null);

		} else {
			TextView[] textViews = null;
			ImageView[] imageViews = null;
			if (textLayoutId != null)
				textViews = new TextView[textLayoutId.length];
			if (imageViewLayoutId != null)
				imageViews = new ImageView[imageViewLayoutId.length];
			HashMap<String, String> itemValueHM = new HashMap<String, String>();
			// Image values are looked up by Img_KEYs in this same per-position text map.
			itemValueHM = textArrayList.get(position);
			if (textViews != null && textLayoutId != null)
				for (int i = 0; i < textViews.length; i++) {
					textViews[i] = (TextView) item
							.findViewById(textLayoutId[i]);
					textViews[i].setText(itemValueHM.get(TEXT_KEYs[i]));
				}
			if (imageViewLayoutId != null)
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i] = (ImageView) item
							.findViewById(imageViewLayoutId[i]);

					// An image view is hidden when there are no image keys, its key is null, or
					// the map has no value for that key.
					if (Img_KEYs != null && Img_KEYs[i] != null
							&& itemValueHM.get(Img_KEYs[i]) != null) {
						imageViews[i].setVisibility(View.VISIBLE);
						// Any value containing "http" is loaded asynchronously with a stub image
						// and memory and disc caching. Any other value must be a decimal resource
						// id, because it goes through Integer.parseInt.
						if (itemValueHM.get(Img_KEYs[i]).contains("http")) {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showStubImage(
											android.R.drawable.gallery_thumb)
									.cacheInMemory().cacheOnDisc().build();
							imageLoader.displayImage(
									itemValueHM.get(Img_KEYs[i]),
									imageViews[i], options);
						} else {
							imageViews[i].setImageResource(Integer
									.parseInt(itemValueHM.get(Img_KEYs[i])));
						}
					} else {
						imageViews[i].setVisibility(View.GONE);
					}
				}
			// Collapse the expandable part of a folded row once it has been laid out; an
			// expanded row keeps it shown, as its toggle image does
			viewExpand
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									Log.d(TAG,
											"pos: " + position + "height: "
													+ viewExpand.getHeight());
									// The listener removes itself so the section is set once
									// per bind rather than after every later layout pass.
									viewExpand
											.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
									viewExpand
											.setVisibility(isExpanded[position] ? View.VISIBLE : View.GONE);

								}
							});

		}
		return item;
	}

	/**
	 * Animation that sets the view's layout height to a fraction of targetHeight each frame. For
	 * example, with targetHeight 300 at time 0.4 it gives 120 going down and 180 going up.
	 */
	public class DropDownAnim extends Animation {
		View view;
		int targetHeight;
		boolean down;

		public DropDownAnim(View view, int targetHeight, boolean down) {
			this.view = view;
			this.targetHeight = targetHeight;
			this.down = down;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight;
			if (down) {
				newHeight = (int) (targetHeight * interpolatedTime);
			} else {
				newHeight = (int) (targetHeight * (1 - interpolatedTime));
			}
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Grows or shrinks v over a fixed 1000 ms by rewriting its layout height on each frame.
	 * Growing from 800 gives 400 at time 0.5 and exactly 800 at the end. Shrinking gives 800 - 200
	 * = 600 at time 0.25, and at time 1 the view is set GONE instead of shrunk to 0.
	 */
	private void animate(final View v, final int initialHeight,
			final boolean isToHide) {
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (isToHide) {
					if (interpolatedTime == 1) {
						v.setVisibility(View.GONE);
					} else {
						v.getLayoutParams().height = initialHeight
								- (int) (initialHeight * interpolatedTime);
						v.requestLayout();
					}
				} else {
					v.setVisibility(View.VISIBLE);
					// At time 1 the full height is set directly so the float product cannot leave
					// the view short.
					v.getLayoutParams().height = interpolatedTime == 1 ? initialHeight
							: (int) (initialHeight * interpolatedTime);
					Log.d(TAG, "height" + v.getLayoutParams().height);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setDuration(1000);
		v.startAnimation(anim);
	}

}
