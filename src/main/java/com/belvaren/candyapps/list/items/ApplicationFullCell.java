/*
 * Renders one Application as a full list card with description, rating, icon, installed and
 * favourite badges and a price block. A discounted app shows its new price in a separate view and
 * its old price struck through, on a discount border. Any other app shows one price with a divider
 * drawable beside it, on a grey bordered background. Each update stops the previous icon download,
 * then takes the icon from the entity's ImageCache or starts a new BitmapDownloaderTask. destroy
 * stops any pending task. When hosted by FavoritesActivity the card also shows a remove button.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.ui.FavoritesActivity;
import com.belvaren.candyapps.utils.AppsManagerUtils;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;

import net.rennevia.adapter.grid.BaseGridCell;

public class ApplicationFullCell extends BaseGridCell<Application> {

    private TextView name;
    private TextView price;
    private TextView priceNew;
    private RatingBar rate;
    private TextView text;
    private ImageView image;
    protected BitmapDownloaderTask downloaderTask;
    private View alreadyInstalled;
    private Drawable priceDrawable;
    private View inFavs;

    public ApplicationFullCell(Context context) {
        super(context);
        // Loaded once and attached to the price only for non-discounted apps; discounted ones pass
        // null instead.
        priceDrawable = context.getResources().getDrawable(R.drawable.price_divider);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.application_item;
    }

    @Override
    protected void initLayout() {
        name = (TextView) getView().findViewById(R.id.name);
        price = (TextView) getView().findViewById(R.id.price);
        priceNew = (TextView) getView().findViewById(R.id.new_price);
        image = (ImageView) getView().findViewById(R.id.image);
        rate = (RatingBar) getView().findViewById(R.id.rate);
        text = (TextView) getView().findViewById(R.id.text);
        alreadyInstalled = getView().findViewById(R.id.alreadyInstalledSign);
        inFavs = getView().findViewById(R.id.inFavorites);

        View removeBtn = getView().findViewById(R.id.remove);
        // The remove button is shown only inside the favourites screen; elsewhere it is hidden, so
        // one layout serves both.
        if (mContext instanceof FavoritesActivity) {
            removeBtn.setVisibility(View.VISIBLE);
            // getData is read at click time, so after the cell is rebound the button removes the
            // item it shows now, not the one bound when the listener was set.
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FavoritesActivity) mContext).onDeleteFav(getData().getId());
                }
            });
        } else
            removeBtn.setVisibility(View.GONE);

    }

    @Override
    public void destroy() {
        if (downloaderTask != null) {
            downloaderTask.stop();
        }
    }

    @Override
    public void update(Handler h, final Application data, int position) {
        super.update(h, data, position);

        if (downloaderTask != null) {
            downloaderTask.stop();
        }

        name.setText(data.getName());
        rate.setRating(data.getRate());

        Drawable drawable = null;
        // Example: a discount from 2.99 to 0.99 puts "$0.99" in priceNew and "$2.99" in price,
        // which setDiscount then strikes through.
        if (data.isDiscount()) {
            formatPrice(priceNew, data.getPrice());
            formatPrice(price, data.getOldPrice());
            getView().setBackgroundResource(R.drawable.item_discount_border);
        } else {
            priceNew.setText("");
            formatPrice(price, data.getPrice());
            drawable = priceDrawable;
            getView().setBackgroundResource(R.drawable.item_border_with_grey_bg);
        }

        // Called in both branches so a divider left from an earlier non-discounted item is cleared
        // when the reused cell shows a discount.
        price.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // Must run after the price text is set, because the strikethrough covers whatever text
        // price holds at this moment.
        setDiscount(data.isDiscount());

        text.setText(data.getDescription());

        // As in the other cells, an empty URL clears the image so a reused cell drops the old icon.
        if (!TextUtils.isEmpty(data.getIconUrl())) {
            String url = CandyConnectionManager.prepareDpiUrl(mContext, data.getIconUrl());
            downloaderTask = downloadAsync(image, url, data.getImageCache());
        } else {
            image.setImageDrawable(null);
        }

        alreadyInstalled.setVisibility(AppsManagerUtils.isApplicationInstalled(mContext, data.getPackageName()) ? View.VISIBLE : View.GONE);
        inFavs.setVisibility(UserPreferences.inFavoriteApps(mContext, data.getId()) ? View.VISIBLE : View.GONE);
    }


    private void setDiscount(boolean isDiscount) {
        if (isDiscount) {
            priceNew.setVisibility(View.VISIBLE);
            // The span runs from index 0 to the text length, so the whole old price, dollar sign
            // included, is struck through.
            price.setText(net.rennevia.utils.TextUtils.setSpanBetweenTokens(price.getText(), 0, price.getText().length(), new StrikethroughSpan()));
        } else
            priceNew.setVisibility(View.GONE);
    }

    private void formatPrice(TextView t, float priceValue) {
        // A price of exactly zero shows the free_app string upper-cased instead of "$0.00".
        if (priceValue == 0) {
            t.setText(mContext.getString(R.string.free_app).toUpperCase());
        } else {
            t.setText(String.format("$%.2f", priceValue));
        }
    }

    @Override
    public void onSelect() {
        Intent i = new Intent(mContext, AppFullInfoActivity.class);
        i.putExtra("app_id", getData().getId());
        mContext.startActivity(i);
    }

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
                    // The cache is filled only by downloads that were not stopped and left a
                    // drawable on the view; no task watcher is involved in this cell.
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
