/*
 * Declares a package-private callback interface whose single method, onCreate, takes no arguments
 * and returns nothing.
 */
package com.fenlanor.community.mine;

interface CreateCallback {
    public void onCreate();
}
