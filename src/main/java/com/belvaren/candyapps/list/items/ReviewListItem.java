/*
 * Binds one review summary to a reusable list row: the title, announce text, optional comment
 * count, a short date, and a background image sized to the screen. initLayout looks up the views
 * once. Each update then stops any earlier image download, closes the swipe state and rebinds the
 * fields. The image comes from the entity's own ImageCache when it is filled. Otherwise it is
 * downloaded asynchronously and stored in that cache. A click, or a completed swipe action when
 * the container is a SwipyView, opens ReviewInfoActivity for the bound review's id.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.candyapps.entities.ReviewShortEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.ReviewInfoActivity;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;
import com.belvaren.view.SwipingListener;
import com.belvaren.view.SwipyView;

import java.text.SimpleDateFormat;

import net.rennevia.adapter.item.BaseListItem;

public class ReviewListItem extends BaseListItem<ReviewShortEntity> {

    /**
     * Formats with the default locale as day plus abbreviated month and a literal dot, for example
     * "05 Mar.".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM.");

    private LinearLayout swipingContainer;
    private TextView name;
    private TextView date;
    private TextView announceView;
    private TextView commentCount;

    private String imageUrlSuffix;

    /**
     * Holds the download started by the latest update, or null when the image came from the cache,
     * so the next update can stop it.
     */
    protected BitmapDownloaderTask downloaderTask;

    private SwipingListener listener;

    public ReviewListItem(Context context, SwipingListener listener) {
        super(context);

        this.listener = listener;

        // Sizes the requested image to the row: the width is the shorter screen side, so it is the
        // same in portrait and landscape. For example, a 1080x1920 screen with a 300px
        // review_height gives "?w=1080&h=300", which downloadAsync appends to every image URL.
        int viewHeight = context.getResources().getDimensionPixelOffset(R.dimen.review_height);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int viewWidth = Math.min(dm.widthPixels, dm.heightPixels);
        imageUrlSuffix = String.format("?w=%d&h=%d", viewWidth, viewHeight);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_reviews;
    }

    @Override
    protected void initLayout() {
        name = ((TextView) getView().findViewById(R.id.name));
        date = ((TextView) getView().findViewById(R.id.date));
        announceView = (TextView) getView().findViewById(R.id.announce);
        commentCount = (TextView) getView().findViewById(R.id.comment_count);
        swipingContainer = (LinearLayout) getView().findViewById(R.id.swipyContainer);
        // The container is used as a SwipyView only when the inflated layout provides one. In that
        // case a finished swipe runs the same onSelect as a click.
        if (swipingContainer instanceof SwipyView) {
            ((SwipyView) swipingContainer).setListener(listener);
            ((SwipyView) swipingContainer).setActionRunnable(new Runnable() {
                public void run() {
                    onSelect();
                }
            });
        }
        swipingContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSelect();
            }
        });
    }

    @Override
    public void update(Handler handler, ReviewShortEntity data, int position) {
        super.update(handler, data, position);

        // Rows are rebound with new data, so the download started for the previous entity is
        // stopped before a new one may start for this one.
        if (downloaderTask != null) {
            downloaderTask.stop();
        }

        // Resets any half-open swipe left over from the previous binding.
        if (swipingContainer instanceof SwipyView) {
            ((SwipyView) swipingContainer).close();
        }

        setImage(swipingContainer, data);
        name.setText(data.getName());
        // A count of zero hides the badge entirely, and any other count is shown as its decimal
        // text.
        if (data.getCommentsCount() == 0) {
        	commentCount.setVisibility(View.GONE);
        } else {
        	commentCount.setVisibility(View.VISIBLE);
        	commentCount.setText(Integer.toString(data.getCommentsCount()));
        }
        announceView.setText(data.getText());

        // A null date clears the text instead of leaving the previous row's date.
        date.setText(data.getDate() == null ? null : dateFormat.format(data.getDate()));
    }

    void setImage(View view, ReviewShortEntity data) {
        downloaderTask = downloadAsync(view, data.getImage(), data.getImageCache());
    }

    @Override
    public void onSelect() {
        Intent i = new Intent(context, ReviewInfoActivity.class);
        i.putExtra("id", getData().getId());
        context.startActivity(i);
    }

    /**
     * Returns false, so long presses get no handling of their own in this row.
     */
    @Override
    public boolean onLongClick() {
        return false;
    }

    /**
     * Returns null when the drawable is already cached, because no task is started in that case.
     * Otherwise it returns the running task so update can stop it later.
     */
    protected BitmapDownloaderTask downloadAsync(final View view, String url, final ImageCache<Drawable> cache) {
        BitmapDownloaderTask downloaderTask = null;
        if (cache.isCached()) {
            view.setBackgroundDrawable(cache.getImage());
        } else {
            // Clears the background first, so the row does not show the previous entity's image
            // while the download is running.
            view.setBackgroundDrawable(null);
            downloaderTask = new BitmapDownloaderTask(context) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // A failed download leaves the background empty and the cache unfilled, so the
                    // next bind tries again.
                    if (result != null) {
                        BitmapDrawable bd = new BitmapDrawable(ReviewListItem.this.context.getResources(), result);
                        // With a gravity set, the bitmap is drawn at its own size, anchored
                        // top-left, instead of being stretched to the view's bounds.
                        bd.setGravity(Gravity.TOP | Gravity.LEFT);
                        // Storing the drawable in the entity's cache lets later binds of the same
                        // entity show it at once, without downloading.
                        cache.setImage(bd);
                        view.setBackgroundDrawable(bd);
                    }
                }
            };
            downloaderTask.execute(url + imageUrlSuffix);
        }
        return downloaderTask;
    }
}
