/*
 * Shows an application's comments in chunks inside a vertical container, with a button to load
 * more and a tappable message for empty or failed results. newInstance stores the application id
 * and total comment count as arguments, and onCreate reads them and builds the comments accessor.
 * onActivityCreated either requests the first chunk or, once initialized is set, re-adds the
 * comments kept in mComments. Each completed chunk is appended both to mComments and to the
 * container. The more button shows while the accessor's offset is below the total count, and
 * onDetach stops any running request.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvaren.candyapps.adapter.FragmentRequestListener;
import com.belvaren.candyapps.api.accessors.CommentsAccessor;
import com.belvaren.candyapps.entities.CommentEntity;
import com.belvaren.candyapps.entities.GetAppsCommentsEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import net.rennevia.adapter.data.RequestListener;

public class AppCommentsFragment extends RetainedFragment {

    private View mProgress;
    private LinearLayout mCommentsContainerView;
    private View mMoreComments;
    private CommentsAccessor accessor;
    private int totalCommentCount;
    private ArrayList<CommentEntity> mComments;
    private String applicationId;
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mComments = new ArrayList<CommentEntity>();
        // The keys must match the ones written by newInstance.
        applicationId = getArguments().getString("id");
        totalCommentCount = getArguments().getInt("count");
        // The accessor starts with the activity current at creation; onUpdateContext hands it each
        // later activity.
        initCommentsAccessor(getActivity());
    }

    @Override
    protected void onUpdateContext(Activity activity) {
        accessor.updateContext(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_full_info_comments,
                container, false);
        mProgress = v.findViewById(R.id.commentsProgress);
        mCommentsContainerView = (LinearLayout) v.findViewById(R.id.comments);
        mMoreComments = v.findViewById(R.id.btn_more_comments);
        return v;
    }

    public static AppCommentsFragment newInstance(String appId, int count) {
        AppCommentsFragment f = new AppCommentsFragment();
        Bundle b = new Bundle();
        b.putString("id", appId);
        b.putInt("count", count);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMoreComments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsManager.get().getStatistics().app.onShowMoreComments();
                downloadCommentsChunk(false);

            }
        });
        if (!initialized) {
            downloadCommentsChunk(true);
        } else {
            // Re-adding every saved comment fills a freshly inflated container without another
            // request.
            displayComments(mComments);
        }

    }

    public void retryDownload() {
        // Until a first chunk has completed, a retry starts over with get; afterwards it continues
        // with getNext.
        downloadCommentsChunk(!initialized);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (accessor != null) {
            // Stopping here keeps a late response from updating views of a detached fragment.
            accessor.stopRequest();
        }
    }

    void downloadCommentsChunk(boolean firstChunk) {
        // The more button stays hidden until displayComments decides that comments remain.
        mMoreComments.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Asks for all remaining comments: with totalCommentCount 25 and an offset of 10, the
        // count becomes 15.
        accessor.setCount(totalCommentCount - accessor.getCurrentOffset());
        if (firstChunk) {
            // Clearing the container also removes any earlier empty or error message before the
            // first chunk is shown again.
            mCommentsContainerView.removeAllViews();
            accessor.get();
        } else {
            accessor.getNext();
        }
    }

    private void initCommentsAccessor(final Context context) {
        accessor = new CommentsAccessor(context,
                applicationId);
        RequestListener<GetAppsCommentsEntity> listener = new FragmentRequestListener<GetAppsCommentsEntity>(
                this) {
            @Override
            public void onComplete(GetAppsCommentsEntity data) {
                // The flag is set even for an empty result, so a retry after the empty message
                // uses getNext rather than restarting.
                initialized = true;
                mProgress.setVisibility(View.GONE);
                if (data.getComments().isEmpty()) {
                    onEmptyComments(getActivity());
                } else {
                    mComments.addAll(data.getComments());
                    // Only the new chunk is added to the views, because earlier chunks are already
                    // in the container.
                    displayComments(data.getComments());
                }
            }

            @Override
            public void onFailed(String message, Throwable throwable) {
                // initialized is left unchanged on failure, so a failed first chunk is retried
                // with get.
                onRetrievingError(getActivity());
            }
        };
        accessor.setRequestListener(listener);
    }

    private View createCommentItem(CommentEntity data) {
        View itemContainer = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_comment,
                null);
        // With no name the nick view keeps its layout text; otherwise a colon is appended to the
        // name.
        if (!TextUtils.isEmpty(data.getName())) {
            ((TextView) itemContainer.findViewById(R.id.nick)).setText(data.getName() + ":");
        }
        ((TextView) itemContainer.findViewById(R.id.date)).setText(data.getDate());
        ((TextView) itemContainer.findViewById(R.id.text)).setText(data.getText());
        ((RatingBar) itemContainer.findViewById(R.id.rate)).setRating(data.getRate());
        return itemContainer;
    }

    void displayComments(List<CommentEntity> commentList) {
        for (CommentEntity comment : commentList) {
            mCommentsContainerView.addView(createCommentItem(comment));
        }
        // Because downloadCommentsChunk hides the button, it stays hidden once the offset reaches
        // the total, for example 25 of 25.
        if (accessor.getCurrentOffset() < totalCommentCount) {
            mMoreComments.setVisibility(View.VISIBLE);
        }
    }

    void onEmptyComments(Context context) {
        showText(context, R.string.empty_list);
    }

    void onRetrievingError(Context context) {
        showText(context, R.string.error_retry_click);
        // The progress is hidden here because the failure path never reaches the completion
        // handler that hides it.
        mProgress.setVisibility(View.GONE);
    }

    /**
     * The message is appended to the end of the comment list. Tapping it removes the message and
     * calls retryDownload, so the empty and the error cases share one retry path.
     */
    void showText(Context context, int textRes) {
        final TextView message = new TextView(context);
        message.setTextColor(Color.BLACK);
        message.setText(textRes);
        message.setGravity(Gravity.CENTER);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommentsContainerView.removeView(message);
                retryDownload();
            }
        });

        mCommentsContainerView.addView(message);
    }

}
