/*
 * BaseVehicle subtype whose only content is the text string.
 */
package com.cysato.app.datatypes;

public class VehicleOption extends BaseVehicle {
    public String text;

    public VehicleOption(String text) {
        this.text = text;
    }
}
