/*
 * Shared storage constants: a root name and byte sizes, with ONE_MB = 1024 × 1024 = 1,048,576.
 */
package com.teldara.meime.utils.sqlite;

public interface StoreConstant {
    public static final String STORE_ROOT = "wejoy";

    public static final int ONE_KB = 1024;
    public static final int ONE_MB = (ONE_KB * ONE_KB);
    public static final int TEN_MB = ONE_MB * 10;
}
