/*
 * Holds one quake's fields as the server sends them, with getters and no setters, so Gson fills it
 * by reflection. Equality and hashing use the id alone, so two copies of a quake with different
 * data match, for example in lists or sets.
 */
package cn.drabevex.earthquake.ui;

import java.util.Objects;

/**
 * One quake as the server lists it; passed between screens as JSON in the extra "earthquake".
 * Two quakes are the same when their ids are.
 */
public class Earthquake {
    private String id;
    private String fromid;
    private String from;
    private double mag;
    private String magColor;
    private int magLevel;
    private double depth;
    private String time;
    private double lat;
    private double lng;
    /** Kilometres from the position the list was asked for; 0 when unknown. */
    private double distance;
    private String place;
    private String status;
    private String country;
    private String province;
    private String city;

    public String getId() {
        return id;
    }

    public String getFromid() {
        return fromid;
    }

    public String getFrom() {
        return from;
    }

    public double getMag() {
        return mag;
    }

    public String getMagColor() {
        return magColor;
    }

    public int getMagLevel() {
        return magLevel;
    }

    public double getDepth() {
        return depth;
    }

    public String getTime() {
        return time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getDistance() {
        return distance;
    }

    public String getPlace() {
        return place;
    }

    public String getStatus() {
        return status;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false. Two quakes with null ids count
        // as equal, because Objects.equals(null, null) is true.
        return o instanceof Earthquake && Objects.equals(id, ((Earthquake) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the hash comes from the id alone, and a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
