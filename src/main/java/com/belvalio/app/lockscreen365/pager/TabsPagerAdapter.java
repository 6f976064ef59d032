package com.belvalio.app.lockscreen365.pager;

/**
 * Named only by a field of LockService, which never creates or calls it.
 */
public class TabsPagerAdapter {
}
