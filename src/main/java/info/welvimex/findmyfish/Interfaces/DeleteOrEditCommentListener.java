/*
 * Callback for delete or edit actions, each given a comment's long id.
 */
package info.welvimex.findmyfish.Interfaces;

public interface DeleteOrEditCommentListener {
    void onDeleteCommentClicked(long commentId);
    void onEditCommentClicked(long commentId);
}
