/*
 * Mutable holder for one health entry of a baby, where a single object can carry a drug and dose,
 * a temperature, a vaccine name and a note alongside its date and time, each read and written
 * through its own getter and setter.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

public class HealthRecord {

    /**
     * Fields start at -1 or null rather than Java's 0 defaults, so an entry that only sets a
     * temperature still reports getDose() as -1.
     */
    private int _id = -1;
    private int baby_id = -1;
    private String date = null;
    private String time = null;
    /**
     * Stored as doubles, so fractional readings such as 37.8 are kept.
     */
    private double dose = -1;
    private String drugName = null;
    private double temperature = -1;
    private String note = null;
    private String vaccineName = null;

    public int get_id() {
        return _id;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getDose() {
        return dose;
    }

    public String getDrugName() {
        return drugName;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getVaccineName() {
        return vaccineName;
    }

    public String getNote() {
        return note;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDose(double dose) {
        this.dose = dose;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setVaccineName(String vaccineName) {
        this.vaccineName = vaccineName;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
