package com.fenlanor.community.home;

class OpenFailureRunnable implements Runnable {
    final OpenDoorCallback callback;
    final String message;

    OpenFailureRunnable(OpenDoorCallback callback, String str) {
        this.callback = callback;
        this.message = str;

    }

    @Override
    public void run() {
        // Passes the lock's failure message on so finishKeyAnim can report it.
        this.callback.activity.finishKeyAnim(this.callback.row, this.callback.col, false, 1,this.message);


    }
}
