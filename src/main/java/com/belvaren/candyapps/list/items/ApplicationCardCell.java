/*
 * Renders one Application as a grid card with name, rating, price, icon, installed and favourite
 * badges, and a highlighted background when the app is flagged. BaseGridCell calls initLayout to
 * look up the views and update for each item bound. Each update first stops the previous icon
 * download, because the card is reused. Icons come from the entity's ImageCache when it is filled,
 * otherwise from a BitmapDownloaderTask. That task is registered with the shared ImageTasksWatcher
 * under its URL and cleared from it when it finishes or is cancelled. Selecting the card opens
 * AppFullInfoActivity for the app id.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.utils.AppsManagerUtils;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;
import com.belvaren.candyapps.utils.ImageTasksWatcher;

import net.rennevia.adapter.grid.BaseGridCell;

public class ApplicationCardCell extends BaseGridCell<Application> {

    /**
     * Shared with the other cells of the list; update hands it the task for each icon URL it
     * binds.
     */
    ImageTasksWatcher mImageTasksWatcher;
    private TextView name;
    private RatingBar rate;
    private ImageView image;
    protected BitmapDownloaderTask downloaderTask;
    private View alreadyInstalled;
    private TextView price;
    private int normalPriceColor;
    private View inFavs;

    public ApplicationCardCell(Context context, ImageTasksWatcher imageTasksWatcher) {
        super(context);
        mImageTasksWatcher = imageTasksWatcher;
        // Resolved once so setDiscount can restore the normal orange price colour after this
        // reused cell showed a discounted item.
        normalPriceColor = mContext.getResources().getColor(R.color.price_orange);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.app_item;
    }

    @Override
    protected void initLayout() {
        name = (TextView) getView().findViewById(R.id.name);
        price = (TextView) getView().findViewById(R.id.price);
        image = (ImageView) getView().findViewById(R.id.image);
        rate = (RatingBar) getView().findViewById(R.id.rate);
        alreadyInstalled = getView().findViewById(R.id.alreadyInstalledSign);
        inFavs = getView().findViewById(R.id.inFavorites);
    }

    @Override
    public void update(Handler h, final Application data, int position) {
        super.update(h, data, position);

        // The cell is reused for other items, so the download started by the previous update is
        // stopped first.
        if (downloaderTask != null) {
            downloaderTask.stop();
        }

        getView().setBackgroundResource(data.isHighlighted() ? R.drawable.app_bg_highlighted : R.drawable.app_bg);

        name.setText(data.getName());
        rate.setRating(data.getRate());
        // An exact zero reads "free"; any other price gets two decimals, e.g. 1.5 becomes "$1.50".
        if (data.getPrice() == 0) {
            price.setText("free");
        } else {
            price.setText(String.format("$%.2f", data.getPrice()));
        }
        setDiscount(data.isDiscount());

        if (!TextUtils.isEmpty(data.getIconUrl())) {
            String url = CandyConnectionManager.prepareDpiUrl(mContext, data.getIconUrl());
            downloaderTask = downloadAsync(image, url, data.getImageCache());
            // downloaderTask is null here when the icon was already cached, since downloadAsync
            // starts no task in that case.
            mImageTasksWatcher.storeTask(url, downloaderTask, true);
        } else {
            image.setImageDrawable(null);
        }

        alreadyInstalled.setVisibility(AppsManagerUtils.isApplicationInstalled(mContext, data.getPackageName()) ? View.VISIBLE : View.GONE);
        inFavs.setVisibility(UserPreferences.inFavoriteApps(mContext, data.getId()) ? View.VISIBLE : View.GONE);
    }

    private void setDiscount(boolean isDiscount) {
        price.setBackgroundColor(isDiscount ? Color.RED : Color.TRANSPARENT);
        price.setTextColor(isDiscount ? Color.WHITE : normalPriceColor);
    }

    @Override
    public void onSelect() {
        Intent i = new Intent(mContext, AppFullInfoActivity.class);
        i.putExtra("app_id", getData().getId());
        mContext.startActivity(i);
    }

    /**
     * When the cache holds the drawable, sets it at once and returns null. Otherwise clears the
     * view, starts a download into it and returns the running task so update can stop it later.
     */
    protected BitmapDownloaderTask downloadAsync(final ImageView image, final String url,
            final ImageCache<Drawable> cache) {
        BitmapDownloaderTask downloaderTask = null;
        if (cache.isCached()) {
            image.setImageDrawable(cache.getImage());
        } else {
            image.setImageDrawable(null);
            downloaderTask = new BitmapDownloaderTask(image, false) {

                @Override
                protected void onPostExecute(Bitmap b) {
                    super.onPostExecute(b);
                    // Only a download that was not stopped fills the cache, reading back the
                    // drawable the task left on the view; a null drawable leaves the cache empty,
                    // so the next bind downloads again.
                    if (!isStopped()) {
                        Drawable res = image.getDrawable();
                        if (res != null) {
                            cache.setImage(res);
                        }
                    }

                    // Runs whether or not the task was stopped, so the watcher entry for this URL
                    // is dropped after every completion; onCancelled does the same for cancelled
                    // tasks.
                    mImageTasksWatcher.clearTask(url);
                }

                @Override
                protected void onCancelled(Bitmap bitmap) {
                    super.onCancelled(bitmap);
                    mImageTasksWatcher.clearTask(url);
                }
            };

            downloaderTask.execute(url);
        }

        return downloaderTask;
    }

    public BitmapDownloaderTask getDownloaderTask() {
        return downloaderTask;
    }
}
