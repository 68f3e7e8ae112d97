package com.android.databinding.library.baseAdapters;

/**
 * Ids of bindable properties. These values match com.selnomex.jdb.user.BR one for one.
 */
public class BR {
  public static final int _all = 0;
  public static final int data = 1;
  public static final int name = 2;
  public static final int scaleHeight = 3;
  public static final int scaleWidth = 4;
  public static final int tag = 5;
}
