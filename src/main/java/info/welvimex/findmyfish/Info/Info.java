/*
 * Holds constants shared across the program as interface fields, so each one is implicitly public,
 * static and final. They cover a log tag, request codes, two marker ids, two location type codes
 * and the string keys used to name stored records.
 */
package info.welvimex.findmyfish.Info;

public interface Info {
    String TAG = "myAquariumTag";
    int LOCATION_REQUEST_CODE = 1;
    int RC_SIGN_IN = 83;

    long MY_LOCATION_MARKER_ID = 69;
    long ADD_LOCATION_MARKER_ID = 6969;

    int TYPE_PET_HOSPITAL = 0;
    int TYPE_AQUARIUM = 1;

    String KEY_USERS = "users";
    String KEY_AQUARIUM = "aquarium";
    String KEY_PET_HOSPITAL = "petHospital";
    String KEY_MARKERS = "markers";
    String KEY_USER_ID = "userId";
    String KEY_USERNAME = "userName";
    String KEY_AQUARIUM_ID = "aquariumId";
    String KEY_PET_HOSPITAL_ID = "petHospitalId";
    String KEY_LOCATION_ID = "locationId";
    String KEY_REVIEWS = "reviews";
    String KEY_REVIEW_ID = "reviewId";
}
