/*
 * No-argument failure callback; the exception has to be read separately, through the task's d().
 */
package com.google.android.gms.c;

/* Called once the task has failed. */
public interface a_2 {
    void a();
}
