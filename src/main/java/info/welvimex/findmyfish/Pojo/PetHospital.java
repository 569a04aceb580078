package info.welvimex.findmyfish.Pojo;

/**
 * Pet hospital record with a public no-argument constructor and getter/setter pairs, stored and
 * read back like Aquarium. The hours are kept as the text entered, an hour from 1 to 12.
 */
public class PetHospital {
    private String hospitalName;
    private String doctorName;
    private String phoneNumber;
    /**
     * Kept as typed, so "09" is stored with its zero. The 1 to 12 check compares the number, not
     * the text.
     */
    private String startTime;
    private String offTime;
    private String comments;

    /**
     * Compared with the signed-in id to decide which locations are the user's own.
     */
    private String userId;

    /**
     * The creation time in milliseconds, as for aquariums.
     */
    private long petHospitalId;

    /**
     * 0 when the stored record has no coordinates.
     */
    private double latitude;
    private double longitude;

    /**
     * The database reads records back through this constructor and the setters. The getter and
     * setter names give the stored keys, so renaming one orphans the values already stored under
     * the old key.
     */
    public PetHospital() {
    }

    public String getHospitalName() { return hospitalName; }

    public void setHospitalName(String hospitalName) { this.hospitalName = hospitalName; }

    public String getDoctorName() { return doctorName; }

    public void setDoctorName(String doctorName) { this.doctorName = doctorName; }

    public String getPhoneNumber() { return phoneNumber; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getStartTime() { return startTime; }

    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getOffTime() { return offTime; }

    public void setOffTime(String offTime) { this.offTime = offTime; }

    public String getComments() { return comments; }

    public void setComments(String comments) { this.comments = comments; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public long getPetHospitalId() { return petHospitalId; }

    public void setPetHospitalId(long petHospitalId) { this.petHospitalId = petHospitalId; }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }
}
