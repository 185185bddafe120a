package com.dorrezo.hermes.engine.failure;

/**
 * Why a stream failed; carried by StreamException.
 */
public class FailureReason {
}
