/*
 * Stand-in for the support library's android.support.v4.util.SparseArrayCompat (com.android.support,
 * not served here), which the served staggered grid (com.etsy.android.grid 1.0.5) calls. It hands on
 * to its successor, androidx.collection.SparseArrayCompat.
 */
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
