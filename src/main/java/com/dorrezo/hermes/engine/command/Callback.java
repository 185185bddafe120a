/*
 * Two hooks a caller implements to be told when work starts and when it finishes.
 */
package com.dorrezo.hermes.engine.command;

public interface Callback {

    public void onStart();

    public void onFinish();

}
