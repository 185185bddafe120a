package com.dorrezo.hermes.engine.sync.command;

/**
 * Namespace of the Sync command's elements (AirSync); the same constant as ProvisionHelper's.
 */
interface SyncConstants extends ProvisionHelper {
}
