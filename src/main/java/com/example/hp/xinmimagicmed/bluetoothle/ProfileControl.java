/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

public class ProfileControl {

}
