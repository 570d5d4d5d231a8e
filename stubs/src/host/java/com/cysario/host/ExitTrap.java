// Part of the host: Android ends the app's process on System.exit; here the JVM must go on, so an
// exit that the app's code asks for is reported to the host and stops the calling code instead.
package com.cysario.host;

import java.security.Permission;

@SuppressWarnings("removal")
final class ExitTrap extends SecurityManager {
    /** Thrown where the app's code called System.exit: its process is gone from there on. */
    static final class ProcessExit extends SecurityException {
        final int status;

        ProcessExit(int status) {
            super("process exit " + status);
            this.status = status;
        }
    }

    private static volatile Host host;

    static synchronized void install(Host current) {
        host = current;
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    @Override
    public void checkExit(int status) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().startsWith("com.cysario.player") || frame.getClassName().startsWith("com.cysario.facerecognition")) {
                Host current = host;
                if (current != null) {
                    current.exitRequested(status);
                }
                throw new ProcessExit(status);
            }
        }
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
    }
}
