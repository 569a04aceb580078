/*
 * Shows one row per review, with the reviewer's name, rating and text, and edit and delete
 * buttons. The buttons are visible only when the review's user id equals the static
 * MapsActivity.sUserId. Clicks are sent with the review's id to the context, which is cast to
 * DeleteOrEditCommentListener when each row is bound.
 */
package info.welvimex.findmyfish.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import info.welvimex.findmyfish.Activities.MapsActivity;
import info.welvimex.findmyfish.Interfaces.DeleteOrEditCommentListener;
import info.welvimex.findmyfish.Pojo.Review;
import info.welvimex.findmyfish.R;

import java.util.List;

/**
 * Rows of a location's reviews. The context is the DeleteOrEditCommentListener; edit and delete
 * are offered only on the signed-in user's own reviews.
 */
public class RecyclerViewAdapterReviews extends
        RecyclerView.Adapter<RecyclerViewAdapterReviews.ViewHolder> {
    /**
     * Used to inflate rows and cast to the listener on every bind. A context that does not
     * implement DeleteOrEditCommentListener makes that cast throw ClassCastException when the
     * first row binds.
     */
    private final Context context;
    private final List<Review> reviewList;

    public RecyclerViewAdapterReviews(Context context, List<Review> reviewList) {
        this.context = context;
        this.reviewList = reviewList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout serves all items, inflated against the parent without attaching it.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.row_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Review review = reviewList.get(position);
        final DeleteOrEditCommentListener listener = (DeleteOrEditCommentListener) context;
        holder.tvName.setText(review.getUserName());
        holder.rbRating.setRating(review.getRating());
        holder.tvDescription.setText(review.getReviewDescription());
        // A null sUserId, as when no one is signed in, never matches, so no row offers buttons.
        // Visibility is set in both cases because a reused holder may still show the buttons of
        // another review.
        boolean ownReview = MapsActivity.sUserId != null &&
                MapsActivity.sUserId.equals(review.getUserId());
        holder.btnEdit.setVisibility(ownReview ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(ownReview ? View.VISIBLE : View.GONE);
        // Listeners are replaced on each bind so a recycled row acts on its current review's id.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEditCommentClicked(review.getReviewId());
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteCommentClicked(review.getReviewId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName, tvDescription;
        private final RatingBar rbRating;
        private final Button btnEdit, btnDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_reviewer_name);
            rbRating = itemView.findViewById(R.id.rb_review_rating);
            tvDescription = itemView.findViewById(R.id.tv_review_description);
            btnEdit = itemView.findViewById(R.id.btn_edit_review);
            btnDelete = itemView.findViewById(R.id.btn_delete_review);
        }
    }
}
