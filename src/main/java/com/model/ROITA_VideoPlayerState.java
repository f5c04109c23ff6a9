/*
 * Mutable holder for one file's trim window and playback position, in milliseconds. getDuration
 * gives stop minus start: start 1500 and stop 3000 give 1500, and equal values give 0.
 */
package com.model;

public class ROITA_VideoPlayerState {
    private String filename;
    private int start;
    private int stop;
    private int currentTime;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getDuration() {
        return stop - start;
    }
}
