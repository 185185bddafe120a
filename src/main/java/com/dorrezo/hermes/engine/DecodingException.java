package com.dorrezo.hermes.engine;

/**
 * An encoded word that cannot be decoded: unknown encoding letter or charset.
 */
class DecodingException extends EngineException2 {

    DecodingException(String msg) {
        super(msg);
    }
}
