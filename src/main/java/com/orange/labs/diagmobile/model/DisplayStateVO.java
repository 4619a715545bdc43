/*
 * Keeps brightness and screen-timeout fields with -1 or UNKNOWN defaults. It stores typing,
 * touch-grid and pixelation test results and their timestamps in the shared preferences of the
 * DiagMobileApp singleton, so results outlive this object. Each setter puts values and then
 * commits, since a SharedPreferences editor holds changes until commit. Getters fall back to
 * false, -1 or Long.MAX_VALUE when nothing was saved.
 */
package com.orange.labs.diagmobile.model;

import com.orange.labs.diagmobile.app.DiagMobileApp;

import java.util.Date;

public class DisplayStateVO {

    public enum BrightnessMode {AUTO, MANUAL, UNKNOWN}

    protected int maxBrightnessLevel = -1;
    protected BrightnessMode brightnessMode = BrightnessMode.UNKNOWN;
    protected int brightnessLevel = -1;
    protected int screenTimeout = -1;

    public int getScreenTimeout(){
        return screenTimeout;
    }

    public boolean isTypingCorrect(){
        // Reads the flag setTypingCorrect writes, under the same key. Renaming one key without the
        // other makes this always return false.
        return DiagMobileApp.getInstance().getSharedPreferences().getBoolean("checkTyping_correct", false);
    }

    public void setTypingCorrect(boolean isCorrect){
        DiagMobileApp.getInstance().getEditor().putBoolean("checkTyping_correct", isCorrect);
        DiagMobileApp.getInstance().getEditor().commit();
    }

    public boolean isTouchingGridCorrect(){
        return DiagMobileApp.getInstance().getSharedPreferences().getBoolean("checkTouchingGrid_correct", false);
    }

    public long getTouchingGridBestScore(){
        // Long.MAX_VALUE stands for no score yet, so any positive first score beats it.
        return DiagMobileApp.getInstance().getSharedPreferences().getLong("checkTouchingGrid_bestScore", Long.MAX_VALUE);
    }

    /**
     * Lowers the stored best score only for a correct run with a positive score below it: with
     * best 5000, score 4000 stores 4000, while score 0 or an incorrect run keeps 5000. The correct
     * flag is written either way. The returned best is Long.MAX_VALUE if no score was ever saved.
     */
    public long setTouchingGridCorrect(boolean isCorrect, long score){
        long bestScore = DiagMobileApp.getInstance().getSharedPreferences().getLong("checkTouchingGrid_bestScore", Long.MAX_VALUE);
        if(isCorrect && score > 0 && bestScore > score){
            bestScore = score;
            DiagMobileApp.getInstance().getEditor().putLong("checkTouchingGrid_bestScore", bestScore);
        }
        DiagMobileApp.getInstance().getEditor().putBoolean("checkTouchingGrid_correct", isCorrect);
        DiagMobileApp.getInstance().getEditor().commit();

        return bestScore;
    }

    public boolean isPixelationCorrect(){
        return DiagMobileApp.getInstance().getSharedPreferences().getBoolean("checkPixelation_correct", false);
    }

    public void setPixelationCorrect(boolean isCorrect){
        DiagMobileApp.getInstance().getEditor().putBoolean("checkPixelation_correct", isCorrect);
        DiagMobileApp.getInstance().getEditor().commit();
    }

    public long getLastTestTypingTime(){
        return DiagMobileApp.getInstance().getSharedPreferences().getLong("checkTyping_timestamp", -1);
    }

    /**
     * Stores the current time in milliseconds since the epoch. The matching getter returns -1
     * until this has run once.
     */
    public void setLastTestTypingTime(){
        DiagMobileApp.getInstance().getEditor().putLong("checkTyping_timestamp", new Date().getTime());
        DiagMobileApp.getInstance().getEditor().commit();
    }

    public long getLastTestTouchingGridTime(){
        return DiagMobileApp.getInstance().getSharedPreferences().getLong("checkTouchingGrid_timestamp", -1);
    }

    public void setLastTestTouchingGridTime(){
        DiagMobileApp.getInstance().getEditor().putLong("checkTouchingGrid_timestamp", new Date().getTime());
        DiagMobileApp.getInstance().getEditor().commit();
    }

    public long getLastTestPixelationTime(){
        return DiagMobileApp.getInstance().getSharedPreferences().getLong("checkPixelation_timestamp", -1);
    }

    public void setLastTestPixelationTime(){
        DiagMobileApp.getInstance().getEditor().putLong("checkPixelation_timestamp", new Date().getTime());
        DiagMobileApp.getInstance().getEditor().commit();
    }

    public BrightnessMode getBrightnessMode() {
        return brightnessMode;
    }
}
