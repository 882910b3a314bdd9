/*
 * Declares an empty marker interface implemented by the ECG scenarios.
 */
package com.zenletro.scenario;

public interface DeviceUseScenario {

}
