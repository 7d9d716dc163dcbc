package com.fenlanor.openui.ui.key;

/**
 * Entry of the key application flow: the community search that leads on to building, room and
 * the application form. It closes with the rest of the flow on event 10005.
 */
public class ApplyDoorKeyActivity extends ApplyKeySearchActivity {
}
