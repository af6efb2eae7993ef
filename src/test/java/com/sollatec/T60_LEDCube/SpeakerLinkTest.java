/*
 * Checks that the speaker's state reaches Main after connecting, and reaches the radio screen
 * after switching.
 */
package com.sollatec.T60_LEDCube;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakerLinkTest {
  @Test
  public void mainShowsTheSpeakersStateAndTheRadioItsStation() throws Exception {
    // The lambda sets alarm and sleep on the speaker given to start; Main is expected to show them
    // as alarm_btn_on and a sleep label of 30.
    AppDriver app = AppDriver.start(s -> {
      s.alarm[5] = 1; // the alarm on
      s.sleep = 30;
    });
    // The long wait gives the link time to come up and the speaker's reports time to arrive.
    app.run("wait 8000");
    String main = app.run("screen");
    assertTrue(main, main.contains("mode MAIN_MODE\n") && main.contains("vol_label: 12\n")
        && main.contains("main_power_enable: on"));
    assertTrue(main, main.contains("alarm_time_label: 07:30\n") && main.contains("alarm_btn_on: on")
        && main.contains("main_sleep_label: 30\n") && main.contains("main_sleep_enable: on"));

    app.run("tap radio_btn");
    app.run("wait 2000");
    String radio = app.run("screen");
    assertTrue(radio, radio.contains("mode RADIO_MODE\n") && radio.contains("radio_freq: 98.1\n")
        && radio.contains("radio_preset_btn1: 88.1 MHz\n") && radio.contains("radio_preset_btn6: 87.5 MHz\n"));
  }
}
