package com.dorrezo.hermes.engine;

/**
 * Checked failure of MIME header decoding (a malformed encoded word).
 */
class EngineException2 extends Exception {

    EngineException2() {
        super();
    }

    EngineException2(String msg) {
        super(msg);
    }
}
