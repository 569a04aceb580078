/*
 * Data holder for one review. It keeps an int rating, a reviewId, a locationId, the reviewer's
 * userName, userId and userDpUrl, the reviewDescription text and four boolean quality flags. Both
 * constructors are public, and every field has a getter and setter.
 */
package info.welvimex.findmyfish.Pojo;

public class Review {
    /**
     * Neither setRating nor the constructor checks the range, so any int is stored as given.
     */
    private int rating;
    private long reviewId;
    private long locationId;
    private String userName;
    private String userId;
    private String userDpUrl;
    private String reviewDescription;
    private boolean isFishGood;
    private boolean isFishFoodGood;
    private boolean isAccessoriesGood;
    private boolean isConversationGood;
    /**
     * Leaves strings null, ids and rating 0 and all four flags false.
     */
    public Review() {
    }

    /**
     * Copies seven arguments straight into fields in parameter order. The four quality flags are
     * not parameters, so they stay false unless set afterwards with their setters.
     */
    public Review(int rating, long reviewId, long locationId, String userName, String userId, String userDpUrl, String reviewDescription) {
        this.rating = rating;
        this.reviewId = reviewId;
        this.locationId = locationId;
        this.userName = userName;
        this.userId = userId;
        this.userDpUrl = userDpUrl;
        this.reviewDescription = reviewDescription;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public long getReviewId() {
        return reviewId;
    }

    public void setReviewId(long reviewId) {
        this.reviewId = reviewId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDpUrl() {
        return userDpUrl;
    }

    public void setUserDpUrl(String userDpUrl) {
        this.userDpUrl = userDpUrl;
    }

    public String getReviewDescription() {
        return reviewDescription;
    }

    public void setReviewDescription(String reviewDescription) {
        this.reviewDescription = reviewDescription;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    /**
     * The getter keeps the field's is-prefix, while the setter drops it. Under JavaBeans naming,
     * isFishGood() and setFishGood() therefore form the property fishGood; the other three flags
     * follow the same pattern.
     */
    public boolean isFishGood() {
        return isFishGood;
    }

    public void setFishGood(boolean fishGood) {
        isFishGood = fishGood;
    }

    public boolean isFishFoodGood() {
        return isFishFoodGood;
    }

    public void setFishFoodGood(boolean fishFoodGood) {
        isFishFoodGood = fishFoodGood;
    }

    public boolean isAccessoriesGood() {
        return isAccessoriesGood;
    }

    public void setAccessoriesGood(boolean accessoriesGood) {
        isAccessoriesGood = accessoriesGood;
    }

    public boolean isConversationGood() {
        return isConversationGood;
    }

    public void setConversationGood(boolean conversationGood) {
        isConversationGood = conversationGood;
    }

    /**
     * Prints all eleven fields, quoting the strings; a null string shows as the text null inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "Review{" +
                "rating=" + rating +
                ", reviewId=" + reviewId +
                ", locationId=" + locationId +
                ", userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                ", userDpUrl='" + userDpUrl + '\'' +
                ", reviewDescription='" + reviewDescription + '\'' +
                ", isFishGood=" + isFishGood +
                ", isFishFoodGood=" + isFishFoodGood +
                ", isAccessoriesGood=" + isAccessoriesGood +
                ", isConversationGood=" + isConversationGood +
                '}';
    }
}
