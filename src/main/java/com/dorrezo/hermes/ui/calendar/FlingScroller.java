/*
 * Animates an agenda fling as a Runnable that reposts itself every 30 ms. Each frame it moves the
 * view's scrollPosition by a step count that decays after an initial period, clamps it to the
 * range 0 to maxScrollPosition, and ends the fling once no steps remain.
 */
package com.dorrezo.hermes.ui.calendar;

class FlingScroller implements Runnable {
    int direction;
    int steps;
    float decay;
    long endTime;
    final AgendaFragment view;

    FlingScroller(AgendaFragment view) {
        this.view = view;
    }

    public void fling(int initVelocity){
        direction = 0;
        if (initVelocity > 0) {
            direction = 1;
        } else if (initVelocity < 0) {
            direction = -1;
        }
        // The step count per frame is the velocity's magnitude capped at 60; a velocity of -90
        // gives direction -1 and 60 steps.
        steps = Math.abs(initVelocity);
        if (steps > 60) {
            steps = 60;
        }
        decay = steps;
        long now = System.currentTimeMillis();
        // For the first 180 ms the step count stays at its starting value.
        endTime = now + 180;
    }

    @Override
    public void run() {
        if (System.currentTimeMillis() > endTime){
            if (steps <= 10){
                // 4 >> 1 is 2, so small flings slow down by 2 steps per frame.
                steps -= 4 >> 1;
            }else{
                // Larger step counts shrink by 30 percent each frame: 60 becomes 42, 29, 20, 14,
                // 10, then the linear branch gives 8, 6, 4, 2, 0.
                decay *= 0.7f;
                steps = (int) decay;;
            }

            if (steps < 0) steps = 0;
        }

        // A positive velocity scrolls toward position 0; any other direction scrolls toward the
        // maximum.
        if (direction == 1 ) {
            view.scrollPosition -= steps;
        } else {
            view.scrollPosition += steps;
        }

        // Reaching either bound sets steps to 0, so the fling ends on this same frame.
        if (view.scrollPosition < 0){
            view.scrollPosition = 0;
            steps = 0;
        }else if (view.scrollPosition > view.maxScrollPosition){
            view.scrollPosition = view.maxScrollPosition;
            steps = 0;
        }

        view.updateScroll();

        if (steps > 0) {
            view.postDelayed(this, 30);
        } else {
            view.flinging = false;
            view.stopFling();
            view.redrawPending = true;
        }
        view.invalidate();
    }
}
