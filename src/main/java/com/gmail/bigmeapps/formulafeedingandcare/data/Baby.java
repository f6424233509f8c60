/*
 * Plain holder for a baby's id, name, birth date text and theme number, each with its own getter
 * and setter.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

public class Baby {

    private int _id;
    private String name;
    private String date_of_birth;
    private int theme_id;

    public Baby(int id, String name, String date_of_birth, int theme_id) {
        _id = id;
        this.name = name;
        this.date_of_birth = date_of_birth;
        this.theme_id = theme_id;
    }

    /**
     * Takes no id, so _id stays at Java's default 0 until set_id assigns one; the other three
     * fields are set exactly as in the full constructor.
     */
    public Baby(String name, String date_of_birth, int theme_id) {
        this.name = name;
        this.date_of_birth = date_of_birth;
        this.theme_id = theme_id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int get_id() {
        return _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public int getTheme_id() {
        return theme_id;
    }
}
