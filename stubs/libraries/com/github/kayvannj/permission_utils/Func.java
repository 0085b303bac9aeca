package com.github.kayvannj.permission_utils;

/**
 * Stand-in for the PermissionUtils library (not served by the registry): the action run when a
 * permission request is answered.
 */
public abstract class Func {
    protected abstract void call();
}
