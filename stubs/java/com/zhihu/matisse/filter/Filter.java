/*
 * Stand-in for Matisse's Filter: the base of the app's media filters, with the size constants they use.
 */
package com.zhihu.matisse.filter;

public abstract class Filter {

    public static final int MIN = 0;
    public static final int MAX = Integer.MAX_VALUE;
    /** One kilo: bytes in a KB, KB in a MB. */
    public static final int K = 1024;
}
