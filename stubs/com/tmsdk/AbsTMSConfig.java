/*
 * Stand-in for the TMS ad SDK's AbsTMSConfig, not the real SDK: written from this project's callers
 * only, which override nothing, so it declares nothing.
 */
package com.tmsdk;

/**
 * The settings TMSDKContext.init starts the SDK with.
 */
public abstract class AbsTMSConfig {
}
