// Stand-in for the virtualisation engine, which can't be had here: the outcome of cloning a package.
package com.lody.virtual.remote;

public class InstallResult {
    public boolean success;
    public String error;
}
