/*
 * Shows one collection in a grid cell with its name, number of apps and cover image, and opens
 * CollectionInfoActivity with the collection id under "id" when selected. Each update stops the
 * previous image download. The cover then comes from the entity's ImageCache if filled, or from a
 * new BitmapDownloaderTask that caches the drawable unless stopped. An empty image URL clears the
 * view.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.CollectionShortEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.CollectionInfoActivity;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;

import net.rennevia.adapter.grid.BaseGridCell;

public class CollectionGridItem extends BaseGridCell<CollectionShortEntity> {

    private TextView name;
    private TextView count;
    private ImageView image;
    protected BitmapDownloaderTask downloaderTask;

    public CollectionGridItem(Context context) {
        super(context);
    }

    @Override
    public void onSelect() {
        Intent i = new Intent(mContext, CollectionInfoActivity.class);

        i.putExtra("id", getData().getId());

        mContext.startActivity(i);
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.collection_item;
    }

    @Override
    protected void initLayout() {
        name = (TextView) getView().findViewById(R.id.name);
        count = (TextView) getView().findViewById(R.id.count);
        image = (ImageView) getView().findViewById(R.id.image);
    }

    @Override
    public void update(Handler h, final CollectionShortEntity data, int position) {
        super.update(h, data, position);

        // Stops the task left from the previous bind of this reused cell before a new one replaces
        // the field.
        if(downloaderTask != null) {
            downloaderTask.stop();
        }

        name.setText(data.getName());
        count.setText(Integer.toString(data.getAppsCount()));

        if(!TextUtils.isEmpty(data.getImage())) {
            // The cache belongs to the entity, so once filled, the cover shows at once whenever
            // this collection is rebound, with no new task.
            downloaderTask = downloadAsync(image, CandyConnectionManager.prepareDpiUrl(mContext, data.getImage()), data.getImageCache());
        } else {
            image.setImageDrawable(null);
        }
    }

    /**
     * Returns null when the image is cached and shown at once, so the next update has nothing to
     * stop.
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
                    if (!isStopped()) {
                        Drawable res = image.getDrawable();
                        if (res != null) {
                            cache.setImage(res);
                        }
                    }
                }
            };

            downloaderTask.execute(url);
        }

        return downloaderTask;
    }
}
