/*
 * Declares a payment entry activity that adds no members and inherits all behavior from
 * EntryActivity.
 */
package com.evletix.life.sfss.wxapi;

public class WXPayEntryActivity extends EntryActivity {
}
