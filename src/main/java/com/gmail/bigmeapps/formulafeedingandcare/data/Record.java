/*
 * Holds one dated, timed baby entry whose kind is an integer title code, with an optional
 * quantity, note and end date and time. Its many constructors fill only the fields a caller has,
 * and records sort by date and then time through compareTo, which parses the stored ISO strings on
 * each call.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

// class Record is a single dated entry of a baby's records
public class Record implements Comparable {

    private int _id;
    private int baby_id;
    private String date;
    private String time;
    private int title_id;
    private String note;
    private double quantity;
    /**
     * Nullable; only their setters fill them, since no constructor takes an end date or time.
     */
    private String endDate, endTime;

    /**
     * For a record with a known id and quantity; note and both end fields stay null.
     */
    public Record(int _id, int baby_id, String date, String time, int title_id, double quantity) {
        this._id = _id;
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        this.quantity = quantity;
    }

    public Record(int baby_id, String date, String time, int title_id, double quantity) {
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
        this.quantity = quantity;
    }

    public Record(int _id, int baby_id, String date, String time, int title_id) {
        this._id = _id;
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
    }

    public Record(int baby_id, String date, String time, int title_id) {
        this.baby_id = baby_id;
        this.date = date;
        this.time = time;
        this.title_id = title_id;
    }

    public Record(String date, String time, int title_id) {
        this.date = date;
        this.time = time;
        this.title_id = title_id;
    }

    /**
     * Starts with title -1, the same value setTitle_id stores for an unknown kind.
     */
    public Record(int baby_id) {
        this.baby_id = baby_id;
        title_id = -1;
    }

    /**
     * Every field starts at a no-value marker: id, baby id and title -1, strings null, quantity
     * 0.0.
     */
    public Record() {
        _id = -1;
        baby_id = -1;
        date = null;
        time = null;
        title_id = -1;
        quantity = 0.0;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getBaby_id() {
        return baby_id;
    }

    public void setBaby_id(int baby_id) {
        this.baby_id = baby_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTitle_id() {
        return title_id;
    }

    /**
     * Normalises unknown kinds: setTitle_id(4) stores 4, while setTitle_id(7) stores -1.
     * Constructors assign title_id directly and skip this check.
     */
    public void setTitle_id(int title_id) {
        if (isValidTitleID(title_id)) {
            this.title_id = title_id;
        } else {
            this.title_id = -1;
        }
    }

    public double getQuantity() { return quantity; }

    public void setQuantity(double quantity) { this.quantity = quantity; }

    public void setNote(String note) { this.note = note; }

    public String getNote() {
        return note;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() { return endDate; }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() { return endTime; }

    // check if id is one of the record titles recognized in the app (0,1,2,3,4)
    private boolean isValidTitleID(int id) {
        // Rebuilt on every call; the five RecContract.RecEntry codes are 0 to 4.
        int[] ids = new int[]{RecContract.RecEntry.BOTTLE, RecContract.RecEntry.SOLIDS,
                RecContract.RecEntry.DIAPER_WET, RecContract.RecEntry.DIAPER_DIRTY, RecContract.RecEntry.SLEEP};

        for (int i = 0; i < ids.length; i++) {
            if (id == ids[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Orders by date, then by time only when the dates are equal. Example: 2021-03-01 against
     * 2021-02-28 gives 1 without parsing the times; two entries on 2021-03-01 at 08:30 and 09:15
     * give a negative value. A non-Record argument throws ClassCastException, and a null or
     * non-ISO date or time makes parse throw.
     */
    @Override
    public int compareTo(Object o) {

        Record rec = (Record) o;

        LocalDate date1 = LocalDate.parse(getDate());
        LocalDate date2 = LocalDate.parse(rec.getDate());

        if (date1.isBefore(date2)) {
            return -1;
        } else if (date1.isAfter(date2)) {
            return 1;
        } else {
            LocalTime time1 = LocalTime.parse(getTime());
            LocalTime time2 = LocalTime.parse(rec.getTime());

            return time1.compareTo(time2);
        }

    }
}
