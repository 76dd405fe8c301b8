/*
 * Serves list items whose hidden part can be expanded or collapsed by tapping a trigger view, and
 * fills each item's text and images from a list of key/value maps. getView inflates or reuses an
 * item, builds a show and a hide TranslateAnimation from animationType, and restores each
 * position's state from isExpanded. Its click listener flips that state and, when a ListView was
 * registered through setListviewWhenInScrollview, starts MeasureDiffrenceTask to grow or shrink
 * that ListView's fixed height. LoadTask sets the starting height once. setTextReference must run
 * before getView, because it allocates the per-position arrays that getView indexes.
 */
package tw.com.MireZo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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

/**
 * 可展開/收合項目的Adapter, 圖片使用Universal Image Loader載入
 */
public class Copy_2_of_ExpandingLisviewAdaper extends EazyAdapter {
    /**
     * 要展開的話 就掉出下方
     */
    public final static int KEY_UP2DOWN = 0;
    /**
     * 要展開的話 就是由下面往上長
     */
    public final static int KEY_DOWN2OUP = 1;
    /**
     * 要展開的話 就是由左邊跳出
     */
    public final static int KEY_LEFT2RIGHT = 2;
    /**
     * 要展開的話 就是由右邊跳出
     */
    public final static int KEY_RIGHT2LEFT = 3;
    /**
     * Expanded flag per data position, sized to the list given to setTextReference; getView reads
     * and writes it by position so recycled rows come back in the right state.
     */
    private boolean[] isExpanded;
    private int[] itemHeights;
    private int expandItemIndex = -1;
    /**
     * Stays null unless setListviewWhenInScrollview was called; when set, expanding and collapsing
     * also resize this ListView through MeasureDiffrenceTask instead of only toggling visibility.
     */
    private ListView listView = null;
    /**
     * toggleImgID keeps -1 until setToggleImag is called, and getView uses that value to skip the
     * toggle-image branch; animationType starts as the downward drop.
     */
    int idToExpand, idTrigerExpand, toggleImgID = -1,
    /** 這個是指向ImageView元件 當展開與收合 這個會替換為指定圖片 */
    expandedToggleImg, foldedToggleImg,
    /** 這個是當沒有資料是 會顯示的layout 的id 資料為Impl裡的arraylist是否為空為依據 */
    noItemLayout, animationType = KEY_UP2DOWN;
    /**
     * Milliseconds given to both the show and the hide animation.
     */
    int animationDuration = 500;

    /**
     * 實例化這個Adapter
     * 
     * @param activity
     *            這裡會用到activity的context 所以須注意不要用getapplicationcontext()
     * @param ItemsLayoutId
     *            Adapter要套用XML layout 的id
     */
    public Copy_2_of_ExpandingLisviewAdaper(Activity activity, int ItemsLayoutId) {
        super(activity, ItemsLayoutId);
    }

    // 初始化ImageLoader, 圖片快取放在自有的快取目錄
    @Override
    void initImageLoader() {
        // The loader is a process-wide singleton, so the isInited check makes only the first
        // adapter's configuration take effect.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Disk cache files go in a named folder under the cache directory that StorageUtils
            // picks.
            File cacheDir = StorageUtils.getOwnCacheDirectory(activity, "alrawda/Cache");
            // Three loader threads, a frequency-limited memory cache that keeps one size per
            // image, and an unlimited disk cache whose file names are MD5 hashes of the image
            // URIs.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).threadPoolSize(3)
                    .threadPriority(3).memoryCache(new UsingFreqLimitedMemoryCache(2000000)).memoryCacheSize(1500000)
                    .denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
            imageLoader.init(config);
        }
    }

    /**
     * 指向一個ImageView的ID 並且會把這個imageview轉向兩個指定圖片 如果不輸入這個參數就不會有這個功能
     * 
     * @param idOfImageview
     *            指向一個imageview 輸入layout檔案裏元件的id
     * @param expandedImg
     *            指向一個圖片檔 輸入drawable裏
     * @param foldedImg
     *            指向一個圖片檔 輸入drawable裏
     */
    public void setToggleImag(int idOfImageview, int expandedImg, int foldedImg) {
        // A value other than -1 switches getView to the branch that also swaps this ImageView
        // between the two drawables, so call it before the list builds rows.
        toggleImgID = idOfImageview;
        expandedToggleImg = expandedImg;
        foldedToggleImg = foldedImg;
    }

    /**
     * 
     * @param idToTriggerExpand
     *            指向要做為點下就會把下方內容延伸的widget 可能是一個button 或textview
     * @param idToExpand
     *            當上方id被點下 要隨之展開顯示的widget 如果情況複雜請用linearlayout或relativelayout
     */
    public void setLayoutToExpand(int idToTriggerExpand, int idToExpand) {
        // getView casts both looked-up views to RelativeLayout, so these ids must name
        // RelativeLayouts in the item layout.
        idTrigerExpand = idToTriggerExpand;
        this.idToExpand = idToExpand;
    }

    @Override
    public void setTextReference(ArrayList<HashMap<String, String>> arrayListOfValue,
            String[] KEYs, int[] intOfLayout) {
        // Fresh arrays sized to the new list, so every call resets all items to collapsed;
        // positions beyond this size are not covered if the data later grows without another call.
        isExpanded = new boolean[arrayListOfValue.size()];
        itemHeights = new int[arrayListOfValue.size()];
        // The arrays are allocated before the parent stores the data, so they exist before any row
        // is bound.
        super.setTextReference(arrayListOfValue, KEYs, intOfLayout);
    }

    /**
     * 
     * @param animationType
     *            請用Adapter裡的四個常數 分別指定向下/向上/向左/向右, Default為向下
     */
    public void setAnimationType(int animationType) {
        // Values other than the four constants fall to the default branch in getView, which builds
        // the same animations as KEY_LEFT2RIGHT.
        this.animationType = animationType;
    }

    /**
     * 
     * @param mSec
     *            這裡輸入的單位是 毫秒 將會影響展開的速度
     */
    public void setAnimationDuration(int mSec) {
        this.animationDuration = mSec;
    }

    /**
     * 目前一律回傳0
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void setLayoutOfItem(int layoutId) {
        // getView inflates this id for every new row.
        layoutID = layoutId;
    }

    /**
     * 當這個adapter放在listview 裡再放到scrollview時 因為listview無法量測 所需要先對listview做量測
     * 
     * @param listView
     *            這裡傳入嵌套的listview
     */
    public void setListviewWhenInScrollview(ListView listView) {
        // Only the first call registers a ListView; LoadTask then sets its height in onPostExecute
        // on the UI thread, and does nothing if the ListView has no adapter yet.
        if (this.listView == null) {
            this.listView = listView;
            new LoadTask().execute();
        }
    }

    /**
     * Resizes a view's layout height in step with the animation clock; for targetHeight 200 at
     * interpolatedTime 0.25, dropping gives 50 and shrinking gives 150.
     */
    public class DropDownAnim extends Animation {
        int targetHeight;
        View view;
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
            // The height is written into the layout params every frame, and requestLayout makes
            // the new height take effect.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework this animation changes the view's bounds, not just how it is
            // drawn.
            return true;
        }
    }

    public static final String TAG = "ExpandingListAdapter";

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A recycled view still carries the last position's visibility and listeners, so both are
        // reset below for this position.
        View view = convertView;
        Animation showAction, hideAction;
        if (view == null) {
            view = layoutInflater.inflate(this.layoutID, null);
        }

        final RelativeLayout viewTriger = (RelativeLayout) view.findViewById(idTrigerExpand);
        final RelativeLayout viewExpand = (RelativeLayout) view.findViewById(idToExpand);
        // TranslateAnimation takes from-X, to-X, from-Y and to-Y as fractions of the view's own
        // size; for KEY_UP2DOWN the show slides Y from -1.0 (one full height above) to 0, and the
        // hide slides from 0 to -0.97.
        switch (animationType) {
            case KEY_UP2DOWN:// 向下展開
                showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -0.97f);
                break;
            // Mirror of the downward case: the part rises from one own height below, and the hide
            // goes back down by 0.97 of that height.
            case KEY_DOWN2OUP: // 向上展開
                showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.97f);
                break;
            // Horizontal slides: the show starts one own width to the left, and the hide moves
            // 0.97 of the width to the left.
            case KEY_LEFT2RIGHT:
                showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -0.97f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                break;
            // Same as the left case with the sign flipped, so the part enters from and leaves to
            // the right.
            case KEY_RIGHT2LEFT:

                showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.97f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
                break;
            // Same pair as KEY_LEFT2RIGHT.
            default:
                showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -0.97f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                break;
        }

        showAction.setDuration(animationDuration);

        hideAction.setDuration(animationDuration);
        // Fill-after keeps the hidden part at the hide animation's end position until
        // onAnimationEnd changes its visibility, so it does not jump back first.
        hideAction.setFillEnabled(true);
        hideAction.setFillAfter(true);
        // Final copy of the row view so the anonymous listeners below can pass it to
        // MeasureDiffrenceTask.
        final View view1 = view;
        hideAction.setAnimationListener(new Animation.AnimationListener() {
            // 在動畫結束時 把狀態從VISIBLE改成GONE
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // With a registered ListView the task sets GONE itself and subtracts the height
                // difference; without one, only the visibility changes.
                if (listView != null) {
                    new MeasureDiffrenceTask().execute(new ListviewItemToCalc(listView, view1,
                            viewExpand, false, activity));
                } else {
                    viewExpand.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 如果是曾經散開的就依然保持原樣
         */
        if ((isExpanded[position])) {

            viewExpand.setVisibility(View.VISIBLE);
        } else if (isExpanded[position] == false) {
            viewExpand.setVisibility(View.GONE);
        }

        if (toggleImgID != -1) {
            final ImageView imageview_toogleImg = (ImageView) view.findViewById(toggleImgID);
            final Animation animation1 = showAction;
            final Animation animation2 = hideAction;

            viewTriger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // GONE means collapsed, so a tap expands; any other visibility collapses.
                    if (viewExpand.getVisibility() == View.GONE) {
                        viewExpand.startAnimation(animation1);
                        isExpanded[position] = true;
                        imageview_toogleImg.setImageResource(expandedToggleImg);
                        // In this mode the task makes the part VISIBLE in onPostExecute, measuring
                        // the row before and after so the ListView grows by the difference.
                        if (listView != null) {
                            viewExpand.startAnimation(animation1);
                            new MeasureDiffrenceTask().execute(new ListviewItemToCalc(listView,
                                    view1, viewExpand, true, activity));
                        } else {
                            viewExpand.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The flag turns false at once, but the part stays visible until the hide
                        // animation's end listener runs.
                        viewExpand.startAnimation(animation2);
                        isExpanded[position] = false;
                        imageview_toogleImg.setImageResource(foldedToggleImg);
                    }

                }
            });

            /**
             * 如果是曾經散開的就依然保持原樣
             */
            if ((isExpanded[position])) {

                // Also sets the toggle image to match the restored state, since the recycled
                // ImageView may show the other picture.
                viewExpand.setVisibility(View.VISIBLE);
                imageview_toogleImg.setImageResource(expandedToggleImg);

            } else if (isExpanded[position] == false) {
                viewExpand.setVisibility(View.GONE);
                imageview_toogleImg.setImageResource(foldedToggleImg);
            }
        } else {
            // Same toggle flow as above, without changing any image.
            final Animation animation1 = showAction;
            final Animation animation2 = hideAction;
            viewTriger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (viewExpand.getVisibility() == View.GONE) {
                        viewExpand.startAnimation(animation1);
                        if (listView != null) {
                            viewExpand.startAnimation(animation1);
                            new MeasureDiffrenceTask().execute(new ListviewItemToCalc(listView,
                                    view1, viewExpand, true, activity));
                            listView.getLayoutParams();
                        } else {
                            viewExpand.setVisibility(View.VISIBLE);
                        }
                        isExpanded[position] = true;
                    } else {
                        viewExpand.startAnimation(animation2);
                        isExpanded[position] = false;
                    }

                }
            });

        }

        // 如果這個listview/gridview沒有任何資料 這裡會抓取指定預備好的View layout
        if (noItemLayout != -1 && (textArrayList == null || textArrayList.size() == 0)
                && (imgArrayList == null || imgArrayList.size() == 0)) {
            // With no text and no image data, the no-item layout is inflated and returned in place
            // of the row built above.
            view = layoutInflater.inflate(noItemLayout, null);

        } else {
            // Each array slot pairs with the same slot in textLayoutId or imageViewLayoutId.
            TextView[] textViews = null;
            ImageView[] imageViews = null;
            if (textLayoutId != null) {
                textViews = new TextView[textLayoutId.length];
            }

            if (imageViewLayoutId != null) {
                imageViews = new ImageView[imageViewLayoutId.length];
            }
            HashMap<String, String> itemValueHM = new HashMap<String, String>();
            // Both text and image values for this row come from the same map at this position.
            itemValueHM = textArrayList.get(position);
            if (textViews != null && textLayoutId != null) {
                for (int i = 0; i < textViews.length; i++) {
                    textViews[i] = (TextView) view.findViewById(textLayoutId[i]);

                    // TEXT_KEYs[i] picks the value shown in the view whose id is textLayoutId[i].
                    textViews[i].setText((itemValueHM.get(TEXT_KEYs[i])));

                }
            }

            if (imageViewLayoutId != null) {
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i] = (ImageView) view.findViewById(imageViewLayoutId[i]);
                    // Reset to VISIBLE on every bind because a recycled row may have hidden this
                    // image before.
                    imageViews[i].setVisibility(View.VISIBLE);

                    // A missing key array, missing key or missing value hides the image.
                    if (Img_KEYs == null || Img_KEYs[i] == null
                            || itemValueHM.get(Img_KEYs[i]) == null) {
                        imageViews[i].setVisibility(View.GONE);
                    } else if (itemValueHM.get(Img_KEYs[i]).contains("http")) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showStubImage(android.R.drawable.gallery_thumb).cacheInMemory()
                                .cacheOnDisc().build();
                        imageLoader.displayImage(itemValueHM.get(Img_KEYs[i]), imageViews[i],
                                options);

                    } else {

                        // Any other value is parsed as a drawable resource id; a value that is not
                        // numeric throws NumberFormatException.
                        imageViews[i].setImageResource(Integer.parseInt(itemValueHM
                                .get(Img_KEYs[i])));
                    }

                }
            }

            // Both branches only log the parent's child count next to the position and do not
            // change the returned view.
            if (parent.getChildCount() == position) {
                Log.d(TAG, "parent.getChildCount()=" + parent.getChildCount() + " position= "
                        + position);
            } else {

                Log.d(TAG, "parent.getChildCount()=" + parent.getChildCount() + " position= "
                        + position);
            }

        }

        return view;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 要重新量測高度的item及其展開的元件
     */
    class ListviewItemToCalc {
        /**
         * Bundles the arguments MeasureDiffrenceTask needs: the list, the row, the part to show or
         * hide, and whether to show it.
         */
        public ListView listView;
        public View itemview, viewToExpand;
        public boolean isToDrop;
        public Activity activity;

        public ListviewItemToCalc(ListView listView, View itemview, View viewToExpand,
                boolean isToDrop, Activity activity) {
            this.itemview = itemview;
            this.listView = listView;
            this.viewToExpand = viewToExpand;
            this.isToDrop = isToDrop;
            this.activity = activity;
        }
    }

    /**
     * 在ui線程量測item展開/收合前後的高度差, 再把差值加到listview的高度上
     */
    class MeasureDiffrenceTask extends AsyncTask<ListviewItemToCalc, Integer, String> {
        /**
         * doInBackground only stores its argument, so all measuring and resizing happens in
         * onPostExecute on the UI thread, after the click handler that started it has returned.
         */
        ViewGroup.LayoutParams params;
        ListviewItemToCalc listviewItemToCalc;

        @Override
        protected void onPostExecute(String result) {
            // Measuring with UNSPECIFIED in both directions gives the row's natural height before
            // the visibility change.
            listviewItemToCalc.itemview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            0 /* any */, View.MeasureSpec.UNSPECIFIED));
            // 先測量目前這一個item的高度
            int preHeight = listviewItemToCalc.itemview.getMeasuredHeight();
            Log.d("measure height", "pre height " + preHeight);

            if (listviewItemToCalc.isToDrop)
                listviewItemToCalc.viewToExpand.setVisibility(View.VISIBLE);
            else
                listviewItemToCalc.viewToExpand.setVisibility(View.GONE);

            // 設定成未定義 這裡會把任何高度套用在view上
            listviewItemToCalc.itemview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(
                            0 /* any */, View.MeasureSpec.UNSPECIFIED));

            // 再次測量
            int posHeight = listviewItemToCalc.itemview.getMeasuredHeight();
            Log.d("measure height", "pos height " + posHeight);
            // Adds the change to the height LoadTask set: a row going from 120 to 300 pixels grows
            // the list by 180, and collapsing back shrinks it by 180.
            params = listView.getLayoutParams();
            // 修改listview的高度
            params.height = params.height + (posHeight - preHeight);
            // 在ui線程把listview的高度變更
            listviewItemToCalc.listView.setLayoutParams(params);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(ListviewItemToCalc... otherParams) {

            // Only the first argument is used; views are measured and changed in onPostExecute.
            listviewItemToCalc = otherParams[0];

            return null;
        }

    }

    /**
     * Fixes the ListView's height once so it can sit inside a scroll view; doInBackground does
     * nothing, so the work runs in onPostExecute on the UI thread.
     */
    class LoadTask extends AsyncTask<String, String, String> {
        ViewGroup.LayoutParams params;

        @Override
        protected void onPostExecute(String result) {
            /* Get List Adapter of ListView, on the ui thread; without one the height stays */
            ListAdapter listadp = listView.getAdapter();
            if (listadp != null) {
                int totalHeight = 0;
                /* Calulate Total Height of all items of ListView */
                listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(
                                0 /* any */, View.MeasureSpec.UNSPECIFIED));
                // The ListView's own measured height is used as the height of one item; for 100
                // pixels, 5 items and a divider of 2, the total is 100 × 5 + 4 × 2 = 508.
                totalHeight = listView.getMeasuredHeight() * listadp.getCount()
                        + ((listadp.getCount() - 1) * listView.getDividerHeight());
                /* Get ListView Layout Parameters */
                params = listView.getLayoutParams();
                /* Set Height of ListView to Params */
                params.height = totalHeight;
                // Setting the params back on the ListView requests a layout with the new fixed
                // height.
                listView.setLayoutParams(params);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... otherParams) {
            return "";
        }

    }

}
