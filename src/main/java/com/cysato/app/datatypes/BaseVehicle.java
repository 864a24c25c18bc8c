/*
 * Empty base type; VehicleOption extends it by adding a text field.
 */
package com.cysato.app.datatypes;

public class BaseVehicle {
}
