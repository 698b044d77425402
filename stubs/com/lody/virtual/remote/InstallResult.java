// Stand-in for the VirtualApp engine's install result (com.lody.virtual.remote.InstallResult): the
// engine is not served as a library; see VCore.
package com.lody.virtual.remote;

public class InstallResult {
    public boolean isSuccess;
    public String packageName;
    public String error;

    public InstallResult(String packageName, boolean isSuccess, String error) {
        this.packageName = packageName;
        this.isSuccess = isSuccess;
        this.error = error;
    }
}
