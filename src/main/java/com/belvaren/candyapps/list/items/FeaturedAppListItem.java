/*
 * Shows a row of one or two featured app banners, each with an image, text, price and a coloured
 * caption. Tapping a half opens AppFullInfoActivity with the app id and banner type. update fills
 * the first half, sizes the row from the first app's banner type, then fills the second half or
 * hides it together with the divider. updateApp does the work for one half on the views inside it
 * and returns the image download it started; update keeps that task for its half.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.FeaturedAppEntity;
import com.belvaren.candyapps.entities.FeaturedDoubleAppsEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;

import net.rennevia.adapter.item.BaseListItem;

public class FeaturedAppListItem extends BaseListItem<FeaturedDoubleAppsEntity> {

    private View firstApp;
    private View secondApp;

    protected BitmapDownloaderTask downloaderTaskFirst;
    protected BitmapDownloaderTask downloaderTaskSecond;
    private View verticalDivider;
    private View container;

    public FeaturedAppListItem(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_halfed_featured;
    }

    @Override
    protected void initLayout() {
        firstApp = getView().findViewById(R.id.first);
        secondApp = getView().findViewById(R.id.second);
        verticalDivider = getView().findViewById(R.id.verticalDivider);
        container = getView().findViewById(R.id.container);
    }

    @Override
    public void update(Handler h, FeaturedDoubleAppsEntity data, int position) {
        super.update(h, data, position);

        // Each half keeps its running download, so that the next update stops it before the row
        // shows other apps.
        downloaderTaskFirst = updateApp(firstApp, data.getFirstApp(), downloaderTaskFirst);
        // Row height follows the first app only: BIG_FEATURED takes big_featured_banner_height and
        // any other type takes narrow_featured_banner_height, so the second app's type never
        // changes it.
        int height = (int) context.getResources().getDimension(data.getFirstApp().getBannerType() == FeaturedAppEntity.BIG_FEATURED
                ? R.dimen.big_featured_banner_height
                : R.dimen.narrow_featured_banner_height);
        // New layout params are set on every update, so a reused row always takes the height of
        // its current item.
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

        // A null second app hides both the second half and the divider, leaving the first half
        // alone in the row.
        boolean hasSecond = data.getSecondApp() != null;
        secondApp.setVisibility(hasSecond ? View.VISIBLE : View.GONE);
        verticalDivider.setVisibility(hasSecond ? View.VISIBLE : View.GONE);
        if(hasSecond) {
            downloaderTaskSecond = updateApp(secondApp, data.getSecondApp(), downloaderTaskSecond);
        }
    }

    /**
     * Looks views up inside rootView, so the same ids serve both halves; the task passed in is the
     * one this half started last.
     */
    private BitmapDownloaderTask updateApp(View rootView, final FeaturedAppEntity data, BitmapDownloaderTask downloaderTask) {
        ImageView image = (ImageView)rootView.findViewById(R.id.image);
        TextView text = (TextView)rootView.findViewById(R.id.text);
        TextView price = (TextView)rootView.findViewById(R.id.price);
        TextView caption = (TextView)rootView.findViewById(R.id.caption);

        // Empty colours fall back to white text on red; a non-empty string goes to
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        caption.setTextColor(!TextUtils.isEmpty(data.getCaptionTextColor())
                ? Color.parseColor(data.getCaptionTextColor())
                : Color.WHITE);

        caption.setBackgroundColor(!TextUtils.isEmpty(data.getCaptionBackgroundColor())
                ? Color.parseColor(data.getCaptionBackgroundColor())
                : Color.RED);

        // The listener captures this half's entity and is set again on every update, so a reused
        // half opens the app it now shows.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AppFullInfoActivity.class);
                i.putExtra("app_id", data.getId());
                // The banner type travels with the id, so the detail screen receives which banner
                // size was tapped.
                i.putExtra("featured_banner_size", data.getBannerType());
                context.startActivity(i);
            }
        };

        rootView.setOnClickListener(l);

        if(downloaderTask != null) {
            downloaderTask.stop();
        }

        initTextData(price, data.getPrice());
        initTextData(text, data.getText());
        initTextData(caption, data.getCaption());

        // The returned task goes back to update(), so this download is stopped when the row is
        // reused.
        if(!TextUtils.isEmpty(data.getImage())) {
            return downloadAsync(image, CandyConnectionManager.prepareDpiUrl(context, data.getImage()), data.getImageCache());
        } else {
            image.setImageDrawable(null);
        }
        return null;
    }

    private void initTextData(TextView textView, String stringData) {
        // Empty or null strings hide the view instead of leaving a blank gap; the text is set
        // either way.
        textView.setVisibility(TextUtils.isEmpty(stringData) ? View.GONE :View.VISIBLE);
        textView.setText(stringData);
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
