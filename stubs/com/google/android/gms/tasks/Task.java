package com.google.android.gms.tasks;

/** Stand-in for Play services' Task: a result or failure that arrives once. */
public abstract class Task {
}
