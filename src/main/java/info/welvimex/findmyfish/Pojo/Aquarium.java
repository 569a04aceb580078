/*
 * Data holder for one aquarium location. It stores text details, an owner userId, a numeric id, a
 * startDate, a set of feature flags, coordinates and an icon resource id. It has a public
 * no-argument constructor and a getter and setter for every field, so an instance is built empty
 * and then filled field by field. toString prints all fields for logging.
 */
package info.welvimex.findmyfish.Pojo;

public class Aquarium {
    private String name;
    private String address;
    private String phoneNumber;
    private String snippet;
    private String description;

    private String userId;

    /**
     * Stays 0 until setAquariumId is called, as do startDate, the coordinates and iconResID.
     */
    private long aquariumId;
    private long startDate;

    /**
     * Every flag starts false, so an unset flag reads the same as an explicit no.
     */
    private boolean hasFish;
    private boolean hasFishFood;
    private boolean hasAccessories;

    private boolean hasAvailability;
    private boolean hasWholeSale;
    private boolean hasRetail;
    private boolean hasPlants;

    private boolean isImporter;
    private boolean isExporter;

    /**
     * Stored as plain doubles; the setters accept any value with no range check.
     */
    private double latitude;
    private double longitude;

    private int iconResID;

    /**
     * Leaves strings null, numbers 0 and flags false; callers fill the object through the setters.
     */
    public Aquarium() {
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getPhoneNumber() { return phoneNumber; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public long getStartDate() { return startDate; }

    public void setStartDate(long startDate) { this.startDate = startDate; }

    /**
     * Has-prefixed flags keep the prefix in their accessors, so under JavaBeans naming isHasFish()
     * maps to the property hasFish.
     */
    public boolean isHasFish() { return hasFish; }

    public void setHasFish(boolean hasFish) { this.hasFish = hasFish; }

    public boolean isHasFishFood() { return hasFishFood; }

    public void setHasFishFood(boolean hasFishFood) { this.hasFishFood = hasFishFood; }

    public boolean isHasAccessories() { return hasAccessories; }

    public void setHasAccessories(boolean hasAccessories) { this.hasAccessories = hasAccessories; }

    public boolean isHasAvailability() { return hasAvailability; }

    public void setHasAvailability(boolean hasAvailability) { this.hasAvailability = hasAvailability; }

    public boolean isHasWholeSale() { return hasWholeSale; }

    public void setHasWholeSale(boolean hasWholeSale) { this.hasWholeSale = hasWholeSale; }

    public boolean isHasRetail() { return hasRetail; }

    public void setHasRetail(boolean hasRetail) { this.hasRetail = hasRetail; }

    public boolean isHasPlants() { return hasPlants; }

    public void setHasPlants(boolean hasPlants) { this.hasPlants = hasPlants; }

    /**
     * Is-prefixed fields drop the prefix in their accessors, so the JavaBeans property for
     * isImporter() and setImporter() is importer, not isImporter; renaming the field or accessor
     * changes that derived name.
     */
    public boolean isImporter() { return isImporter; }

    public void setImporter(boolean importer) { isImporter = importer; }

    public boolean isExporter() { return isExporter; }

    public void setExporter(boolean exporter) { isExporter = exporter; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public int getIconResID() { return iconResID; }

    public void setIconResID(int iconResID) { this.iconResID = iconResID; }

    public void setAquariumId(long aquariumId) { this.aquariumId = aquariumId; }

    public long getAquariumId() { return aquariumId; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }
    /**
     * Lists all twenty fields in declaration order, with strings in single quotes; string
     * concatenation turns a null string into the text null.
     */
    @Override
    public String toString() {
        return "Aquarium{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", snippet='" + snippet + '\'' +
                ", description='" + description + '\'' +
                ", userId='" + userId + '\'' +
                ", aquariumId=" + aquariumId +
                ", startDate=" + startDate +
                ", hasFish=" + hasFish +
                ", hasFishFood=" + hasFishFood +
                ", hasAccessories=" + hasAccessories +
                ", hasAvailability=" + hasAvailability +
                ", hasWholeSale=" + hasWholeSale +
                ", hasRetail=" + hasRetail +
                ", hasPlants=" + hasPlants +
                ", isImporter=" + isImporter +
                ", isExporter=" + isExporter +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", iconResID=" + iconResID +
                '}';
    }
}
