/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.dorrezo.hermes.engine;

class EngineException extends Exception 
{
    public EngineException(String msg)
    {
        super(msg);
    }
    
    public EngineException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
