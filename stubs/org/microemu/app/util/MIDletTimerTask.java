/*
 * Stand-in for MicroEmulator 2.0.4's MIDletTimerTask, paired with the MIDletTimer stand-in beside
 * it: a plain java.util.TimerTask, since that timer is a plain java.util.Timer.
 */
package org.microemu.app.util;

public abstract class MIDletTimerTask extends java.util.TimerTask {
}
