/*
 * Shows one level of a category tree as a single-column list and sends a tap either one level
 * deeper or to the item's content. The state between screens lives in AppPreferences: loadChapters
 * reads the parent category id there. A tap writes the current category, the parent id or the
 * current collection there before starting the next screen, which is how a new CategoryActivity
 * instance knows which children to list. The nested ChapterAdapter binds rows and passes every tap
 * in a row, with its adapter position, back to the activity through OnItemClickListener. The ad
 * manager is created in onCreate and then paused, resumed and destroyed by the lifecycle
 * callbacks.
 */
package com.lanrovex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.android.publish.StartAppSDK;
import com.lanrovex.db.AppDbHelper;
import com.lanrovex.db.model.CategoryItem;
import com.lanrovex.db.model.CollectionItem;
import com.lanrovex.utils.AdManager;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.AppUtils;
import com.lanrovex.utils.ShareHelper;
import com.usefulappsbd.war71.R;

import java.util.List;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Categories currently listed; the click handler indexes this same list with the adapter
     * position, so it must stay the list handed to the adapter.
     */
    private List<CategoryItem> chapters;
    private RecyclerView recyclerView;
    private PlusOneButton plusOneButton;
    private AdManager adManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StartApp is initialized before the layout is set, using the app id from string
        // resources.
        StartAppSDK.init(this, getString(R.string.startapp_appid),false);
        setContentView(R.layout.category_screen);
        // Created before initViews, which attaches it to the root view; onPause, onResume and
        // onDestroy call it and need it non-null.
        adManager=new AdManager();
        initViews();
        AppUtils.handleNavigation(this);
    }

    public void initViews(){
        adManager.attach(findViewById(R.id.activity_category), this);
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Kept in a field because onResume initializes it on every resume.
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // The header shows the title of the category stored as current; when none is stored, the
        // fixed top title is used.
        if(AppPreferences.getInstance(this).getCurrentCategory()!=null)
            ((TextView)findViewById(R.id.currentqtv)).setText(AppPreferences.getInstance(this).getCurrentCategory().title);
        else{
            ((TextView)findViewById(R.id.currentqtv)).setText(getString(R.string.chapter_top_title));
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // A grid with span count 1 lays rows out as a plain vertical list.
        GridLayoutManager llm = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        // The RecyclerView and its layout manager must exist before loadChapters sets the adapter.
        loadChapters();
        AppUtils.afterViewsCreated(this);
    }

    public void loadChapters() {
        // Lists the children of the parent id stored in preferences. For a tapped item with
        // sub-categories, the click handler stores that item's id as the new parent before
        // starting another instance, which then lands here with that id.
        chapters = AppDbHelper.getInstance(this).getCategoriesByParent(AppPreferences.getInstance(this).getParentCategoryId());
        ChapterAdapter adapter = new ChapterAdapter(chapters);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        // The listener is attached after setAdapter, but rows read it only when tapped, so it is
        // already in place for any tap.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Stored first because the collection lookup below reads the id back through
                // getCurrentCategory rather than from the list.
                AppPreferences.getInstance(CategoryActivity.this).setCurrentCategory(chapters.get(position));
                // Items with sub-categories open a new instance of this screen one level down;
                // leaf items are resolved to their collection.
                if(AppDbHelper.getInstance(CategoryActivity.this).hasSubCategories(chapters.get(position))){
                    AppPreferences.getInstance(CategoryActivity.this).setParentCategoryId(chapters.get(position).id);
                    Intent i=new Intent(CategoryActivity.this,CategoryActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else{
                    // The category id is converted to a string for the lookup; the result can be
                    // null and is stored as it is.
                    CollectionItem collectionItem= AppDbHelper.getInstance(CategoryActivity.this).getCollectionByCategory(""+AppPreferences.getInstance(CategoryActivity.this).getCurrentCategory().id);
                    AppPreferences.getInstance(CategoryActivity.this).setCurrentCollection(collectionItem);

                    // The content prefix decides which screen opens; anything else is shared as text
                    if(collectionItem!=null && collectionItem.description!=null && collectionItem.description.length()>0 && collectionItem.description.startsWith("tube-")){
                        // Reached when the description starts with tube-; because this test runs
                        // first, a value such as tube-clip.html lands here rather than in the web
                        // view branch.
                        startActivity(new Intent(CategoryActivity.this,YoutubeWebViewActivity.class));
                    }
                    else if(collectionItem!=null && collectionItem.description!=null && collectionItem.description.length()>0 && collectionItem.description.startsWith("video-")){
                        startActivity(new Intent(CategoryActivity.this,VideoViewActivity.class));
                    }
                    else if(collectionItem!=null && collectionItem.description!=null && collectionItem.description.length()>0 && collectionItem.description.contains("html")){
                        // Unlike the two prefix tests, html may appear anywhere, so both page.html
                        // and htmlintro match this branch.
                        startActivity(new Intent(CategoryActivity.this,WebViewActivity.class));
                    }

                    else if(collectionItem!=null && collectionItem.description!=null && collectionItem.description.length()>0){
                        // Description has text but none of the three markers. The message joins
                        // with single spaces the description, the GPLUS_URL preference (default
                        // apphttp_url string) and the GPLUS_TAG preference (default defaulttag).
                        // For description Hello with neither preference set, it reads Hello
                        // followed by the two defaults.
                        String sharemsg=collectionItem.description+" "+ AppPreferences.getInstance(CategoryActivity.this).getString("GPLUS_URL",CategoryActivity.this.getResources().getString(R.string.apphttp_url)) + " "+AppPreferences.getInstance(CategoryActivity.this).getString("GPLUS_TAG",CategoryActivity.this.getResources().getString(R.string.defaulttag));
                        // Copied to the clipboard before the chooser opens, so the text stays
                        // available even if no share target is picked.
                        ShareHelper.getInstance().copyToClipboard(CategoryActivity.this, sharemsg);
                        // The toast borrows the row layout, inflated without a parent, and
                        // replaces its title text with the copy-and-share notice; it is shown
                        // centered for the long duration.
                        View v = CategoryActivity.this.getLayoutInflater().inflate(R.layout.chapter_item, null);
                        TextView textView = (TextView) v.findViewById(R.id.song_title);
                        textView.setText(CategoryActivity.this.getResources().getString(R.string.copyandshare_bntext));
                        Toast toast = new Toast(CategoryActivity.this.getApplicationContext());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(v);
                        toast.show();
                        // A plain-text ACTION_SEND with the subject from AppUtils and the message,
                        // wrapped in a chooser titled Share using so the user picks the target
                        // app.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getShareSubject(CategoryActivity.this));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharemsg);
                        sendIntent.setType("text/plain");
                        CategoryActivity.this.startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                    else {
                        // Reached when the collection is null or its description is null or empty.
                        // The same message is built from the tapped category's title instead, then
                        // copied, announced and shared exactly as above.
                        String sharemsg = chapters.get(position).title + " "+AppPreferences.getInstance(CategoryActivity.this).getString("GPLUS_URL",CategoryActivity.this.getResources().getString(R.string.apphttp_url))+" "+AppPreferences.getInstance(CategoryActivity.this).getString("GPLUS_TAG", CategoryActivity.this.getResources().getString(R.string.defaulttag));
                        ShareHelper.getInstance().copyToClipboard(CategoryActivity.this, sharemsg);
                        View v = CategoryActivity.this.getLayoutInflater().inflate(R.layout.chapter_item, null);
                        TextView textView = (TextView) v.findViewById(R.id.song_title);
                        textView.setText(CategoryActivity.this.getResources().getString(R.string.copyandshare_bntext));
                        Toast toast = new Toast(CategoryActivity.this.getApplicationContext());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(v);
                        toast.show();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getShareSubject(CategoryActivity.this));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharemsg);
                        sendIntent.setType("text/plain");
                        CategoryActivity.this.startActivity(Intent.createChooser(sendIntent, "Share using"));
                    }
                }
            }
        });
    }
    /**
     * Callback from a row tap to the activity; position is the adapter position at tap time.
     */
    interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Binds each CategoryItem to a chapter_item row with its title and an optional icon loaded
     * through Universal Image Loader.
     */
    public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

        /**
         * The same list object the activity holds, so a position reported by a row indexes both
         * alike.
         */
        List<CategoryItem> chapters;
        private OnItemClickListener listener;
        private DisplayImageOptions imageOptions;
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        ChapterAdapter(List<CategoryItem> chapters) {
            this.chapters = chapters;
            // Icons are cached in memory and on disk and rotated by their EXIF data. They are
            // decoded as RGB_565 at two bytes per pixel instead of four, and faded in over 100 ms.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(100)).build();
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chapter_item,
                    viewGroup, false);
            return new ChapterViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ChapterViewHolder holder, int i) {

            CategoryItem chapter = chapters.get(i);
            holder.titleView.setText(chapter.title);
            holder.titleView.setTag(chapter);
            // Rows are recycled, so both branches set the image area and progress bar visibility;
            // otherwise a row without an icon could keep a previous row's image area. A null or
            // empty icon hides the area with GONE, which also frees its space.
            if(chapter.icon!=null && chapter.icon.length()>0) {
                holder.imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(chapter.icon, holder.imageView, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The spinner shows while loading, and each end state (failure, completion
                        // or cancel) hides it again.
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if(holder.progressBar!=null)
                            holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(holder.progressBar!=null)
                            holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if(holder.progressBar!=null)
                            holder.progressBar.setVisibility(View.INVISIBLE);
                    }

                });
            }
            else {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.imageLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return chapters.size();
        }

        public class ChapterViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;
            ProgressBar progressBar;
            RelativeLayout imageLayout;
            LinearLayout itemLayout;

            public ChapterViewHolder(final View itemView) {
                super(itemView);
                imageLayout = (RelativeLayout)itemView.findViewById(R.id.categoryImageLayout);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
                imageView = (ImageView) itemView.findViewById(R.id.categoryImageView);
                titleView = (TextView) itemView.findViewById(R.id.song_title);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.cat_itemlayout);
                // One listener serves the whole row: the image area, the image, the spinner, the
                // title and the outer layout. A tap anywhere therefore reports the same item.
                // getAdapterPosition is read at tap time; during a pending change it can be
                // RecyclerView.NO_POSITION (-1), which is passed on unchanged.
                View.OnClickListener ls = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(itemView, getAdapterPosition());
                    }
                };
                imageLayout.setOnClickListener(ls);
                imageView.setOnClickListener(ls);
                progressBar.setOnClickListener(ls);
                titleView.setOnClickListener(ls);
                itemLayout.setOnClickListener(ls);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad manager is released before the activity's own teardown.
        this.adManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Ads are paused before the superclass pause.
        this.adManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The +1 button is set up on every resume, with the Play Store page URL built from this
        // app's package name and request code 0.
        this.plusOneButton.initialize("https://play.google.com/store/apps/details?id="+this.getApplicationContext().getPackageName(), 0);
        AppUtils.refresh(this, true);
        AppUtils.onResumed(this);
        // Ads resume after the AppUtils refresh and resume hooks have run.
        this.adManager.resume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The same navigation helper runs here as in onCreate, before the default back handling
        // finishes the screen.
        AppUtils.handleNavigation(this);
        super.onBackPressed();
    }
}
