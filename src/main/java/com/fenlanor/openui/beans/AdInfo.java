package com.fenlanor.openui.beans;

/**
 * One banner ad of the ad page; the page keeps a list of them.
 */
public class AdInfo {
}
