/*
 * Tracks progress toward an eCPM target, clamping the current value to the target and formatting
 * it as a percentage or as a current/total pair.
 */
package com.fenlanor.openui.beans;

public class TaskProgress {
    public String taskId;
    public String taskName;
    public int currentEcpm;
    public int totalEcpm = 3000; // 默认目标值
    public String lastUpdatedDate; // 最后更新日期
    public boolean isSubmitted;    // 是否已提交完成

    public synchronized void addEcpm(int amount) {
        if (isCompleted()) return;
        // Clamps at the target: 2900 plus 200 with a target of 3000 stores 3000, not 3100.
        currentEcpm = Math.min(currentEcpm + amount, totalEcpm);
    }

    public String getProgressText() {
        // Integer division truncates: 1499 of 3000 gives 149900 / 3000 = 49, shown as "49%"; a
        // zero target shows 0%.
        int percent = totalEcpm == 0 ? 0 : (currentEcpm * 100 / totalEcpm);
        return percent + "%";
    }

    public String getStateText(){
        return currentEcpm+"/"+totalEcpm;
    }

    public boolean isCompleted() {
        return currentEcpm >= totalEcpm;
    }

    public void updateTotalEcpm(int newTotal) {
        this.totalEcpm = newTotal;
        if (currentEcpm > totalEcpm) {
            currentEcpm = totalEcpm;
        }
    }
}
