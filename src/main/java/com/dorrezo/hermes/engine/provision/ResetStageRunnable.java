package com.dorrezo.hermes.engine.provision;

/**
 * Puts the password screen back to a stage after an error was shown.
 */
class ResetStageRunnable implements Runnable {

  final ChooseLockPasswordActivity activity;

  final PasswordStage stage;

  ResetStageRunnable(ChooseLockPasswordActivity activity, PasswordStage stage) {
    this.activity = activity;
    this.stage = stage;
  }

  @Override
  public void run() {
    activity.setStage(stage);
  }
}
