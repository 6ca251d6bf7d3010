package net.pelvevik.androidcolocator.scanner;

import android.os.Handler;

/**
 * A part that the server connector drives: it takes settings, stop and status messages on its
 * Handler.
 */
public interface HandlerOwner extends Handler.Callback {

	Handler getHandler();
}
