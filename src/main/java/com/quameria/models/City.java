package com.quameria.models;

/**
 * Name starts empty and isSelected false, so a new City is unselected.
 */
public class City {

    public String Name = "";
    public boolean isSelected = false;
    public City() {
    }
}
