package com.fenlanor.community.home;

class OpenSuccessRunnable implements Runnable {
    final OpenDoorCallback callback;

    OpenSuccessRunnable(OpenDoorCallback callback) {
        this.callback = callback;

    }

    @Override
    public void run() {
        // Finishes the key animation as a success with code 5 before showing the success dialog.
        this.callback.activity.finishKeyAnim(this.callback.row, this.callback.col, true, 5,"");
        this.callback.activity.showOpenSuccessDialog();

    }
}
