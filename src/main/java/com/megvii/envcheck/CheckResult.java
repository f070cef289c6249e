/*
 * Pairs an integer code with an optional detail string. DeviceChecker builds one with code 0 when
 * no cgroup output was read, and with code 2 otherwise.
 */
package com.megvii.envcheck;

public final class CheckResult {
    public int    code;
    public String detail;

    public CheckResult(final int code, final String detail) {
        this.code = code;
        this.detail = detail;
    }
}
