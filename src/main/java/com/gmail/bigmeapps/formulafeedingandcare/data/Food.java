/*
 * Holds one newly introduced food for a baby: its product name, when it was introduced, whether it
 * caused an allergy and when, plus a free-text note. Id, baby link, allergy fields and note can be
 * changed after construction, while name and introduction date and time can only be set through a
 * constructor.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

public class Food {
    private int _id;
    private int babyId;
    private String name;
    private String introduction_date;
    private String introduction_time;
    private boolean isAllergy;
    private String allergy_date;
    private String allergy_time;
    /**
     * No field-taking constructor sets the note; it stays null until setNote runs or the copy
     * constructor copies it.
     */
    private String note;

    public Food(int _id, int babyId, String name, String introduction_date, String introduction_time,
                boolean isAllergy, String allergy_date, String allergy_time) {
        this._id = _id;
        this.babyId = babyId;
        this.name = name;
        this.introduction_date = introduction_date;
        this.introduction_time = introduction_time;
        this.isAllergy = isAllergy;
        this.allergy_date = allergy_date;
        this.allergy_time = allergy_time;
    }

    /**
     * For a food without an id yet; _id keeps its default 0 until set_id assigns one.
     */
    public Food(int babyId, String name, String introduction_date, String introduction_time,
                boolean isAllergy, String allergy_date, String allergy_time) {
        this.babyId = babyId;
        this.name = name;
        this.introduction_date = introduction_date;
        this.introduction_time = introduction_time;
        this.isAllergy = isAllergy;
        this.allergy_date = allergy_date;
        this.allergy_time = allergy_time;
    }

    /**
     * Leaves every reference field null, both ints 0 and isAllergy false.
     */
    public Food() {
    }

    /**
     * Copies all nine fields, note included; the strings are shared rather than duplicated, which
     * is harmless because String is immutable.
     */
    public Food(Food food) {
        this._id = food.getId();
        this.babyId = food.getBabyId();
        this.name = food.getName();
        this.introduction_date = food.getIntroduction_date();
        this.introduction_time = food.getIntroduction_time();
        this.isAllergy = food.isAllergy();
        this.allergy_date = food.getAllergy_date();
        this.allergy_time = food.getAllergy_time();
        this.note = food.getNote();
    }

    public int getId() {
        return _id;
    }

    public int getBabyId() {
        return babyId;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction_date() {
        return introduction_date;
    }

    public String getIntroduction_time() {
        return introduction_time;
    }

    public boolean isAllergy() {
        return isAllergy;
    }

    public String getAllergy_date() {
        return allergy_date;
    }

    public String getAllergy_time() {
        return allergy_time;
    }

    public String getNote() {
        return note;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    /**
     * Only changes the flag; allergy_date and allergy_time keep their old values and must be set
     * separately.
     */
    public void setAllergy(boolean allergy) {
        isAllergy = allergy;
    }

    public void setAllergy_date(String allergy_date) {
        this.allergy_date = allergy_date;
    }

    public void setAllergy_time(String allergy_time) {
        this.allergy_time = allergy_time;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
