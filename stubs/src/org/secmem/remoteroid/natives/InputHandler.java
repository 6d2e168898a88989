/*
 * Stand-in for the remote-input library's InputHandler (native code, not served by any registry):
 * LauncherView holds a field of this type and calls nothing on it.
 */
package org.secmem.remoteroid.natives;

public class InputHandler {
}
