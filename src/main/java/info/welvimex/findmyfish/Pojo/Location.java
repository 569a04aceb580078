package info.welvimex.findmyfish.Pojo;

/**
 * One row of the signed-in user's own locations. The kind of location is told only by iconId:
 * the fish pointer for an aquarium, the hospital pointer for a pet hospital.
 */
public class Location {
    private String locationName;
    /**
     * Handed to the edit and delete listener together with the type derived from iconId, which
     * tells which record the id belongs to.
     */
    private long locationId;
    /**
     * Milliseconds: an aquarium's start date, a pet hospital's creation time.
     */
    private long dateAdded;
    private String phoneNumber;
    /**
     * A drawable resource id. The adapter shows it and also derives the location's type from it.
     */
    private int iconId;

    public String getLocationName() { return locationName; }

    public void setLocationName(String locationName) { this.locationName = locationName; }

    public long getLocationId() { return locationId; }

    public void setLocationId(long locationId) { this.locationId = locationId; }

    public long getDateAdded() { return dateAdded; }

    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }

    public String getPhoneNumber() { return phoneNumber; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public int getIconId() { return iconId; }

    public void setIconId(int iconId) { this.iconId = iconId; }
}
