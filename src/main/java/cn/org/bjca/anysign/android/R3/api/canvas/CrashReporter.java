package cn.org.bjca.anysign.android.R3.api.canvas;

/**
 * Receiver of error reports; held by the crash handler, the form poster and the colour wheel.
 */
public interface CrashReporter {
}
